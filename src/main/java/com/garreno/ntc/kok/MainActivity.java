/*
 * Hosts the app's main screen as an ActivityGroup: a sliding SideBar holds two radio groups of
 * tabs, and each tab or button turns into a page index that updatePageUI maps to a child activity,
 * which addContentView starts through the local activity manager and embeds as the content view.
 * The login-gated pages open a login dialog instead, and onActivityResult then opens the page or
 * restores the tab of the page still shown. Views, the static mPrePageIndex and mPreContentView
 * are shared by all these paths. Alongside this it renders user data from a listener, shows badges
 * and a new-version mark from broadcasts, handles a double back press to exit, holds audio focus,
 * clears the image cache on a shake, and on destroy ends the process when the user exited and none
 * of the app's services run.
 */
package com.garreno.ntc.kok;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garreno.ntc.kok.service.AsynNetProcessService;
import com.garreno.ntc.kok.service.DownLoadSongService;
import com.garreno.ntc.kok.service.UpdateSingerDBService;
import com.garreno.ntc.kok.service.UploadBgImageService;
import com.garreno.ntc.kok.service.UploadHeadImageService;
import com.garreno.ntc.kok.service.UploadMVService;
import com.garreno.ntc.kok.service.UploadRecordService;
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.HideableRelativeLayout;
import com.garreno.ntc.widget.RecyclableImageView;
import com.garreno.ntc.widget.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.CommonUtils;
import unnamed.DebugLog;
import unnamed.UpdateManager;
import unnamed.UserDataListener;
import unnamed.WindowToast;

/**
 * Being an ActivityGroup lets each page's child window be embedded in sidebar.contentContainer.
 * The SensorEventListener callbacks drive the shake handling in onSensorChanged.
 */
