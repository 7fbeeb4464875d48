/*
 * Launch screen that shows a paged guide on the first run and a single welcome image afterwards,
 * then opens MainActivity. init reads a stored flag. When it is set, init picks the welcome image
 * and posts ToMain after 500 ms. When it is unset, init picks the guide images and sets the flag
 * at once, so the guide appears only once. GuidePagerAdapter builds one GuidePagerFragment per
 * entry in mImageIdList; each fragment reads its page index from its arguments and its image id
 * back from the hosting activity. ToMain picks the server base URL before starting the main
 * screen.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.garreno.ntc.widget.RecyclableImageView;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.DebugLog;

public class GuideActivity extends FragmentActivity {

	// 标识首次启动
	private static final String PREF_GUIDED = "pref_guided";

	// 引导页
	static final int[] sGuideImageId = new int[] { R.drawable.guide1,
			R.drawable.guide2, R.drawable.guide3, R.drawable.guide4, };

	// 欢迎页
	private static final int[] sWelcomeImageId = new int[] { R.drawable.welcome };

	/**
	 * Set in init before the pager adapter is attached; both the adapter count and each fragment's
	 * image lookup read it, so it must be chosen before pages are built.
	 */
	int[] mImageIdList;
	private Handler mMainHandler = new Handler();

	private void init() {
		// 检查是否需要显示引导页
		boolean guided = (KOKApplication.preference != null ? KOKApplication.preference
				.getBoolean(PREF_GUIDED, false) : false);
		// With no preference store the flag reads false, so the guide is shown and nothing is
		// saved.
		if (guided) {
			// 引导页已完成，显示欢迎页
			mImageIdList = sWelcomeImageId;
			// 欢迎页停留0.5s，进入主界面
			mMainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ToMain(GuideActivity.this);
				}
			}, 500);
		} else {
			// 引导页
			mImageIdList = sGuideImageId;
			if (KOKApplication.preference != null) {
				// Saved before the user reaches the last page, so leaving the guide early still
				// skips it on the next launch.
				KOKApplication.preference.putBoolean(PREF_GUIDED, true);
			}
		}
		ViewPager pager = (ViewPager) findViewById(R.id.guide_view_pager);
		pager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
	}

	class GuidePagerAdapter extends FragmentPagerAdapter {

		public GuidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mImageIdList.length;
		}

		@Override
		public Fragment getItem(int position) {
			// A fresh fragment for each page request; the index travels in its arguments rather
			// than a constructor, so the fragment can be recreated from its arguments.
			return createFragment(position);
		}
	}

	public static class GuidePagerFragment extends Fragment {
		private int mPageIndex = 0;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Arguments are set in createFragment, which is how the adapter builds every page.
			mPageIndex = getArguments().getInt("index");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.guide_page_fragment, container,
					false);
			final GuideActivity guide = (GuideActivity) getActivity();
			int imageId = 0;
			// An index outside the chosen array falls back to image id 0 instead of throwing.
			if (mPageIndex >= 0 && mPageIndex < guide.mImageIdList.length) {
				imageId = guide.mImageIdList[mPageIndex];
			}
			RecyclableImageView image = (RecyclableImageView) v
					.findViewById(R.id.guide_deployment_image);
			image.setImageInfo(imageId, null);

			// 引导页的最后一页显示开始按钮
			RecyclableImageView startButton = (RecyclableImageView) v
					.findViewById(R.id.guide_start_button);
			// Reference comparison with the guide array: the start button shows only on the last
			// guide page, never on the welcome page, even though index 0 of a length-1 array is
			// also the last.
			if (mPageIndex == guide.mImageIdList.length - 1
					&& guide.mImageIdList == sGuideImageId) {
				startButton.setImageInfo(R.drawable.guide_start, null);
				startButton.setVisibility(View.VISIBLE);
				startButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						guide.ToMain(guide);
					}
				});
			} else {
				startButton.setVisibility(View.GONE);
			}
			return v;
		}
	}

	public GuidePagerFragment createFragment(int index) {
		GuidePagerFragment fragment = new GuidePagerFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			android.os.Process.killProcess(android.os.Process.myPid());// 退出当前进程
			e.printStackTrace();
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_activity);

		init();
	}

	/**
	 * Starts the Wi-Fi observer and checks the network. When CommonUtils reports too little
	 * storage for 30, it shows a non-cancelable dialog whose only button finishes the activity.
	 */
	private void passVersionCheck() {
		KOKApplication.wifiStateObserver.init();
		KOKApplication.wifiStateObserver.checkNetwork();
		if (!CommonUtils.hasEnoughStorage(30L)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(GuideActivity.this);
			builder.setCancelable(false);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Key code 84 is consumed by the dialog; every other key passes through.
					if (keyCode == 84) {
						return true;
					}
					return false;
				}
			});
			builder.setMessage(R.string.lower_free_storge_message);
			builder.setTitle(R.string.lower_free_storge_title);
	
			builder.setPositiveButton(R.string.enter_immediately, new DialogInterface.OnClickListener()
			{
			    @Override
			    public void onClick(DialogInterface dialog, int which)
			    {
			        finish();
			    }
			});
			
			// A failure while showing is caught and printed, so the activity continues without the
			// dialog.
			try {
				builder.create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public static void setServer() {
		boolean isUseTestServer = false;
		isUseTestServer = KOKApplication.preference.getBoolean("is_use_test_server", false);
		// The test server needs both the stored flag and an odd versionNumber: flag true with
		// version 7 gives the test URL, with version 8 the normal one.
		isUseTestServer &= (!(KOKApplication.versionNumber % 2 == 0));

		if (isUseTestServer) {
			ApiRequests.baseUrl = "http://test.server.example/";
		} else {
			ApiRequests.baseUrl = "http://server.example/";
		}

		DebugLog.info(isUseTestServer + " TServerName:" + ApiRequests.baseUrl);
	}
	
	/**
	 * Each call site passes this activity itself, so the finish at the end closes the launch
	 * screen.
	 */
	public void ToMain(Activity activity) {
		setServer();
		
		// 进入主界面
		final Intent intent = new Intent(activity, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and clears activities above it
		// instead of stacking a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("extra_pageindex", 0);
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.fade);
		activity.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same zoom/fade transition, then still passes the event to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.fade);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume, so the base URL follows the stored flag even before ToMain
		// runs.
		setServer();
	}

}
