/*
 * Exercises the HTTP layer without screens: ApiRequests fills an HttpRequest, then either a
 * ThreadedTask runs it and hands the finished request to an HttpCallback's onResponse, or
 * HttpTask.start runs it and the body is read right after. Parsers and LoginUtils then turn the
 * body into records, a login code or an upload result.
 */
package com.garreno.ntc.kok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.kok.testing.AppTest;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiRequests;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.HttpTask;
import unnamed.LoginUtils;
import unnamed.RecordListParser;
import unnamed.ThreadedTask;
import unnamed.UploadResponse;
import unnamed.UploadResultParser;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest extends AppTest {

	@Test
	public void hotRecordsComeBackParsed() {
		GuideActivity.setServer();
		// onResponse runs off the test thread, so the parsed list comes back through an
		// AtomicReference that await polls.
		final AtomicReference<List> got = new AtomicReference<List>();
		HttpRequest request = new HttpRequest();
		ApiRequests.loadShareHot(request, 0, 10);
		new ThreadedTask(request, new HttpCallback(RuntimeEnvironment.getApplication()) {
			@Override
			public void onResponse(HttpRequest req) {
				got.set((List) new RecordListParser().parser(req.getBody()));
			}
		}).performRequest();
		await(() -> got.get() != null);
		assertFalse(got.get().isEmpty());
		assertNotNull(((RecordData) got.get().get(0)).id);
	}

	@Test
	public void wrongPasswordReachesTheErrorPathWithTheServersCode() {
		GuideActivity.setServer();
		String mail = "wrong" + System.nanoTime() + "@mail.example";
		HttpRequest register = new HttpRequest();
		ApiRequests.register(register, mail, "Wrong" + System.nanoTime() % 100000, "secret1");
		// The null callback means nothing reads this reply; the account only has to exist before
		// the login below.
		new HttpTask(register, null).start();
		// handleLoginResponse takes an activity, so a real LoginActivity is built for it.
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final AtomicReference<Integer> code = new AtomicReference<Integer>();
		HttpRequest request = new HttpRequest();
		ApiRequests.login(request, mail, "not-it");
		new ThreadedTask(request, new HttpCallback(RuntimeEnvironment.getApplication()) {
			@Override
			public void onResponse(HttpRequest req) {
				try {
					code.set(LoginUtils.handleLoginResponse(activity, req.getBody(), null, true));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}).performRequest();
		await(() -> code.get() != null);
		// handleLoginResponse returns the server's code, 10002 for this wrong password.
		assertEquals(10002, code.get().intValue());
	}

	@Test
	public void uploadedFileIsStoredAndItsUrlComesBack() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.aac");
		byte[] bytes = "not really aac, just bytes".getBytes("UTF-8");
		Files.write(file.toPath(), bytes);
		HttpRequest request = new HttpRequest();
		ApiRequests.uploadSongFile(request, file.getPath());
		new HttpTask(request, null).start();
		// The body is read right after start; the url in the reply must serve back exactly the
		// bytes written.
		UploadResponse result = (UploadResponse) new UploadResultParser().parser(request.getBody());
		try (InputStream in = new URL(result.url).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}
}
