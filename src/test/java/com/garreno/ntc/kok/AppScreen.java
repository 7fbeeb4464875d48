package com.garreno.ntc.kok;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Started by ShowApp (not a test): launches the app from its launcher intent, goes through the
 * first-run guide as a user would (to the last page, "start"), waits on the main screen until
 * the home list has rows, then prints each visible text by view id and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppScreen {

	@Test
	public void show() throws Exception {
		// a finger drives the app (no row kept selected as with a keypad)
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = start(launch);
		System.out.println("launcher: " + activity.getClass().getName());

		// first run: the guide pages; the last one has the start button
		ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_view_pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		idle(0);
		View startButton = findShown(pager, R.id.guide_start_button);
		startButton.performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		activity = start(next);
		System.out.println("main screen: " + activity.getClass().getName());

		// the page is embedded after 500 ms; then the home list fills from the server
		idle(600);
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !listFilled(activity.getWindow().getDecorView())) {
			idle(50);
			Thread.sleep(50);
		}
		// then the pictures come in (loaded on the image pool, shown through the main looper)
		end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			idle(50);
			Thread.sleep(50);
		}

		View root = activity.getWindow().getDecorView();
		int w = app.getResources().getDisplayMetrics().widthPixels;
		int h = app.getResources().getDisplayMetrics().heightPixels;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		System.out.println("---- on the screen (view id: text) ----");
		printTexts(root);
		System.out.println("----");

		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("kok.screen", "target/screen.png")).getAbsoluteFile();
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png);
	}

	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static View findShown(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findShown(g.getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static boolean listFilled(View v) {
		if (v instanceof ListView && v.isShown()) {
			ListView l = (ListView) v;
			return l.getAdapter() != null && l.getAdapter().getCount() > l.getFooterViewsCount() + l.getHeaderViewsCount();
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (listFilled(g.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		// on screen only: the closed side menu is scrolled out of sight, pull headers sit above
		if (v instanceof TextView && v.getGlobalVisibleRect(new Rect())) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println(idName(v) + ": " + text.toString().replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return "(no id)";
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "0x" + Integer.toHexString(v.getId());
		}
	}
}