public class MainActivity extends ActivityGroup implements
		SensorEventListener {

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		// LoginActivity.isLogin is the static login state. For the three login request codes it
		// opens the page that asked for login and checks its tab, clearing both groups first so
		// only one button across the two groups stays checked.
		if(LoginActivity.isLogin) {
			switch(requestCode){
				case REQUEST_CODE_PROFILEPAGE_LOGIN:{
					updatePageUI(1);
					radioGroup[0].clearCheck();
					radioGroup[1].clearCheck();
					radioGroup[1].check(R.id.kn_main_home);
					isLoginJump = true;
					break;
				}
				case REQUEST_CODE_NOTICE_LOGIN:{
					updatePageUI(4);
					radioGroup[0].clearCheck();
					radioGroup[1].clearCheck();
					radioGroup[0].check(R.id.kn_main_notic);
					isLoginJump = true;
					break;
				}
				case REQUEST_CODE_FINDER_LOGIN:{
					updatePageUI(3);
					radioGroup[0].clearCheck();
					radioGroup[1].clearCheck();
					radioGroup[1].check(R.id.kn_main_finder);
					isLoginJump = true;
					break;
				}
			}
		}else {
			// Login did not happen, so the tab of mPrePageIndex, the page still shown, is
			// re-checked. For PAGE_VOD or -1 the id is -1, and RadioGroup.check(-1) leaves the
			// second group cleared as well.
			int id = mapPageIndexToRadioId(mPrePageIndex);
			if(id == R.id.kn_main_mainpage || id == R.id.kn_main_contest || id == R.id.kn_main_notic){
				radioGroup[1].clearCheck();
				radioGroup[0].check(id);
			}else {
				radioGroup[0].clearCheck();
				radioGroup[1].check(id);
			}
		}
		
		
		// Tab state is handled for every result. The image path kept in
		// MotifyInfoActivity.headImageUrl is dropped on any result other than RESULT_OK, so a
		// later result does not reuse it.
		if(resultCode != RESULT_OK) {
			MotifyInfoActivity.headImageUrl = null;
			return ;
		}
		switch(requestCode) {
		// Request 1003 returns a content Uri, which is resolved to a file path and checked with
		// CommonUtils.isImageFile. The path then goes to UploadBgImageService with
		// extra_image_type 1. A null path or a non-image path only shows a toast.
		case 1003 : {
			if(data != null) {
				user_icon.setDefaultBitmapNotClearInfo(KOKApplication.imageStorage.defaultBitmap);
				Uri uri = data.getData();
				if(uri != null) {
					MotifyInfoActivity.headImageUrl =  CommonUtils.getRealPathFromUri(this,uri);
					if(MotifyInfoActivity.headImageUrl == null){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(MainActivity.this, "请选择图片文件", Toast.LENGTH_SHORT).show();
							}
						});
					}else {
						if(!CommonUtils.isImageFile(MotifyInfoActivity.headImageUrl)){
							MotifyInfoActivity.headImageUrl = null;
							Toast.makeText(MainActivity.this, "请选择图片文件", Toast.LENGTH_SHORT).show();
						}else {
							Bundle b = new Bundle();
							b.putString("bgImagePath", MotifyInfoActivity.headImageUrl);
							b.putInt("extra_image_type", 1);
							Intent i = new Intent(MainActivity.this,UploadBgImageService.class);
							i.putExtras(b);
							startService(i);
						}
					}
				}
			}
			break;
		}
		// Request 1002 carries no data. Whatever path MotifyInfoActivity.headImageUrl holds is
		// sent to the same upload service with the same extras.
		case 1002: {
			Bundle b = new Bundle();
			b.putString("bgImagePath", MotifyInfoActivity.headImageUrl);
			b.putInt("extra_image_type", 1);
			Intent i = new Intent(MainActivity.this,UploadBgImageService.class);
			i.putExtras(b);
			startService(i);
			break;
		}
		}
		
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Without the extra the main page opens. type_from is refreshed before updatePageUI
		// because the PAGE_VOD branch reads it.
		int pageIndex = intent.getIntExtra(EXTRA_PAGEINDEX, PAGE_MAINPAGE);
		type_from = intent.getIntExtra("extra_type_from", 0);
		int id = mapPageIndexToRadioId(pageIndex);
		// A negative id (PAGE_VOD or an unknown index) means no tab, so both groups are cleared.
		// Otherwise the id's own group is checked and the other one cleared.
		if(id < 0) {
			radioGroup[0].clearCheck();
			radioGroup[1].clearCheck();
		}else if(id == R.id.kn_main_mainpage || id == R.id.kn_main_contest || id == R.id.kn_main_notic){
			radioGroup[1].clearCheck();
			radioGroup[0].check(id);
		}else {
			radioGroup[0].clearCheck();
			radioGroup[1].check(id);
		}
		updatePageUI(pageIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setIcon and the instance field isLogin (not LoginActivity.isLogin) are set by the avatar
		// and login button handlers before leaving. On return sidebar.setMenuOut() runs after 100
		// ms for the avatar and 600 ms for login, once each.
		if(setIcon) {
			setIcon=false;
			mMainHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					sidebar.setMenuOut();
					
				}
			}, 100);
		}
		if(isLogin) {
			isLogin = false;
			mMainHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					sidebar.setMenuOut();
					
				}
			}, 600);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only back presses that dispatchKeyEvent passes on to default handling reach this method.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// 取消通知
			NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(1);
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Holds class names of the app's own background services. canKillSelf compares running service
	 * class names against this raw set of strings.
	 */
	final static Set sServicesSet = new HashSet();
	static{
		sServicesSet.add(AsynNetProcessService.class.getName());
		sServicesSet.add(DownLoadSongService.class.getName());
		sServicesSet.add(UpdateSingerDBService.class.getName());
		sServicesSet.add(UploadBgImageService.class.getName());
		sServicesSet.add(UploadHeadImageService.class.getName());
		sServicesSet.add(UploadMVService.class.getName());
		sServicesSet.add(UploadRecordService.class.getName());
	}
	
	// 只有当本应用的后台服务都不在运行时才允许结束进程
	private boolean canKillSelf(){
		// At most 30 running services are returned, and services beyond those are not examined. An
		// empty list returns false, so the process is not killed then.
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> servicesList = activityManager.getRunningServices(30); 
		if(servicesList.size() > 0 ){
			boolean canKillSelf = true;
			for(int i = 0 ; i < servicesList.size() ; ++ i){
				String serviceName = servicesList.get(i).service.getClassName();
				if(!TextUtils.isEmpty(serviceName) && sServicesSet.contains(serviceName)){
					canKillSelf = false;
					break;
				}
			}
			return canKillSelf;
		}
		return false ;
	}
	
	@Override 
	public void onDestroy() { 
		// Undoes what onCreate and iniWidgets registered: the user data listener, the broadcast
		// receiver, the wifi receiver and audio focus. mUserReturn is set only by a confirmed
		// double back press in dispatchKeyEvent.
		super.onDestroy();
		KOKApplication.userDataManager.removeListener(mUserDataUpdateListener);
			if(mBackToast != null) {
				mBackToast.cancel();
			}
			unregisterReceiver(mBroadcastReceiver);
			if(mSensorManager != null ) {
				mSensorManager.unregisterListener(this);
			}
			KOKApplication.wifiStateObserver.unregisterConnectionReceiver();
			releaseAudioFocus();
			if(mUserReturn && canKillSelf()) { 
				Process.killProcess(Process.myPid()); 
			} 
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Audio focus and the wifi receiver are set up first. iniWidgets must follow
		// setContentView because it looks up views, and it also loads the first page.
		gainAudioFocus();
		KOKApplication.wifiStateObserver.registerConnectionReceiver();
		setContentView(R.layout.config);
		
		KOKApplication.runCount();
		MobclickAgent.onError(MainActivity.this);
		// 初始化控件
		iniWidgets();

		// 自动更新检查
		UpdateManager.getInstance().checkForUpdate(this, 1);
		
	}
	
	
	/**
	 * Actions and extras handled by mBroadcastReceiver, registered in iniWidgets.
	 */
	public static final String INTENT_NEW_MSG_COUNT = "intent_new_msg_count";
	public static final String EXTRA_NEW_MSG_COUNT = "extra_new_msg_count";
	public static final String INTENT_NEW_VERSION = "intent_new_version";
	public static final String EXTRA_NEW_VERSION = "extra_new_version";
	// 页面索引号，基于一定的规律，并不是和tab的顺序对应的
	public static final int PAGE_MAINPAGE = 0;
	public static final int PAGE_PROFILE = 1;
	public static final int PAGE_CONTEST = 2;
	public static final int PAGE_SEARCH = 3;
	public static final int PAGE_NOTIC = 4;
	public static final int PAGE_SETTING = 5;
	public static final int PAGE_VOD = 6;
	/**
	 * Extra read by iniWidgets and onNewIntent to choose the page to open.
	 */
	public static final String EXTRA_PAGEINDEX = "extra_pageindex";
	private static final String TAG = "MainActivity" ;
	/**
	 * Minimum milliseconds between accelerometer samples that onSensorChanged processes.
	 */
	private static final int UPTATE_INTERVAL_TIME = 70;
	/**
	 * Speed below which, after a fast shake, onSensorChanged clears the image cache.
	 */
	private static final int MIN_SPEED_SHRESHOLD = 50;
	
	/**
	 * Previous accelerometer values. Each processed sample is compared to these and then stored in
	 * them.
	 */
	private float mSensorLastX, mSensorLastY, mSensorLastZ;
	private final static int MAX_SPEED_SHRESHOLD = 500;

	
	private long mSensorLastUpdateTime;
	private SensorManager mSensorManager;
	private Handler mMainHandler;
	/**
	 * Index of the page whose child view is shown, -1 before the first successful load. It changes
	 * only when addContentView obtains a child window. Several places read it to restore tabs, and
	 * addContentView reads it to decide whether to load at once.
	 */
	public static int mPrePageIndex = -1;
	
	BroadcastReceiver sdReceiver = null;
	
	/**
	 * Index 0 is kn_main_tabbar with the main page, contest and notice tabs. Index 1 is
	 * kn_main_player with home, finder and setting. Because they are separate groups, the code
	 * clears one whenever it checks the other.
	 */
	RadioGroup[] radioGroup = new RadioGroup[2];
	public static boolean isLoginJump = false; 
	public static boolean isFirstLoginJump = true;
	public static boolean isFirstSLoginJump = true;
	
	/**
	 * Passed to promptLoginDialog and matched in onActivityResult, so that a successful login
	 * opens the page that asked for it.
	 */
	private static final int REQUEST_CODE_PROFILEPAGE_LOGIN = 1;
	private static final int REQUEST_CODE_NOTICE_LOGIN = 2;
	private static final int REQUEST_CODE_FINDER_LOGIN = 3;
	
	private void iniWidgets() {

		// 获取sidebar及主要布局
		sidebar = (SideBar)findViewById(R.id.kn_main_sliding_menu);
		sidebar.setEnabled(false);
		title_bar = (HideableRelativeLayout) sidebar.findViewById(R.id.frmC_titleC);
		user_info_layout = sidebar.findViewById(R.id.user_info_layout);
		login_btn = (ImageView) sidebar.findViewById(R.id.login_btn);
		user_bg = (RecyclableImageView) sidebar.findViewById(R.id.user_bg);
		user_birth = (TextView) sidebar.findViewById(R.id.user_birth);
		
		sideBar_view = (View) sidebar.findViewById(R.id.sideBar_view);
		// All lookups go through sidebar, the root of the layout set by onCreate.
		radioGroup[0] = (RadioGroup) sidebar.findViewById(R.id.kn_main_tabbar);
		radioGroup[1] = (RadioGroup) sidebar.findViewById(R.id.kn_main_player);
		
		title_text = (TextView) sidebar.findViewById(R.id.title_text);
		title_image = (ImageView) sidebar.findViewById(R.id.title_image);
		kok_btn = (ImageView) sidebar.findViewById(R.id.kn_main_kok);
		content = (View) sidebar.findViewById(R.id.contentLayout);
		
		// 检查更新提示
		new_version_text = (View) sidebar.findViewById(R.id.kn_new_version);
		
		CommonUtils.dpToPx(this, 35);
		CommonUtils.dpToPx(this, 20);
		motify_btn = (View) sidebar.findViewById(R.id.motify_info_btn);
		search_btn = (View) sidebar.findViewById(R.id.in_VOD_search_btn);
		
		user_icon = (RecyclableImageView) sidebar.findViewById(R.id.user_icon);
		user_name = (TextView) sidebar.findViewById(R.id.user_name);
		vod_btn = (ImageView) sidebar.findViewById(R.id.vod_btn);
		
		icon_new_msg_count_layout = (View) sidebar.findViewById(R.id.kn_main_icon2_layout);
		icon_new_msg_count_text = (TextView) sidebar.findViewById(R.id.kn_main_icon2_text);
		icon_new_count_layout = (View) sidebar.findViewById(R.id.kn_main_notic_icon_layout);
		icon_new_count_text = (TextView) sidebar.findViewById(R.id.kn_main_notic_icon_text);
		
		// The handler is created on the UI thread and must exist before the updatePageUI call
		// below, because addContentView posts its delayed runnables to it.
		mMainHandler = new Handler();

		// type_from is read before the first updatePageUI because the PAGE_VOD page reads it.
		type_from = getIntent().getIntExtra("extra_type_from", 0);
		updatePageUI(getIntent().getIntExtra(EXTRA_PAGEINDEX, PAGE_MAINPAGE));
		
		// Request code 4 matches no case in onActivityResult. After a successful login only the
		// isLogin flag set here reopens the menu in onResume; otherwise the tab of the current
		// page is re-checked.
		login_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MainActivity.this, "k_menu_login");
				if(!LoginActivity.isLogin) {
					isLogin = true;
					Intent i = new Intent(MainActivity.this,LoginActivity.class);
					MainActivity.this.startActivityForResult(i, 4);
				}
			}
		});
		
		user_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MainActivity.this, "k_menu_head");
				
				// setIcon makes onResume call sidebar.setMenuOut() when the activity is shown
				// again.
				setIcon = true;
				MotifyInfoActivity.fetchPhoto(MainActivity.this,"选择头像");
			}
		});
		
		// VOD has no tab, so both groups are cleared. vod_btn toggles the menu, while kok_btn
		// calls setMenuIn instead.
		vod_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sidebar.toggleMenu();
				radioGroup[0].clearCheck();
				radioGroup[1].clearCheck();
				updatePageUI(PAGE_VOD);
			}
		});
		
		kok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MainActivity.this, "k_main_kok");
				sidebar.setMenuIn();
				radioGroup[0].clearCheck();
				radioGroup[1].clearCheck();
				updatePageUI(PAGE_VOD);
			}
		});
		motify_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MainActivity.this, "k_profile_notice");
				// The date fields in KOKApplication are filled while newOpen is true (at start-up
				// and after a logout), and only when user data is loaded.
				if(mUserdata != null && KOKApplication.newOpen){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// birthday is treated as seconds and multiplied by 1000 for Date, with 400
					// added first. The yyyy-MM-dd text is cut at fixed offsets: for example
					// "1990-05-17" gives 1990, 5 and 17.
					long birthday = mUserdata.birthday + 400;
					String birth = sdf.format(new Date(birthday*1000));
					KOKApplication.year = Integer.parseInt(birth.substring(0, 4));
					KOKApplication.mounth = Integer.parseInt(birth.substring(5, 7));
					KOKApplication.day = Integer.parseInt(birth.substring(8,10));
					KOKApplication.newOpen = false;
				}
				Intent i = new Intent(MainActivity.this, MotifyInfoActivity.class);
				i.putExtra("userdata", mUserdata);
				startActivity(i);
			}
		});
		
		search_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, VODSearchActivity.class);
				startActivity(i);
			}
		});
		
		
		// Shared by the six tab buttons. The parent of the tapped button tells which group to
		// clear.
		View.OnClickListener listener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// 取消另一组的选中状态
				if(radioGroup[0].equals(v.getParent())) {
					radioGroup[1].clearCheck();
				}
				if(radioGroup[1].equals(v.getParent())) {
					radioGroup[0].clearCheck();
				}
				
				
				// The notice tab hides both badges. The main page tab always toggles the menu
				// here, and the check below skips it so a repeated tap toggles exactly once. A
				// different page is loaded; tapping the current tab only toggles the menu.
				if(v.getId() > 0) {
					if(v.getId() == R.id.kn_main_notic) {
						icon_new_msg_count_layout.setVisibility(View.GONE);
						icon_new_count_layout.setVisibility(View.GONE);
					}else if(v.getId() == R.id.kn_main_mainpage) {
						sidebar.toggleMenu();
					}
					int index = mapRadioIdToPageIndex(v.getId());
					if(mPrePageIndex != index) {
						updatePageUI(index);
					}else{
						if(v.getId() != R.id.kn_main_mainpage) {
							sidebar.toggleMenu();
						}
					}
				}
			}
		};
		radioGroup[0].findViewById(R.id.kn_main_mainpage).setOnClickListener(listener);
		radioGroup[0].findViewById(R.id.kn_main_contest).setOnClickListener(listener);
		radioGroup[0].findViewById(R.id.kn_main_notic).setOnClickListener(listener);
		
		radioGroup[1].findViewById(R.id.kn_main_home).setOnClickListener(listener);
		radioGroup[1].findViewById(R.id.kn_main_finder).setOnClickListener(listener);
		radioGroup[1].findViewById(R.id.kn_main_setting).setOnClickListener(listener);
		
		// The listener is added before the current data is read, and updateUserDataUI renders
		// either that data or the logged-out state.
		KOKApplication.userDataManager.addListener(mUserDataUpdateListener);
		mUserdata = KOKApplication.userDataManager.getUserData(false);
		updateUserDataUI();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(INTENT_NEW_MSG_COUNT);
		filter.addAction(INTENT_NEW_VERSION);
		registerReceiver(mBroadcastReceiver, filter);
		
		// 更新新消息
		Intent intent = new Intent("com.garreno.ntc.calculate_newmsg");
		sendBroadcast(intent);
	}
	
	/**
	 * Static badge views. They are hidden when the notice tab is tapped, when the count is 0 or
	 * less, or when the user data is null.
	 */
	public static View icon_new_count_layout;
	public static View icon_new_msg_count_layout;
	
	/**
	 * Shows a loading view at once, then starts the child activity under the id reCls and swaps in
	 * its decor view. For the settings page (index 5) or a reload of the shown page this runs
	 * synchronously. Otherwise the image cache is cleared after 200 ms and the page is built after
	 * 500 ms.
	 */
	private void addContentView(final int pageIndex, final String reCls, final Intent reIntent) {
		sidebar.contentContainer.removeAllViews();
		LinearLayout ll = (LinearLayout)View.inflate(this, R.layout.main_child_loading_view, null);
		TextView message = (TextView)ll.findViewById(R.id.textView1);
		message.setText(R.string.loading_page);
		ImageView mProgressBar = (ImageView)ll.findViewById(R.id.img_loading);
		mProgressBar.setVisibility(View.VISIBLE);
		ll.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		sidebar.contentContainer.addView(ll, layoutParams);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				View view = null;
				if(reIntent != null){
					try{
						// reCls is the key the local activity manager stores the child under, a
						// fixed string per page rather than a class.
						Window w = getLocalActivityManager().startActivity(reCls, reIntent);
						if(w != null) {
							view = w.getDecorView();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// mPrePageIndex and mPreContentView change only after a child window was actually
				// obtained. On failure a different previous page is rebuilt; when there was none,
				// or it is the page that failed, only the loading view remains.
				if(view != null) {
					// The previous view is hidden only if it is a different view, so reloading the
					// page whose window returns the same decor view keeps it visible.
					if(mPreContentView != null && mPreContentView != view) {
						mPreContentView.setVisibility(View.GONE);
					}
					view.setVisibility(View.VISIBLE);
					addContentView(pageIndex, view);
					mPrePageIndex = pageIndex;
					mPreContentView = view;
				}else {
					if(mPrePageIndex >= 0 && mPrePageIndex != pageIndex) {
						updatePageUI(mPrePageIndex);
					}
				}
			}
		};
		if(pageIndex == 5 || mPrePageIndex == pageIndex){
			r.run();
		}else{
			mMainHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					KOKApplication.imageStorage.clearCache();
				}
			}, 200);
			mMainHandler.postDelayed(r, 500);
		}
	}

	/**
	 * Replaces the loading view with the child view filling the container. A null view leaves the
	 * container as it is.
	 */
	private void addContentView(int pageIndex, final View view) {
		if(view != null) {
			sidebar.contentContainer.removeAllViews();
			sidebar.contentContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}
	
	/**
	 * Decor view of the shown page, kept in step with mPrePageIndex.
	 */
	View mPreContentView;
	
	/**
	 * PAGE_VOD and any other index map to -1, which callers treat as "no tab".
	 */
	final int mapPageIndexToRadioId(int pageIndex) {
		switch(pageIndex) {
		case PAGE_MAINPAGE :
			return R.id.kn_main_mainpage;
		case PAGE_PROFILE:
			return R.id.kn_main_home;
		case PAGE_CONTEST:{
			return R.id.kn_main_contest;
		}
		case PAGE_SEARCH:
			return R.id.kn_main_finder;
		case PAGE_NOTIC:
			return R.id.kn_main_notic;
		case PAGE_SETTING:
			return R.id.kn_main_setting;
		}
		return -1;
	}
	
	/**
	 * Any other id, including -1 when nothing is checked, maps to PAGE_MAINPAGE.
	 */
	final int mapRadioIdToPageIndex(int id) {
		switch(id) {
		case R.id.kn_main_mainpage :
			return PAGE_MAINPAGE; 
		case R.id.kn_main_home: 
			return PAGE_PROFILE;
		case R.id.kn_main_contest: {
			return PAGE_CONTEST;
		}
		case R.id.kn_main_finder:
			return PAGE_SEARCH ;
		case R.id.kn_main_notic:
			return PAGE_NOTIC;
		case R.id.kn_main_setting:
			return PAGE_SETTING;
		}
		return PAGE_MAINPAGE;
	}
	
	public static SideBar sidebar;
	private HideableRelativeLayout title_bar;
	
	/**
	 * The page itself is not loaded here. The content keeps showing mPrePageIndex until login
	 * succeeds and onActivityResult opens the page for requestCode.
	 */
	private void promptLoginDialog(final int requestCode) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setMessage(R.string.dialog_message).setTitle(R.string.dialog_title);
		mBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MainActivity.this.startActivityForResult(new Intent(MainActivity.this,LoginActivity.class), requestCode);
			}
		});
		mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ad = null;
				int id = mapPageIndexToRadioId(mPrePageIndex);
				if(id == R.id.kn_main_mainpage || id == R.id.kn_main_contest || id == R.id.kn_main_notic){
					radioGroup[1].clearCheck();
					radioGroup[0].check(id);
				}else {
					radioGroup[0].clearCheck();
					radioGroup[1].check(id);
				}
			}
		});
		// The dialog is reused while showing so repeated calls never stack a second one. Cancel
		// drops it and restores the tab of the page still shown; a dialog no longer showing is
		// rebuilt with the current request code.
		if(ad == null){
			ad = mBuilder.create();
			ad.show();
		}else {
			if(!ad.isShowing()) {
				ad = mBuilder.create();
				ad.show();
			}
		}
	}
	
	private View sideBar_view;
	private ImageView kok_btn;
	private View content;
	View new_version_text;
	private View motify_btn;
	private View search_btn;
	TextView title_text;
	private ImageView title_image;
	private int type_from;
	
	View user_info_layout;
	RecyclableImageView user_icon;
	TextView user_name;
	TextView user_birth;
	RecyclableImageView user_bg;
	ImageView login_btn;
	private ImageView vod_btn;
	
	AlertDialog ad = null;

	TextView icon_new_msg_count_text;
	
	TextView icon_new_count_text;
	public boolean setIcon = false;
	public boolean isLogin = false;
	private boolean mUserReturn = false;
	
	boolean hasNewVersion = false;
	
	public static final String EXTRA_USERDATA = "extra_userdata";
	
	/**
	 * kok_btn is reset to visible first, and each branch hides it where needed. The profile,
	 * search and notice pages open the login dialog instead when no user is logged in. All
	 * branches except the main page and VOD toggle the menu, and the tab listener toggles it for
	 * the main page.
	 */
	final void updatePageUI(int pageIndex) {
		kok_btn.setVisibility(View.VISIBLE);
		switch(pageIndex){
		case PAGE_MAINPAGE:{
			MobclickAgent.onEvent(MainActivity.this, "k_menu_main");
			motify_btn.setVisibility(View.GONE);
			search_btn.setVisibility(View.GONE);
			title_text.setVisibility(View.INVISIBLE);
			title_image.setVisibility(View.VISIBLE);
			Intent intent = new Intent(this, NewPortalActivity.class);		
			title_bar.show();
			addContentView(pageIndex, "PortalActivity", intent);
			break;
		}

		case PAGE_PROFILE:{
			MobclickAgent.onEvent(MainActivity.this, "k_menu_mypage");
			if(!LoginActivity.isLogin) {
				kok_btn.setVisibility(View.GONE);
				promptLoginDialog(REQUEST_CODE_PROFILEPAGE_LOGIN);
			}else {
				sidebar.toggleMenu();
				kok_btn.setVisibility(View.VISIBLE);
				motify_btn.setVisibility(View.VISIBLE);
				search_btn.setVisibility(View.GONE);
				title_text.setVisibility(View.VISIBLE);
				title_image.setVisibility(View.INVISIBLE);
				if(mUserdata != null){
					title_text.setText(mUserdata.userName);
				}else {
					title_text.setText(getText(R.string.me));
				}
				Intent i = new Intent(this, ProfileActivity.class);
				title_bar.show();
				addContentView(pageIndex, "HomeActivity", i);
			}
			break;
		}
		case PAGE_CONTEST:{
			MobclickAgent.onEvent(MainActivity.this, "k_menu_vs");
			sidebar.toggleMenu();
			motify_btn.setVisibility(View.GONE);
			search_btn.setVisibility(View.GONE);
			title_text.setVisibility(View.VISIBLE);
			title_image.setVisibility(View.INVISIBLE);
			title_text.setText(getText(R.string.contest));
			Intent i = new Intent(MainActivity.this, GameSetActivity.class);
			title_bar.show();
			addContentView(pageIndex, "GameActivity", i);
			break;
		}
		case PAGE_SEARCH:{
			MobclickAgent.onEvent(MainActivity.this, "k_menu_search");
			if(!LoginActivity.isLogin) {
				kok_btn.setVisibility(View.GONE);
				promptLoginDialog(REQUEST_CODE_FINDER_LOGIN);
			}else {
				sidebar.toggleMenu();
				motify_btn.setVisibility(View.GONE);
				search_btn.setVisibility(View.GONE);
				title_text.setVisibility(View.VISIBLE);
				title_image.setVisibility(View.INVISIBLE);
				title_text.setText(getText(R.string.finder_friend));
				Intent i = new Intent(MainActivity.this, SearchFriendActivity.class);
				title_bar.show();
				kok_btn.setVisibility(View.GONE);
				addContentView(pageIndex, "SearchFriendActivity", i);
			}
			break;
		}
		case PAGE_NOTIC:{
			MobclickAgent.onEvent(MainActivity.this, "k_menu_notice");
			if(!LoginActivity.isLogin) {
				kok_btn.setVisibility(View.GONE);
				promptLoginDialog(REQUEST_CODE_NOTICE_LOGIN);
			}else {
				sidebar.toggleMenu();
				motify_btn.setVisibility(View.GONE);
				search_btn.setVisibility(View.GONE);
				title_text.setVisibility(View.VISIBLE);
				title_image.setVisibility(View.INVISIBLE);
				title_text.setText(getText(R.string.notic));
				Intent i =new Intent(this, NoticeActivity.class);
				i.putExtra("type_from", 1);
				title_bar.show();
				kok_btn.setVisibility(View.GONE);
				addContentView(pageIndex, "NoticeActivity", i);
			}
			break;
		}
		case PAGE_SETTING:{
			MobclickAgent.onEvent(MainActivity.this, "k_menu_setting");
			sidebar.toggleMenu();
			motify_btn.setVisibility(View.GONE);
			search_btn.setVisibility(View.GONE);
			title_text.setVisibility(View.VISIBLE);
			title_image.setVisibility(View.INVISIBLE);
			title_text.setText(getText(R.string.setting));
			Intent i =new Intent(MainActivity.this, SettingActivity.class);
			kok_btn.setVisibility(View.GONE);
			title_bar.show();
			addContentView(pageIndex, "SettingActivity", i);
			break;
		}
		case PAGE_VOD:{
			MobclickAgent.onEvent(MainActivity.this, "k_menu_vod");
			motify_btn.setVisibility(View.GONE);
			search_btn.setVisibility(View.VISIBLE);
			title_text.setVisibility(View.VISIBLE);
			title_image.setVisibility(View.INVISIBLE);
			title_text.setText(getText(R.string.vod_fragment));
			kok_btn.setVisibility(View.GONE);
			title_bar.show();
			Intent i = new Intent(this,VODActivity.class);
			// SONGRECORD is added only when the intent that opened the activity had
			// extra_type_from 1. The child always gets extra_type_from 0.
			if(type_from == 1) {
				i.putExtra("SONGRECORD", 1);
			}
			i.putExtra("extra_type_from", 0);
			addContentView(pageIndex, "VODActivity", i);
			break;
		}
		}
	}
	
	/**
	 * The first group is checked first. When neither group has a checked button the id is -1, so
	 * the result is PAGE_MAINPAGE, as on the VOD page.
	 */
	final int getCuPageIndex(){
		 int id = radioGroup[0].getCheckedRadioButtonId();
		 if(id == -1) {
			 id = radioGroup[1].getCheckedRadioButtonId();
		 }
		 return mapRadioIdToPageIndex(id);
	}
	
	/**
	 * Null when no user data is loaded. The listener replaces it, and the profile title and the
	 * birthday click handler read it.
	 */
	UserData mUserdata;
	
	/**
	 * Every view change goes through runOnUiThread, so this can be called from the listener's
	 * thread, whichever it is. The icon width is 68 dp in pixels, ScreenDensity*68/160; at density
	 * 320 that is 136. Gender 1 selects the male icon and any other value the female one.
	 */
	final void updateUserDataUI() {
		if(mUserdata != null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					login_btn.setVisibility(View.GONE);
					user_info_layout.setVisibility(View.VISIBLE);
					user_name.setText(mUserdata.userName);
					user_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, mUserdata.gender == 1?R.drawable.male_icon:R.drawable.female_icon, 0); 
					user_birth.setText(CommonUtils.getConstellation(mUserdata.birthday));
					// The title shows the user name only while the profile tab is checked.
					if(getCuPageIndex() == PAGE_PROFILE) {
						title_text.setText(mUserdata.userName);
					}
				}
			});
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					user_icon.setDefaultBitmap(KOKApplication.imageStorage.defaultBitmap);
				}
			});
			
			if(!TextUtils.isEmpty(mUserdata.headUrl)) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Bundle b = new Bundle();
						b.putInt("_kok_exp_width_", KOKApplication.ScreenDensity * 68 / DisplayMetrics.DENSITY_DEFAULT);
						b.putBoolean("_round_bitmap_", true);
						user_icon.setImageInfo(CommonUtils.toSizedImageUrl(mUserdata.headUrl, 2), b);
					}
				});
			}
			if(!TextUtils.isEmpty(mUserdata.bgUrl)) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
							user_bg.setImageInfo(mUserdata.bgUrl,null);
					}
				});
			}
		}else{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					user_info_layout.setVisibility(View.GONE);
					login_btn.setVisibility(View.VISIBLE);
				}
			});
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					user_bg.setImageInfo(R.drawable.bg_default, null);
				}
			});
			// With no user, the stored count is reset on the calling thread and both badges are
			// hidden.
			newMsgCount = 0 ;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					icon_new_msg_count_layout.setVisibility(View.GONE);
					icon_new_count_layout.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Counts above 99 are capped in the stored field too: 150 becomes 99 and shows "99+",
			// 5 shows "5", and 0 or less clears and hides both badges.
			if(action.equals(INTENT_NEW_MSG_COUNT)) {
				
				newMsgCount = intent.getLongExtra(EXTRA_NEW_MSG_COUNT, 0);
				if(newMsgCount > 0) {
					icon_new_msg_count_layout.setVisibility(View.VISIBLE);
					icon_new_count_layout.setVisibility(View.VISIBLE);
					if(newMsgCount > 99) {
						newMsgCount = 99;
						icon_new_count_text.setText(newMsgCount + "+");
						icon_new_msg_count_text.setText(newMsgCount + "+");
					}else {
						icon_new_count_text.setText(""+newMsgCount);
						icon_new_msg_count_text.setText(""+newMsgCount);
					}
				}else {
					icon_new_msg_count_text.setText("");
					icon_new_msg_count_layout.setVisibility(View.GONE);
					icon_new_count_layout.setVisibility(View.GONE);
				icon_new_count_text.setText("");
				}
			}
			if(action.equals(INTENT_NEW_VERSION)) {
				// A missing extra counts as no new version and hides the mark.
				hasNewVersion = intent.getBooleanExtra(EXTRA_NEW_VERSION,false);
				if(hasNewVersion){
					new_version_text.setVisibility(View.VISIBLE);
				}else {
					new_version_text.setVisibility(View.GONE);
				}
			}
		}
		
	};
	
	/**
	 * onUpdate assumes a UserData object, replaces mUserdata and re-renders the side menu.
	 * Failures change nothing.
	 */
	UserDataListener mUserDataUpdateListener = new UserDataListener() {

		@Override
		public void onFailed(String message) {
		}

		@Override
		public void onUpdate(Object data) {
			mUserdata = (UserData)data;
			updateUserDataUI();
		}
		
	};
	
	/**
	 * Last message count from the broadcast, capped at 99, reset to 0 when the user data is null.
	 */
	long newMsgCount = 0 ;
	
	/**
	 * Armed by the first back press while the menu is open, and disarmed 3000 ms later.
	 */
	boolean mPressBackKey = false;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// When the menu is not open, a back press toggles it and is consumed. When it is open, the
		// first press shows the hint for 1600 ms and is consumed. A second press within 3000 ms
		// sets mUserReturn and goes on to default handling, and onDestroy later reads the flag.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(!sidebar.isMenuOpen()){
				sidebar.toggleMenu();
				return true;
			}else{
				if(mPressBackKey) {
					mUserReturn = true;
				}else {
					mPressBackKey = true;
					WindowToast.makeText(this,R.string.long_return_double_tap_back).showForDuration(1600l);
					mMainHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mPressBackKey = false;
						}
					}, 3000);
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private Toast mBackToast ;

	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	/**
	 * Set once a sample's speed reaches MAX_SPEED_SHRESHOLD, and cleared when a later sample falls
	 * below MIN_SPEED_SHRESHOLD.
	 */
	private boolean mReachSpeedShreshold = false;

	@Override
	public void onSensorChanged(SensorEvent event) {
		long timeStampe = System.currentTimeMillis();
		long duration = timeStampe - mSensorLastUpdateTime;
		// Samples closer than UPTATE_INTERVAL_TIME ms are skipped entirely, so the stored values
		// stay those of the last processed sample.
		if(duration >= UPTATE_INTERVAL_TIME) {
			mSensorLastUpdateTime = timeStampe;
			float ax = event.values[0];
			float ay = event.values[1];
			float az = event.values[2];
			float deltaX = ax - mSensorLastX;
			float deltaY = ay - mSensorLastY;
			float deltaZ = az - mSensorLastZ;
			mSensorLastX = ax;
			mSensorLastY = ay;
			mSensorLastZ = az;
			double delta = deltaX*deltaX + deltaY*deltaY + deltaZ*deltaZ;
			// Speed is the length of the change vector times 10000 over the elapsed ms. Deltas
			// (3,4,0) over 100 ms give 5*10000/100 = 500, which arms the flag. A later change of
			// 0.3 over 100 ms gives 30, below 50, so the cache is cleared once.
			double speed = Math.sqrt(delta)*10000/(duration);
			// 先快速晃动，再慢下来时刷新图片
			if(speed >= MAX_SPEED_SHRESHOLD) {
				mReachSpeedShreshold = true;
			} else if(speed < MIN_SPEED_SHRESHOLD &&  mReachSpeedShreshold) {
				mReachSpeedShreshold = false;
				KOKApplication.imageStorage.clearCache();
			}
		}
	}
	
	
	/**
	 * Uses the same listener instance passed to requestAudioFocus in gainAudioFocus, which
	 * onCreate calls.
	 */
	private void releaseAudioFocus() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.abandonAudioFocus(mAfChangeListener);
	}
	
	private void gainAudioFocus() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int result = am.requestAudioFocus(mAfChangeListener,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);
		if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
		    DebugLog.info("获取audio权限");
		}
	}
	
	/**
	 * Transient or permanent loss of focus broadcasts pause_audio, and regaining focus broadcasts
	 * resume_audio. The ducking case sends nothing.
	 */
	AudioManager.OnAudioFocusChangeListener mAfChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				// Pause playback
				sendBroadcast(new Intent("com.garreno.ntc.pause_audio"));
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				// Pause playback
				sendBroadcast(new Intent("com.garreno.ntc.pause_audio"));
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				// Resume playback
				sendBroadcast(new Intent("com.garreno.ntc.resume_audio"));
			}
		}
	};
	
}
