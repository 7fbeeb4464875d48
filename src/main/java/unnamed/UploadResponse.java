/*
 * Holds the upload id and the file url read from an upload reply.
 */
package unnamed;

public class UploadResponse
{
    public String uploadId;
    public String url;
}
