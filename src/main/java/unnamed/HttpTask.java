/*
 * Runs one HttpRequest synchronously with Commons HttpClient and reports each stage to a
 * RequestCallback. start reports progress 0 and calls onStart, which can veto the request.
 * performRequest then sends a GET, or a POST with form fields and an optional multipart file that
 * ProgressFilePart streams, and unwraps a gzip body. On status 200 it stores the body in the
 * request, as a UTF-8 string or as a file at its alternate path. Failures other than socket
 * timeouts may be retried through onRetry, and onStop closes each run not handed to a retry.
 */
package unnamed;

import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.DefaultHttpParams;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;

public class HttpTask {
	
	private static AllowAllHostnameVerifier hostnameVerifier = null;
	
	/**
	 * The flag is only checked between stages; it does not interrupt a network read already in
	 * progress.
	 */
	private boolean cancelled = false;
	
	RequestCallback listener = null;
	
	HttpRequest request = null;
	
	private int timeoutSeconds = 30;
	
	/**
	 * The count persists across the recursive start calls on the same instance and is never reset,
	 * so reusing a task keeps earlier failures.
	 */
	private int retryCount = 0;
	
	/**
	 * With the default of 2, the first non-timeout failure may be retried once, and the second
	 * goes to onFailed.
	 */
	private int maxRetries = 2;
	
	public HttpTask() {
	}
	
 	public HttpTask(HttpRequest req, RequestCallback cb) {
		this.request = req;
		this.listener = cb;
	}

