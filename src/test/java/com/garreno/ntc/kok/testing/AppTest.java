package com.garreno.ntc.kok.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.LoginActivity;
import com.garreno.ntc.kok.MainActivity;
import com.garreno.ntc.widget.SongListItemView;

/**
 * Base of the tests that reach the server stand-in: starts it once per JVM on a free loopback
 * port and points the JVM's standard proxy settings at it (HttpURLConnection honours them, and
 * android.net.Proxy, which HttpTask reads off Wi-Fi, returns them). No app code names its address.
 */
public abstract class AppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		if (System.getProperty("kok.test.port") != null) {
			return;
		}
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// FTP only where its fixed port is free (the MV upload connects to port 21).
		int ftp = Integer.getInteger("kok.ftpPort", 21);
		try (ServerSocket s = new ServerSocket(ftp)) {
		} catch (Exception e) {
			ftp = 0;
		}
		kokserver.KokServer.start(port, ftp);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("kok.test.port", String.valueOf(port));
	}

	/** The sandbox keeps the app's statics from one test to the next: each test starts as a fresh process would. */
	@Before
	public void resetAppStatics() {
		MainActivity.mPrePageIndex = -1;
		MainActivity.isLoginJump = false;
		MainActivity.isFirstLoginJump = true;
		LoginActivity.isLogin = false;
		LoginActivity.login_mode = 0;
		LoginActivity.isThirdPressed = false;
		KOKApplication.latitude = 0;
		KOKApplication.longitude = 0;
		SongListItemView.downloadStates.clear();
		SongListItemView.downloadProgress.clear();
		SongListItemView.downloadingSongId = null;
		SongListItemView.setDownloadReady(true);
	}

	/** Lets the test's requests still in flight come back here, not in the next test's looper. */
	@After
	public void drainRequests() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && requestsInFlight()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean requestsInFlight() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("ThreadedTask".equals(t.getName()) && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper and waits (off it) until done holds: background requests come back this way. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Puts the app's storage (KOKApplication's kok/ folders) at a path of the kind the phones of
	 * its time had (/mnt/sdcard-...): SongPlayer plays a local file only under /mnt, /sdcard,
	 * /data or //, and hands any other path to the remote host. The path is a link under /mnt to
	 * the test's own external storage (Robolectric's), one per JVM, made anew for each test; the
	 * links of JVMs that have ended are removed.
	 */
	public static void deviceStorage() throws java.io.IOException {
		java.io.File[] old = new java.io.File("/mnt").listFiles((d, n) -> n.matches("sdcard-kok-\\d+"));
		for (java.io.File f : old == null ? new java.io.File[0] : old) {
			if (!ProcessHandle.of(Long.parseLong(f.getName().substring(11))).isPresent()) {
				f.delete();
			}
		}
		java.nio.file.Path link = java.nio.file.Paths.get("/mnt/sdcard-kok-" + ProcessHandle.current().pid());
		java.nio.file.Files.deleteIfExists(link);
		java.nio.file.Files.createSymbolicLink(link, android.os.Environment.getExternalStorageDirectory().toPath());
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(link);
		com.garreno.ntc.kok.KOKApplication.application.initFolder();
	}

	/** Runs what the main looper holds for the next millis of its clock. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The activity the app started last, which must be of class cls. */
	public static Intent started(Class<?> cls) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Creates and shows the activity the app started last, as Android would. */
	public static <T extends Activity> ActivityController<T> start(Class<T> cls) {
		return Robolectric.buildActivity(cls, started(cls)).setup();
	}

	/** Sends a request straight to the stand-in, as another user's phone would: a GET, or a form POST. */
	public static String call(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://server.example/" + path).openConnection();
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
