// Stand-in for the app's backend server (no registry serves it): HTTP on loopback, taking plain and
// proxy-style requests (absolute URI in the request line) and routing them by host and path, plus
// the FTP server the MV upload sends to (Apache FtpServer).
//   java kokserver.KokServer [httpPort [ftpPort]]   (or -Dkok.httpPort=, -Dkok.ftpPort=; 8080 and 21)
// Other settings: -Dkok.ftpHost= (the host named in api/video/get, 127.0.0.1), -Dkok.data= (data.json).
package kokserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public final class KokServer {
	private static HttpServer http;
	private static ExecutorService pool;
	private static FtpServer ftp;
	private static Path ftpDir;
	private static Api api;
	private static byte[] tone;
	private static final Map<String, byte[]> images = new HashMap<>();

	public static void main(String[] args) throws Exception {
		int h = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("kok.httpPort", 8080);
		int f = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("kok.ftpPort", 21);
		start(h, f);
		System.out.println("kokserver: HTTP on 127.0.0.1:" + h + (f > 0 ? ", FTP on 127.0.0.1:" + f : ""));
	}

	/** Starts both servers on loopback with fresh state; ftpPort 0 or less leaves FTP out. */
	@SuppressWarnings("unchecked")
	public static synchronized void start(int httpPort, int ftpPort) throws IOException {
		stop();
		if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
		api = new Api((Map<String, Object>) Json.parse(new String(resource("data.json"), StandardCharsets.UTF_8)));
		api.ftpHost = System.getProperty("kok.ftpHost", "127.0.0.1");
		tone = resource("tone.mp3");
		ftpDir = Files.createTempDirectory("kokftp");
		if (ftpPort > 0) startFtp(ftpPort);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
		http.createContext("/", KokServer::handle);
		http.setExecutor(pool = Executors.newCachedThreadPool());
		http.start();
	}

	public static synchronized void stop() {
		if (http != null) http.stop(0);
		if (ftp != null) ftp.stop();
		if (pool != null) pool.shutdownNow();
		http = null;
		ftp = null;
	}

	/**
	 * Sets the version api/version/check publishes (data.json's version_number and min_version_number);
	 * apk false publishes it with no package URL (the app then asks the Umeng update SDK).
	 */
	@SuppressWarnings("unchecked")
	public static void setVersion(int versionNumber, int minVersionNumber, boolean apk) {
		synchronized (api) {
			Map<String, Object> v = (Map<String, Object>) api.data.get("version");
			v.put("version_number", versionNumber);
			v.put("min_version_number", minVersionNumber);
			v.put("apk", apk);
		}
	}

	private static byte[] resource(String name) throws IOException {
		String dir = System.getProperty("kok.data");
		if (dir != null && name.equals("data.json")) return Files.readAllBytes(Paths.get(dir));
		try (InputStream in = KokServer.class.getResourceAsStream(name)) {
			if (in != null) return in.readAllBytes();
		}
		return Files.readAllBytes(Paths.get("stubs/server/kokserver", name));
	}

	private static void startFtp(int port) throws IOException {
		try {
			FtpServerFactory sf = new FtpServerFactory();
			ListenerFactory lf = new ListenerFactory();
			lf.setServerAddress("127.0.0.1");
			lf.setPort(port);
			sf.addListener("default", lf.createListener());
			BaseUser u = new BaseUser();
			u.setName(System.getProperty("kok.ftpUser", "YOUR_FTP_USER"));
			u.setPassword(System.getProperty("kok.ftpPassword", "YOUR_FTP_PASSWORD"));
			u.setHomeDirectory(ftpDir.toString());
			u.setAuthorities(List.<Authority>of(new WritePermission()));
			sf.getUserManager().save(u);
			ftp = sf.createServer();
			ftp.start();
		} catch (Exception e) {
			throw new IOException("FTP server on port " + port + ": " + e, e);
		}
	}

	/** A file the app put by FTP, or null. */
	static byte[] ftpFile(String name) {
		try {
			Path p = ftpDir.resolve(name.replaceAll("^/+", "")).normalize();
			return p.startsWith(ftpDir) && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
		} catch (IOException e) {
			return null;
		}
	}

	static void form(String s, Map<String, String> q) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
			try {
				q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception x) {
				q.put(k, v); // a raw value with a stray '%' is kept as sent
			}
		}
	}

	private static void handle(HttpExchange x) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			URI uri = x.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "") : x.getRequestHeaders().getFirst("Host");
			if (host == null) host = "127.0.0.1:" + http.getAddress().getPort();
			String name = host.replaceAll(":\\d+$", ""), p = uri.getPath().replaceAll("^/+", ""), base = "http://" + host + "/";
			byte[] body = x.getRequestBody().readAllBytes();
			Map<String, String> q = new LinkedHashMap<>();
			form(uri.getRawQuery(), q);
			String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			if (ct.contains("x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), q);
			Object r;
			synchronized (api) {
				if (p.equals("upload.fcgi")) {
					String[] file = { "upload.bin" };
					byte[] data = multipart(body, ct, file, q.get("Content-Disposition"));
					r = api.upload(q, file[0], data);
				} else if (p.startsWith("api/") || p.startsWith("web/")) r = api.api(p, q, base);
				else if (p.startsWith("media/")) r = api.media(p.substring(6), base, tone);
				else if (name.equals("images.example") || p.startsWith("img/")) r = image(p.replaceFirst("^img/", ""));
				else if (p.startsWith("files/")) r = api.files.get(p);
				else if (p.startsWith("ftp/")) r = ftpFile(p.substring(4));
				else if (name.endsWith(".example") && !name.contains("server")) r = "<html><head><meta charset=\"utf-8\"></head><body><h1>" + name + "</h1><p>/" + p + "</p></body></html>";
				else r = null;
			}
			if (r == null) {
				status = 404;
				out = Json.write(Json.obj("error", Json.obj("code", 404, "message", "no such path: " + p))).getBytes(StandardCharsets.UTF_8);
			} else if (r instanceof byte[]) {
				out = (byte[]) r;
				type = contentType(p);
			} else {
				String s = r instanceof String ? (String) r : Json.write(r);
				if (s.startsWith("<html")) type = "text/html; charset=utf-8";
				out = s.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Api.Err e) {
			out = Json.write(Json.obj("error", Json.obj("code", e.code, "message", e.getMessage()))).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			out = Json.write(Json.obj("error", Json.obj("code", 500, "message", String.valueOf(e)))).getBytes(StandardCharsets.UTF_8);
			e.printStackTrace();
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	private static String contentType(String p) {
		String e = p.replaceAll(".*\\.", "").toLowerCase();
		switch (e) {
		case "mp3": return "audio/mpeg";
		case "mp4": return "video/mp4";
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "ksc": case "txt": return "text/plain; charset=utf-8";
		case "apk": return "application/vnd.android.package-archive";
		case "aac": return "audio/aac";
		default: return "application/octet-stream";
		}
	}

	/**
	 * The file of an upload: the first part of a multipart body (boundary from the Content-Type, or
	 * from the body's first line when the type names none), or the raw body.
	 */
	static byte[] multipart(byte[] body, String ct, String[] name, String disposition) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		String b = m.find() ? m.group(1) : text.startsWith("--") ? text.substring(2, Math.max(2, text.indexOf("\r\n"))) : null;
		Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(disposition == null ? "" : disposition);
		if (fn.find()) name[0] = fn.group(1);
		int start = b == null ? -1 : text.indexOf("--" + b);
		if (start < 0) return body;
		int head = text.indexOf("\r\n\r\n", start), end = text.indexOf("\r\n--" + b, head);
		if (head < 0 || end < 0) return body;
		fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(start, head));
		if (fn.find() && !fn.group(1).isEmpty()) name[0] = fn.group(1);
		return java.util.Arrays.copyOfRange(body, head + 4, end);
	}

	/** An uploaded image, or a plain one made from its name; "p/m2w<W>hq85lt_" asks for width W. */
	static byte[] image(String p) throws IOException {
		Matcher m = Pattern.compile("^(.*?)p/m2w(\\d+)hq85lt_(.*)$").matcher(p);
		int w = 96;
		if (m.matches()) { p = m.group(1) + m.group(3); w = Math.min(640, Integer.parseInt(m.group(2))); }
		byte[] up = api.files.get(p);
		if (up != null) return up;
		String key = p + "@" + w;
		byte[] made = images.get(key);
		if (made == null) {
			BufferedImage im = new BufferedImage(w, w * 3 / 4, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = im.createGraphics();
			int hash = p.hashCode();
			g.setColor(new Color(Color.HSBtoRGB((hash & 0xff) / 255f, 0.45f, 0.85f)));
			g.fillRect(0, 0, w, w);
			g.setColor(new Color(255, 255, 255, 90));
			g.fillOval(w / 4, w / 8, w / 2, w / 2);
			g.dispose();
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(im, p.endsWith(".png") ? "png" : "jpg", o);
			images.put(key, made = o.toByteArray());
		}
		return made;
	}

	/** An MP4 with a file-type box and an empty movie (no tracks): what a seeded MV serves. */
	static byte[] emptyMp4() {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			o.writeInt(24); o.writeBytes("ftypisom"); o.writeInt(512); o.writeBytes("isommp41");
			o.writeInt(116); o.writeBytes("moov"); o.writeInt(108); o.writeBytes("mvhd");
			o.writeInt(0); o.writeInt(0); o.writeInt(0); o.writeInt(1000); o.writeInt(0);
			o.writeInt(0x00010000); o.writeShort(0x0100); o.write(new byte[10]);
			for (int v : new int[] { 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000 }) o.writeInt(v);
			o.write(new byte[24]); o.writeInt(1);
			return b.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A zip with no entries, served as the update package. */
	static byte[] emptyZip() {
		byte[] z = new byte[22];
		z[0] = 'P'; z[1] = 'K'; z[2] = 5; z[3] = 6;
		return z;
	}
}
