/*
 * Holds one video file variant: its type, url, size and total time. The constructor sets the empty
 * values, null and 0.
 */
package unnamed;

public class VideoFileInfo
{
    public int totalTime;
    public String type;
    public String url;
    public long fileSize;

    public VideoFileInfo() {
        this.url = null;
        this.fileSize = 0L;
        this.totalTime = 0;
        this.type = null;
    }
}
