package com.garreno.ntc.kok;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.baidu.location.LocationClient;
import com.garreno.ntc.kok.service.WifiStateObserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.CrashHandler;
import unnamed.PageStorage;
import unnamed.ImageLoader;
import unnamed.LocationHelper;
import unnamed.MusicDatabase;
import unnamed.PreferenceStore;
import unnamed.UserDataManager;

/**
 * The application named in the manifest. onCreate fills the static state every screen reads
 * (screen metrics, folders, version, the stores) before any activity starts.
 */
public class KOKApplication extends Application {

	public static KOKApplication application;
	public static Context context;

	public static int ScreenWidth;
	public static int ScreenHeight;
	/** Screen density in dpi; sizes in dp are scaled as dp * ScreenDensity / 160. */
	public static int ScreenDensity;
	/** Width in pixels asked for user icons in lists (54 dp). */
	public static int DefaultUserIconWidth;

	public static double latitude;
	public static double longitude;

	/** Folder of recordings; callers append "/" and the file name. */
	public static String recordPath;
	/** Song folders; each ends in "/", callers append the file name. */
	public static String musicPath;
	public static String songPath;
	public static String lyricPath;
	public static String scorePath;

	public static String versionName;
	public static int versionNumber;
	public static String channelName;

	/** The user's birthday, filled from user data while newOpen is true. */
	public static int year;
	public static int mounth;
	public static int day;

	public static boolean newOpen;
	/** Set once the main screen has started (runCount). */
	public static boolean started;

	/** Upload state per record file path. */
	public static Map<String, Integer> stateMap = new HashMap<String, Integer>();
	/** Head image url per singer id. */
	public static Map<String, String> singerHeadUrl = new HashMap<String, String>();

	public static WifiStateObserver wifiStateObserver;
	public static PreferenceStore preference;
	/** The offline copy of each list's last reply. */
	public static PageStorage pageStorage;
	public static ImageLoader imageStorage;
	public static MusicDatabase sqlDataBase;
	public static UserDataManager userDataManager;

	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		context = getApplicationContext();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		ScreenWidth = dm.widthPixels;
		ScreenHeight = dm.heightPixels;
		ScreenDensity = dm.densityDpi;
		DefaultUserIconWidth = 54 * ScreenDensity / 160;

		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versionNumber = info.versionCode;
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// The channel is the manifest's UMENG_CHANNEL meta-data.
			if (appInfo.metaData != null) {
				channelName = appInfo.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		newOpen = true;

		CrashHandler.init(this);
		initFolder();

		preference = new PreferenceStore(this);
		pageStorage = new PageStorage(this);
		sqlDataBase = new MusicDatabase(this);
		imageStorage = new ImageLoader(this);
		userDataManager = new UserDataManager(this);
		wifiStateObserver = new WifiStateObserver(this);
		mLocationClient = new LocationClient(this);

		// Restores a saved login, then reports the position of a logged-in user.
		LoginActivity.iniLogin(this);
		LocationHelper.requestLocation();
	}

	/**
	 * Creates the record and song folders on external storage where they are missing.
	 */
	public void initFolder() {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kok";
		recordPath = root + "/record";
		musicPath = root + "/music/";
		songPath = root + "/song/";
		lyricPath = root + "/lyric/";
		scorePath = root + "/score/";
		new File(recordPath).mkdirs();
		new File(musicPath).mkdirs();
		new File(songPath).mkdirs();
		new File(lyricPath).mkdirs();
		new File(scorePath).mkdirs();
	}

	/**
	 * Called when the main screen is created: from then on image views load through
	 * imageStorage instead of showing their default drawable directly.
	 */
	public static void runCount() {
		started = true;
	}

	@Override
	public void onTerminate() {
		sqlDataBase.close();
		super.onTerminate();
	}
}
