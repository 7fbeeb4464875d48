/*
 * Uploads one local file to an FTP server with resume support, over one shared FTPClient. connect
 * must succeed before upload is called, and disconnect ends the session. upload compares the
 * remote file's size with the local size to choose an action: skip when they are equal, report
 * when the remote is larger, otherwise append from the remote size. A failed resume deletes the
 * remote copy and uploads again from zero. Progress goes to the RequestCallback, mapped into the
 * caller's range.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUploader
{
	public FTPClient client = new FTPClient();
	
	private RequestCallback listener = null;
	
	/**
	 * Reported progress is progressOffset plus the file percentage scaled by progressScale/100, so
	 * several uploads can share one progress bar.
	 */
	private int progressOffset = 0;
	
	private int progressScale = 100;
	
	public FtpUploader(RequestCallback _listener)
	{
		this.listener = _listener;
	}

	private UploadResult uploadFile(String remoteFile, File localFile, FTPClient ftpClient, long startFrom) throws IOException {
    	long range = startFrom;
    	UploadResult result = null;

    	//计算进度函数
        double step=localFile.length()/100.0;
        DebugLog.debug("RRFTP", "locaFile size: " + localFile.length());
        DebugLog.debug("RRFTP", "step size: " + step);
        double process = 0;
        long currentLength = 0;
        
        //打开远程文件的追加输出流
    	OutputStream o = null;
		RandomAccessFile raf = new RandomAccessFile(localFile ,"r");
		try
		{
	    
	    //文件开始位置
    	if (range > 0) 
    	{
    	    ftpClient.setRestartOffset(range);
    	    raf.seek(range);
            // A resume starts progress at the share already on the server instead of at zero.
            process = range / step;
            currentLength = range;
    	}

	    // The GBK bytes are re-wrapped as ISO-8859-1 so that non-ASCII names pass through
	    // unchanged, matching the GBK control encoding set in connect and upload.
	    o = ftpClient.appendFileStream(new String(remoteFile.getBytes("GBK"),"iso-8859-1"));
	    if (o == null)
	    {
	        // A null stream means the server refused the transfer, and the failure value depends
	        // on whether this was a resume.
	        return range > 0 ? UploadResult.Upload_From_Break_Failed : UploadResult.Upload_New_File_Failed;
	    }
    	    	 
        byte[] bytes = new byte[1024];
        int length;
        while ((length = raf.read(bytes)) != -1){
            o.write(bytes, 0, length);
            currentLength += length;
            // Because step is fractional, almost every block changes process, so onProgress fires
            // about once per block. Its return value is ignored here.
            if(currentLength / step != process){
                process = currentLength/step;
                if (listener != null)
                {
                	// Example: offset 50, scale 50 and process 50.0 give 50 + 50*50/100 = 75.
                	listener.onProgress(null, progressOffset + (int) process * progressScale / 100);
                }
            }
        }
        o.flush();
		}
		finally
		{
        // Both streams are closed before completePendingCommand, which reads the server's final
        // reply for the transfer.
        raf.close();
        if (o != null)
        {
            o.close();
        }
		}
        
        // Both branches call completePendingCommand; only the success and failure pair differs,
        // depending on whether a resume was attempted.
        if (range>0)
        {
            if (ftpClient.completePendingCommand())
            {
                result = UploadResult.Upload_From_Break_Success;
            }
            else
            {
                result = UploadResult.Upload_From_Break_Failed;
            }
        }
        else
        {
            if (ftpClient.completePendingCommand())
            {
                result = UploadResult.Upload_New_File_Success;
            }
            else
            {
                result = UploadResult.Upload_New_File_Failed;
            }
        }	
		return result;	    	
    }

	public UploadResult upload(String localFilePath, String remoteFilePath, int _offset, int _scale) throws IOException 
	{
		progressOffset = _offset;
		progressScale = _scale;
		
		// Passive mode and binary type are set again on every call, so binary content is not
		// altered in transfer.
		client.enterLocalPassiveMode();
		client.setFileType(FTPClient.BINARY_FILE_TYPE);
		
		UploadResult result = null;
		
		client.setControlEncoding("GBK");
		FTPFile[] files = client.listFiles(new String(remoteFilePath.getBytes("GBK"),"iso-8859-1"));
		// Only exactly one listing entry counts as an existing file. Zero entries, or several,
		// lead to a fresh upload.
		if (files.length == 1)
		{
			long remoteSize = files[0].getSize();
            File f = new File(localFilePath);
            long localSize = f.length();
            if (remoteSize == localSize)
            {
                result = UploadResult.File_Exits;
            }
            else if (remoteSize > localSize)
            {
                result = UploadResult.Remote_Bigger_Local;
            }
            else
            {
                // 尝试移动文件内读取指针,实现断点续传
                result = uploadFile(remoteFilePath, f, client, remoteSize);
                // Only a failed resume triggers delete and retry. A failed new upload is returned
                // as it is.
                if (result == UploadResult.Upload_From_Break_Failed)
                {
                    // 如果断点续传没有成功，则删除服务器上文件，重新上传
                    if (!client.deleteFile(remoteFilePath))
                    {
                        result = UploadResult.Delete_Remote_Faild;
                    }
                    else
                    {
                        result = uploadFile(remoteFilePath, f, client, 0);
                    }
                }
            }
		}
		else
		{
			File localFile = new File(localFilePath);
			result = uploadFile(remoteFilePath, localFile, client, 0);
		}
		
		return result;
	}
	
	
	public void disconnect() throws IOException {
		if (client != null && client.isConnected())
		{
			client.disconnect();
		}
	}
	
	/**
	 * Returns true only when the server's reply code is a positive completion and login succeeds.
	 * The result of changing to remoteDir is not checked, and an empty remoteDir keeps the login
	 * directory.
	 */
	public boolean connect(String server, int port, String username, String password, String remoteDir ) throws IOException
	{
		client.connect(server, port);
		
		client.setControlEncoding("GBK");
		
		boolean loginned = false;
		
		// After connection attempt, you should check the reply code to verify success.
		int reply = client.getReplyCode();
		if (FTPReply.isPositiveCompletion(reply) && client.login(username, password))
		{
			DebugLog.debug("RRFTP", "connect to " + server);
			
			loginned = true;

			if (remoteDir.length() != 0)
			{
				client.changeWorkingDirectory(remoteDir);
			}
		}
		
		return loginned;
	}
	
}
