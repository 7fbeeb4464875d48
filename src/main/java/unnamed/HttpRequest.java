package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * One request and its reply, as HttpTask runs it. The alt body is the path of a file the reply is
 * saved to instead of the body; the body override is the path of a file sent as a multipart POST.
 * HttpTask stores the reply's HTTP status code through setTimeout.
 */
public class HttpRequest {

	private String url;

	private String method = "GET";

	private boolean followRedirects = false;

	private HashMap<String, String> formParams = new HashMap<String, String>();

	private HashMap<String, String> headers = new HashMap<String, String>();

	private String body;

	private String altBody;

	private String bodyOverride;

	private Object tag;

	private int timeout;

	public HttpRequest() {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	public void setFollowRedirects(boolean followRedirects) {
		this.followRedirects = followRedirects;
	}

	public boolean isFollowRedirects() {
		return followRedirects;
	}

	public void addFormParam(String name, String value) {
		formParams.put(name, value);
	}

	public HashMap<String, String> getFormParams() {
		return formParams;
	}

	/** The values go out as request headers (HttpTask sends getHeaders()). */
	public void setQueryParam(String name, String value) {
		headers.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	public void setAltBody(String altBody) {
		this.altBody = altBody;
	}

	public String getAltBody() {
		return altBody;
	}

	public boolean hasAltBody() {
		return altBody != null;
	}

	public void setBodyOverride(String bodyOverride) {
		this.bodyOverride = bodyOverride;
	}

	public String getBodyOverride() {
		return bodyOverride;
	}

	public boolean hasBodyOverride() {
		return bodyOverride != null;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isSecure() {
		return url != null && url.startsWith("https");
	}
}
