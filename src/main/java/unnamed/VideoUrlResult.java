package unnamed;

import java.util.List;

/**
 * Result of VideoUrlParser.parseVideoUrl. Strings stay null when the reply lacks them; files holds
 * only the vga, qvga and qqvga renditions.
 */
public class VideoUrlResult
{
    public String message;
    public String status;
    public String bigImage;
    public String image;
    public String subject;
    public String textId;
    public String duration;
    public List<VideoFileInfo> files;
}
