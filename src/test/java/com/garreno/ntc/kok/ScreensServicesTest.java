package com.garreno.ntc.kok;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.garreno.ntc.kok.service.AsynNetProcessService;
import com.garreno.ntc.kok.service.DownLoadSongService;
import com.garreno.ntc.kok.service.UpdateSingerDBService;
import com.garreno.ntc.kok.service.UploadBgImageService;
import com.garreno.ntc.kok.service.UploadRecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screens and services. Their jobs run in the tests of the areas that use them
 * (MvPublishJobsTest: PublishRecordActivity, SongRecordedActivity, UploadRecordService;
 * VodJobsTest: VODSearchActivity, DownLoadSongService, UpdateSingerDBService; AccountJobsTest:
 * RegisterActivity; ProfileJobsTest: UploadBgImageService; SocialJobsTest: SearchFriendActivity,
 * AsynNetProcessService; ContestJobsTest: GameRulerActivity). Robolectric starts a component
 * whether or not the manifest names it, and a phone does not: here each one must resolve.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensServicesTest {

	@Test
	public void eachIsRegisteredInTheManifest() {
		Context app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		Class<?>[] screens = { PublishRecordActivity.class, VODSearchActivity.class, SongRecordedActivity.class,
				GameRulerActivity.class, SearchFriendActivity.class, RegisterActivity.class };
		for (Class<?> screen : screens) {
			assertNotNull(screen.getName(), pm.resolveActivity(new Intent(app, screen), 0));
		}
		Class<?>[] services = { AsynNetProcessService.class, DownLoadSongService.class, UpdateSingerDBService.class,
				UploadBgImageService.class, UploadRecordService.class };
		for (Class<?> service : services) {
			assertNotNull(service.getName(), pm.resolveService(new Intent(app, service), 0));
		}
	}
}