	/**
	 * Lines are joined without their line breaks, so a multi-line text body is stored as a single
	 * line.
	 */
	private void readResponse(InputStream i, long l) throws IOException {
		if (!request.hasAltBody())
		{
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(i, "UTF-8"), 4 * 1024);
			String line = reader.readLine();
			while (line != null)
			{
				builder.append(line);
				
				line = reader.readLine();
			}
			
			request.setBody(builder.toString());
			reader.close();
		}
		else
		{
			saveStream(i, l, request.getAltBody(), this.request, this.listener);
		}
	}
	
	private static void saveStream(InputStream i, long length, String path, HttpRequest request, RequestCallback cb) throws IOException
	{
        // When the length is unknown or zero, 400 KB is assumed so progress still moves. For a
        // larger body the reported value can then pass 90.
        if (length <= 0)
        {
            length = 400 * 1024;
        }
        
        File f = new File(path);
        if (!f.exists())
        {
            f.createNewFile();
        }
        // FileOutputStream truncates an existing file, so each download starts the file from
        // empty.
        OutputStream o = new FileOutputStream(path);
        try
        {
        byte[] buff = new byte[4096];
        int total = 0;
        int offset;
        while ((offset = i.read(buff)) != -1)
        {
            o.write(buff, 0, offset);
            total += offset;
            
            // Saving reports at most 90 for the full length, leaving room for performRequest's
            // final 100. Example: 200000 of 409600 bytes gives 43. The long multiplication keeps
            // total*90 from overflowing an int.
            int process = (int) (total * 90L / length);
            // 回调返回false时停止读取
            if (total != 0 && cb != null && !cb.onProgress(request, process))
            {
                break;
            }
        }
        o.flush();
        }
        finally
        {
            o.close();
        }
	}
	
	private void performRequest() throws Exception
    {
        HttpMethodBase method = null;
        try
        {
            // set the headers
            Iterator<Map.Entry<String, String>> itr = this.request.getHeaders().entrySet().iterator();
            
            ArrayList<Header> headers = new ArrayList<Header>();
            while (itr.hasNext())
            {
                Map.Entry<String, String> entry = itr.next();
                Header header = new Header(entry.getKey(), entry.getValue());
                headers.add(header);
            }
            // These headers are added after the caller's headers, not in place of them.
            headers.add(new Header("Accept-Encoding", "gzip"));
            headers.add(new Header("Accept-Charset", "UTF-8"));
            headers.add(new Header("Charsert", "UTF-8"));
            
            HttpClient client = new HttpClient();
            
            // add proxy support
            if (CommonUtils.isNetworkUnavailable())
            {
				String proxyHost = Proxy.getDefaultHost();
				int proxyPort = Proxy.getDefaultPort();
				if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
					client.getHostConfiguration().setProxy(proxyHost, proxyPort);
				}
			}
            
            // timeoutSeconds sets both the connect and the read timeout; the default of 30 gives
            // 30000 ms each.
            client.getHttpConnectionManager().getParams().setConnectionTimeout(timeoutSeconds * 1000);
            client.getHttpConnectionManager().getParams().setSoTimeout(timeoutSeconds * 1000);
            
            client.getHttpConnectionManager().getParams().setSendBufferSize(8192);
            
            // This writes the process-wide default parameters, so every HttpClient created
            // afterwards gets this cookie policy too.
            DefaultHttpParams.getDefaultParams().setParameter("http.protocol.cookie-policy", CookiePolicy.BROWSER_COMPATIBILITY);
            
            // The comparison is case-sensitive. Any other method string is sent as a GET, without
            // form fields or a file.
            if (this.request.getMethod().equals("POST"))
            {
                String url = this.request.getUrl();
                
                method = new PostMethod(url);
                
                // 设置编码格式
                method.getParams().setParameter("http.protocol.content-charset", "utf-8");
                
                for (Header header : headers)
                {
                	method.addRequestHeader(header.getName(), header.getValue());
                }
                
                HashMap<String, String> formData = this.request.getFormParams();
                if (formData != null && formData.size() > 0)
                {
                    Set<String> keys = formData.keySet();
                    for (String key : keys)
                    {
                        String value = formData.get(key);
                        ((PostMethod) method).addParameter(key, value);
                    }
                }
                
                // 如果有文件数据，则构造成MultipartEntity
                if (this.request.hasBodyOverride())
                {
                	String bodyOverride = this.request.getBodyOverride();
                    File file = new File(bodyOverride);
                    // The file goes as a single part named dataFile. ProgressFilePart reports its
                    // upload percentage through this task's listener.
                    Part[] parts = { new ProgressFilePart(this,"dataFile",file,null,"UTF-8") };
                    ((PostMethod) method).setRequestEntity(new MultipartRequestEntity(parts, method.getParams()));
                }
                
                client.executeMethod(method);
                
            }
            else
            {
                method = new GetMethod(this.request.getUrl());
                
                for (Header header : headers)
                {
                	method.addRequestHeader(header.getName(), header.getValue());
                }
                
                client.executeMethod(method);
            }
            
            Header contentEncoding = method.getResponseHeader("content-encoding");
            boolean gzip = false;
            // Only an exact, lower-case "gzip" value triggers decompression.
            if (contentEncoding != null && contentEncoding.getValue().equals("gzip"))
            {
                gzip = true;
            }
            this.request.setTimeout(method.getStatusCode());
            // A cancel during execution returns here without reading the body or calling any
            // callback, and start then skips onStop as well.
            if (cancelled)
            {
                return;
            }
            InputStream inputStream = null;
            if (gzip)
            {
                Log.d("RRHTTP", "Response body is gziped");
                inputStream = new GZIPInputStream(method.getResponseBodyAsStream());
            }
            else
            {
                inputStream = method.getResponseBodyAsStream();
            }
            
            int statusCode = method.getStatusCode();
            // Only 200 counts as success. Any other status throws, so start treats it as a failure
            // that may be retried.
            switch (statusCode)
            {
                case HttpStatus.SC_OK:
                {
                    readResponse(inputStream, method.getResponseContentLength());
                    
                    // cancelled is checked again before each callback, so a cancel made inside
                    // onProgress suppresses onResponse.
                    if (listener != null && !cancelled)
                    {
                        listener.onProgress(this.request, 100);
                    }
                    if (listener != null && !cancelled)
                    {
                        listener.onResponse(this.request);
                    }
                    break;
                }
                default:
                {
                    throw new Exception("request code:" + statusCode);
                }
            }
        }
        finally
        {
            // abort in finally releases the connection whether the body was read or an exception
            // was thrown.
            if (method != null)
            {
                method.abort();
            }
        }
    }
	
	public void cancel()
	{
		this.cancelled = true;
	}
	
	public void setTimeout(int timeout) {
		this.timeoutSeconds = timeout;
	}
	
	public void setRequest(HttpRequest req) {
		this.request = req;
	}
	
	public void setListener(RequestCallback cb) {
		this.listener = cb;
	}

	public void start() {
		
		// With no request set, start does nothing and no callback fires.
		if (this.request != null)
		{
			HttpURLConnection connection = null;
			boolean restarted = false;
			try
	        {
	            if (cancelled)
	            {
	                return;
	            }
	            
	            Log.d("RRHTTP", this.request.getMethod() + " " + this.request.getUrl());
	            
	            if (listener != null && !cancelled)
	            {
	                listener.onProgress(this.request, 0);
	            }
	            
	            // When onStart returns false, the run ends without a request, but the finally
	            // block still calls onStop.
	            if (cancelled || (listener != null && !listener.onStart(this.request)))
	            {
	                return;
	            }
	            
	            performRequest();
	        }
			catch (Exception e)
			{
	            e.printStackTrace();
	            
	            try
	            {
	                // Socket timeouts are reported at once and never retried.
	                if (e instanceof SocketTimeoutException)
	                {
	                    if (listener != null && !cancelled)
	                    {
	                        listener.onFailed(this.request, e);
	                    }
	                }
	                else
	                {
	                    retryCount++;
	                    // Example with maxRetries 2: the first failure makes retryCount 1, which
	                    // is below 2, so onRetry is asked; a second failure makes it 2 and goes to
	                    // onFailed.
	                    if (retryCount < maxRetries && !cancelled)
	                    {
	                        boolean retry = false;
	                        if (listener != null)
	                        {
	                            retry = listener.onRetry(this.request, e);
	                        }
	                        if (retry)
	                        {
	                            // restarted stops this frame's finally from calling onStop,
	                            // because the nested start call reports its own stop.
	                            restarted = true;
	                            start();
	                            return;
	                        }
	                    }
	                    
	                    if (listener != null && !cancelled)
	                    {
	                        listener.onFailed(this.request, e);
	                    }
	                }
	            }
	            catch (Exception e2)
	            {
	                e2.printStackTrace();
	            }
	        }
	        finally
	        {
	            try
	            {
	                if (this.request.isSecure())
	                {
	                	if (connection != null)
	                	{
	                		((HttpsURLConnection) connection).disconnect();
	                	}
	                }
	                else if (connection != null)
	                {
	                	connection.disconnect();
	                }
	                
	                // A cancelled task never receives onStop, so cancellation produces no closing
	                // callback.
	                if (listener != null && !cancelled && !restarted)
	                {
	                    listener.onStop(this.request);
	                }
	            }
	            catch (Exception e)
	            {
	                e.printStackTrace();
	            }
	        }
		}
		
	}

	/**
	 * The count is incremented before it is compared with this value, so 1 or less means a failure
	 * is never retried.
	 */
	public void setMaxRetries(int retryTimes) {
		this.maxRetries = retryTimes;
	}
}
