package com.garreno.ntc.kok.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;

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

	/** Runs the main looper and waits (off it) until done holds: background requests come back this way. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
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
	 * the test's own external storage (Robolectric's); the link goes when the JVM ends.
	 */
	public static void deviceStorage() throws java.io.IOException {
		java.nio.file.Path link = java.nio.file.Paths.get("/mnt/sdcard-kok-" + System.nanoTime());
		java.nio.file.Files.createSymbolicLink(link, android.os.Environment.getExternalStorageDirectory().toPath());
		link.toFile().deleteOnExit();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(link);
		com.garreno.ntc.kok.KOKApplication.application.initFolder();
	}
}
