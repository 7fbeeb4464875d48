/*
 * Multipart file part that writes its file in 4 KB blocks and, after each block, reports the
 * percentage sent through the owning HttpTask's listener for that task's request. A false return
 * from onProgress stops sending partway through.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.FilePart;

class ProgressFilePart extends FilePart
{
    final HttpTask task;
    

    public ProgressFilePart(HttpTask _task, String name, File file, String contentType, String charset) throws FileNotFoundException
    {
        super(name, file, contentType, charset);
        this.task = _task;
    }

    @Override
    protected void sendData(OutputStream out) throws IOException
    {
        long len = lengthOfData();
        // An empty file writes no data and reports no progress.
        if (len == 0)
        {
            return;
        }
        byte[] tmp = new byte[4096];
        InputStream instream = getSource().createInputStream();
        try
        {
            long total = 0;
            int i = 0;
            while ((i = instream.read(tmp)) >= 0)
            {
                out.write(tmp, 0, i);
                total += i;
                // Example: 8192 of 16384 bytes gives 50. The long arithmetic keeps 100*total from
                // overflowing.
                int process = (int) (100 * total / len);
                
                // 回调返回false时停止发送
                if (this.task.listener != null)
                    if (!this.task.listener.onProgress(task.request, process))
                    {
                        break;
                    }
                
            }
        }
        finally
        {
            // The source stream is closed whether the loop finished, broke early or threw.
            instream.close();
        }
    }
}
