package unnamed;

/**
 * Upload id and the url of the first uploaded file.
 */
public class UploadResult2
{
    public String uploadId;
    public String url;
}
