/*
 * Static helpers for an Android karaoke app: bitmap decoding, cropping and rounding; storage, path
 * and hash lookups; text formatting and input checks; list and grid view adjustments; a pop-in
 * animation; and navigation to profile screens. Each bitmap path retries once after an
 * OutOfMemoryError, clearing the shared image cache, requesting a collection and pausing 50 ms
 * between attempts. File decodes all pass through decodeFileSafe, which takes decodeLock so only
 * one BitmapFactory.decodeFile runs at a time; decodeSampledBitmap calls it twice, once for bounds
 * and once sampled, then applies EXIF rotation. Screen size comes from statics on the application
 * class, and restoreListPosition reads the shared listPosition and the scrollPositions map. The
 * profile openers compare the target user with the "host_id" preference to choose between the main
 * screen and ProfileActivity.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.LoginActivity;
import com.garreno.ntc.kok.MainActivity;
import com.garreno.ntc.kok.PlaySongActivity15;
import com.garreno.ntc.kok.ProfileActivity;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.SongData;
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.PullToRefreshView;
import com.garreno.ntc.widget.RecyclableImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

public class CommonUtils {

	private static long lastCheckTime = 0L;

	public static boolean enabled = true;

	/**
	 * Monitor held by decodeFileSafe around each decode, so decodes from any thread run one at a
	 * time.
	 */
	public static Object decodeLock = new Object();

	/**
	 * Maps a ListView to an Integer pixel offset that restoreListPosition passes to
	 * setSelectionFromTop. Weak keys let a discarded list drop out of the map on its own.
	 */
	public static Map scrollPositions = new WeakHashMap();

	/**
	 * A single row index shared by every list restored through restoreListPosition, not one index
	 * per list.
	 */
	public static int listPosition;



	/**
	 * Rounds up to a power of two by clearing low set bits until one remains, then doubling it.
	 * For k = 5 (binary 101), 5 & 4 != 0, the loop clears to 4, and 4 << 1 gives 8. Exact powers
	 * such as 8 and any k <= 1 (zero and negatives included) come back unchanged. Above 2^30 the
	 * shift reaches bit 31 and the result is Integer.MIN_VALUE.
	 */
	public static final int nextPowerOfTwo(int k) {
		if (k > 1 && ((k - 1) & k) != 0) {
			int input = k;

			while ((input & (input - 1)) != 0) {
				input = input & (input - 1);
			}
			k = input << 1;
		}
		return k;
	}

	/**
	 * The context is ignored; the value is the width cached on the application class, so callers
	 * may pass null, as toSizedImageUrl does.
	 */
	public static int getScreenWidth(Context context) {
		return KOKApplication.ScreenWidth;
	}

	public static int getScreenHeight(Context context) {
		return KOKApplication.ScreenHeight;
	}

	/**
	 * Centre-crops to a square whose side is the shorter edge. A 100x160 bitmap yields the 100x100
	 * region starting at y = 30. An already square bitmap comes back as the same instance, and
	 * null gives null.
	 */
	public static Bitmap cropToSquare(Bitmap bmp) {
		if (null == bmp) {
			return null;
		} else {
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			Bitmap sbmp = null;
			if (w == h) {
				sbmp = bmp;
			} else if (w < h) {
				sbmp = Bitmap.createBitmap(bmp, 0, (h - w) / 2, w, w);
			} else {
				sbmp = Bitmap.createBitmap(bmp, (w - h) / 2, 0, h, h);
			}
			return sbmp;
		}
	}

	/**
	 * Scales by display density and adds 0.5 before truncating, which rounds half up. At density
	 * 1.5, 11 dp is 16.5 + 0.5 = 17.0, giving 17 px.
	 */
	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		int px = (int) (dp * scale + 0.5f);
		return px;
	}

	public static Bitmap decodeRawResource(Resources res, int resId) {
		Bitmap bmp = null;
		// Two attempts at most. A successful decode returns from inside the loop, so the final
		// return is reached only when both attempts hit OutOfMemoryError, and it returns null.
		for (int i = 0; i < 2; ++i) {
			try {
				InputStream in = res.openRawResource(resId);
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					// The stream is closed in finally, so it is released whether decodeStream
					// returns or throws.
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// Frees cached images before the second attempt so that it has memory to work
				// with.
				KOKApplication.imageStorage.clearCache();
				System.gc();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		return bmp;
	}

	/**
	 * Crops to a square, then rounds its corners with a radius of one fifth of the side. A 200 px
	 * square gets 40 px corners.
	 */
	public static Bitmap toRoundedSquare(Bitmap bmp) {
		if (null != bmp) {
			Bitmap tmp = cropToSquare(bmp);
			int padding = tmp.getWidth() / 5;
			bmp = roundCorners(tmp, padding, tmp.getHeight() / 5);
		}
		return bmp;
	}

	public static Bitmap roundCorners(Bitmap input, float roundPixelX,
			float roundPixelY) {
		Bitmap output = input;
		// A bitmap narrower than the X radius is returned as is, with no rounding.
		if (null != input && !(input.getWidth() < roundPixelX)) {
			// 创建一个Bitmap对象
			// 创建一个Canvas，Canvas会把自己的绘制内容画到上面提供的Bitmap上
			for (int i = 0; i < 2; ++i) {
				try {
					// The output is allocated as ARGB_8888 so the corners outside the rounded
					// rectangle can be transparent.
					output = Bitmap.createBitmap(input.getWidth(),
							input.getHeight(), Bitmap.Config.ARGB_8888);
					break;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					KOKApplication.imageStorage.clearCache();
					System.gc();
					try {
						Thread.sleep(50);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			Canvas mCanvas = new Canvas(output);
			// final color 设置画笔颜色
			// 画笔（Kind of The pen）可以理解为我们现实中的画笔，
			// 我们可以用画笔定义如何来绘制文本和图形，如画笔的颜色、画笔的宽度等
			final int color = 0xff424242;
			final Paint paint = new Paint();
			// 设置绘制的范围
			final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);// 设置抗锯齿
			// Clears the new canvas to fully transparent before the mask is drawn.
			mCanvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// Draws an opaque rounded rectangle as a mask. Only its alpha matters for the next
			// step, not its colour.
			mCanvas.drawRoundRect(rectF, roundPixelX, roundPixelY, paint);

			// SRC_IN keeps source pixels only where the mask is opaque, so the bitmap shows
			// through the rounded shape and the corners stay transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			mCanvas.drawBitmap(input, rect, rect, paint);
		}
		return output;
	}

	public static Bitmap decodeSampledBitmap(String file, int reqSize) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		options.inSampleSize = 1;
		Bitmap result = decodeFileSafe(file, options);

		// Calculate inSampleSize
		int inSampleSize;
		// The longer side sets the sample factor. A 4000x3000 file with reqSize 1000 gives
		// round(4.0) = 4, so about 1000x750 is decoded. Values under 1 are raised to 1 below, and
		// BitmapFactory treats the factor as a power of two, rounding down when it is not one.
		if (options.outWidth > options.outHeight) {
			inSampleSize = Math.round(options.outWidth / (float) reqSize);
		} else {
			inSampleSize = Math.round(options.outHeight / (float) reqSize);
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize < 1 ? 1 : inSampleSize;
		result = decodeFileSafe(file, options);

		int orientation = 0;
		try {
			// A missing tag gives -1. Any value other than the three rotations listed below,
			// mirrored orientations included, leaves rotation at 0.
			orientation = new ExifInterface(file).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int rotation = 0;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			rotation = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			rotation = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			rotation = 270;
		}
		if ((rotation != 0) && (result != null)) {
			Matrix martix = new Matrix();
			martix.reset();
			martix.setRotate(rotation);
			// createBitmap with a rotation matrix builds a new bitmap whose width and height are
			// swapped for 90 and 270 degrees. The filter flag smooths the result.
			result = Bitmap.createBitmap(result, 0, 0, result.getWidth(),
					result.getHeight(), martix, true);
		}

		return result;
	}

	public static Bitmap decodeFileSafe(String path, BitmapFactory.Options opts) {
		Bitmap result = null;
		for (int i = 0; i < 2; ++i) {
			try {
				// Holding decodeLock keeps the large pixel allocations of concurrent decodes from
				// overlapping.
				synchronized (decodeLock) {
					// BitmapFactory returns null for a missing or undecodable file. That null is
					// returned at once and is not retried; only OutOfMemoryError leads to a second
					// attempt.
					return BitmapFactory.decodeFile(path, opts);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				if (result != null) {
					result.recycle();
					result = null;
				}
				KOKApplication.imageStorage.clearCache();
				System.gc();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Takes seconds and formats them as mm:ss in GMT, so no local offset shifts the value. 125
	 * gives "02:05". Hours are not shown, so 3725 also gives "02:05".
	 */
	public static final String formatDuration(long duration) {
		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
		return format.format(duration * 1000);
	}

	/**
	 * Builds BRAND_MODEL, turns spaces into underscores and URL-encodes the result. A model "Model
	 * One" from brand "Brand" yields "Brand_Model_One".
	 */
	public static String getEncodedDeviceName() {
		StringBuilder builder = new StringBuilder();
		builder.append(Build.BRAND);
		builder.append("_");
		builder.append(Build.MODEL);
		final String deviceName = builder.toString();

		return URLEncoder.encode(deviceName.replace(" ", "_"));
	}

	public static String getRealPathFromUri(Activity context, Uri contentUri) {
		String result = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		// File URIs have no DATA column to query. The code therefore scans every external image
		// row, ordered by bucket name, for a DATA value equal to the path, then builds a content
		// URI from that row's _ID. If no row matches, null is returned.
		if (contentUri.toString().contains("file:///")) {
			Uri uri = Uri.parse("content://media/external/images/media");
			String path = contentUri.getPath();
			Cursor query = context.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "bucket_display_name");
			query.moveToFirst();
			Uri mImageCaptureUri = null;
			while (!query.isAfterLast()){
				
				String mCurrentPhotoPath = query.getString(query.getColumnIndex(MediaStore.MediaColumns.DATA));
				if (path.equals(mCurrentPhotoPath)) {
					int id = query.getInt(query.getColumnIndex(MediaStore.MediaColumns._ID));
					mImageCaptureUri = Uri.withAppendedPath(uri, "" + id);
					break;
				}
				query.moveToNext();
			}
			if (mImageCaptureUri == null) {
				return result;
			}
			// managedQuery ties these cursors to the activity's lifecycle.
			cursor = context.managedQuery(mImageCaptureUri, proj, null, null, null);
		}else{
			cursor = context.managedQuery(contentUri, proj, null, null, null);
		}
	
		if (null != cursor) {
			context.startManagingCursor(cursor);
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// The result stays null when the column is absent or the cursor has no rows.
			if (column_index >= 0 && cursor.moveToFirst()) {
				result = cursor.getString(column_index);
			}
		}
		return result;
	}

	public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Writes two uppercase hex digits per byte. Masking with 0xf0 before the unsigned shift keeps
	 * a negative byte such as (byte) 0xFF from sign-extending, so it maps to "FF", and 0x0A maps
	 * to "0A".
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int j = 0; j < bytes.length; j++) {
			sb.append(HEX_DIGITS[(bytes[j] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[bytes[j] & 0xf]);
		}
		return sb.toString();
	}

	/**
	 * Reads the file in 1 KB chunks and returns the digest as 32 uppercase hex characters. The
	 * result is null when f is not a regular file or when any exception occurs while reading.
	 */
	public static String computeMd5(File f) {
		String md5 = null;
		if (f.isFile()) {
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				FileInputStream in = new FileInputStream(f);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer, 0, 1024)) > 0) {
					digest.update(buffer, 0, len);
				}
				in.close();
				md5 = bytesToHex(digest.digest());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return md5;
	}

	/**
	 * Prefers the app folder under /sdcard/Android/data/<package>/ when external storage is
	 * mounted and has more than minBytesRequired free. Otherwise, or when that folder cannot be
	 * created, it uses the internal files directory. Both choices end with "/", so callers can
	 * append file names directly.
	 */
	public static String getStorageDir(Context context,
			final int minBytesRequired) {
		final String sdPathPrefix = "/sdcard/Android/data/"
				+ context.getPackageName() + "/";
		String result = sdPathPrefix;
		File f = null;
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			StatFs sf = new StatFs(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			// Free space is block size times available blocks, both held as long values. With
			// 4096-byte blocks and 1000 free blocks that is 4,096,000 bytes.
			long size = sf.getBlockSize();
			long availaBlock = sf.getAvailableBlocks();
			if (size * availaBlock > minBytesRequired) {
				f = new File(sdPathPrefix);
				if (!f.exists()) {
					if (!f.mkdirs()) {
						result = new StringBuilder().append(
								context.getFilesDir().getAbsolutePath())
								.append("/").toString();
					}
				}
			} else {
				result = new StringBuilder().append(
						context.getFilesDir().getAbsolutePath()).append("/")
						.toString();
			}
		} else {
			result = new StringBuilder().append(
					context.getFilesDir().getAbsolutePath()).append("/")
					.toString();
		}
		return result;
	}

	/**
	 * Only the bounds are decoded, so no pixels are allocated. Any file BitmapFactory can read the
	 * size of counts as an image.
	 */
	public static final boolean isImageFile(String path) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inSampleSize = 1;
		Bitmap result = decodeFileSafe(path, options);

		return options.outWidth > 0 && options.outHeight > 0;
	}

	public static final String formatDateTime(Context context, long sec) {
		// The argument is in seconds. Times from today show in the device's locale time format,
		// and all other times use a fixed "yyyy-MM-dd HH:mm" pattern in the default time zone.
		final long timeDiff = sec * 1000;
		if (DateUtils.isToday(timeDiff)) {
			return DateFormat.getTimeFormat(context).format(timeDiff);
		} else {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(timeDiff);
		}
	}

	public static final boolean isValidUsername(String username) {
		if (TextUtils.isEmpty(username)){
			return false;
		}
		// The length is counted in bytes of the default charset, UTF-8 on Android, so a CJK
		// character counts as 3. A name of two CJK characters (6 bytes) passes, while "abc" (3
		// bytes) fails.
		if (username.getBytes().length < 4 || username.getBytes().length > 30) {
			return false;
		}
		// Allows ASCII letters, digits, underscore and the CJK Unified Ideographs range. The
		// lookaheads reject a leading or trailing underscore, so "_abc" and "abc_" fail.
		final String pattern = "^(?!_)(?!.*?_$)[a-zA-Z0-9_\u4e00-\u9fa5]+$";
		return Pattern.compile(pattern).matcher(username).matches();
	}
	public static final boolean isValidDisplayName(String displayname) {
		// An empty or null display name counts as valid. Otherwise the rule matches usernames
		// except that spaces are allowed and no length limit applies.
		if(displayname == null || displayname.length() == 0){
			return true;
		}else{
			final String pattern = "^(?!_)(?!.*?_$)[a-zA-Z 0-9_\u4e00-\u9fa5]+$";
			return Pattern.compile(pattern).matcher(displayname).matches();
		}
		
	}
	public static final Collection mergeListData(final Collection oldData,
			final Collection newData, PullToRefreshView pullableListView,
			int pageIndex, int pageLimit) {
		Collection allData = new ArrayList();
		if (null != oldData) {
			allData.addAll(oldData);
		}
		// A full page (size >= pageLimit) suggests more data, so pull-down is re-enabled; a short
		// page blocks it. With pageLimit 20, a page of 12 items blocks it. pullableListView must
		// not be null.
		if (null != newData && newData.size() >= pageLimit) {
			pullableListView.unblockPullDown();
		} else {
			pullableListView.blockPullDown();
		}
		// Page 0 replaces the data: newData itself is returned, and it may be null. Later pages
		// append to a fresh list that starts with a copy of oldData.
		if (0 != pageIndex) {
			if (null != newData) {
				allData.addAll(newData);
			}
		} else {
			allData = newData;
		}
		return allData;
	}

	public static boolean isCollectionEmpty(Collection collection) {
		boolean result = false;
		if (null == collection || collection.isEmpty()) {
			result = true;
		}
		return result;
	}

	/**
	 * Checks external storage when it is mounted and the data partition otherwise. Free space is
	 * floored to whole megabytes: 4096-byte blocks times 25,600 free blocks is exactly 100 MB,
	 * which passes for minMb 100.
	 */
	public static boolean hasEnoughStorage(long minMb) {
		boolean result = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			double size = 1024 * 1024;
			long avaliableMb = (long) ((blockSize * availableBlocks) / size);
			if (avaliableMb < minMb) {
				result = false;
			} else {
				result = true;
			}
		} else {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			double size = 1024 * 1024;
			long avaliableMb = (long) ((blockSize * availableBlocks) / size);
			if (avaliableMb < minMb) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Cuts from the last "(" to the end, keeping any space before it: "Song (Live)" becomes "Song
	 * ". A string with no "(" is returned unchanged, and a null argument throws.
	 */
	public static String removeTrailingBracket(String original) {
		String result = original;
		int index = original.lastIndexOf("(");
		if (index != -1) {
			result = original.substring(0, index);
		}
		return result;
	}

	public static int getCpuCount() {
		int cpuCount = 1;
		try {
			// Counts the entries that CpuDirFilter accepts. If listing or filtering throws, the
			// default of 1 is kept.
			cpuCount = new File("/sys/devices/system/cpu/")
					.listFiles(new CpuDirFilter()).length;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cpuCount;
	}

	/**
	 * Each of the four URL fields is overwritten with its local path, made of the folder plus the
	 * BaseCache file name, before that file is deleted. The song object therefore holds paths
	 * rather than URLs afterwards.
	 */
	public static void deleteSongFiles(SongData song) {
		song.kscUrl = KOKApplication.lyricPath + BaseCache.toFileName(song.kscUrl);
		new File(song.kscUrl).delete();
		song.songUrl = KOKApplication.musicPath + BaseCache.toFileName(song.songUrl);
		new File(song.songUrl).delete();
		song.originalSongUrl = KOKApplication.songPath + BaseCache.toFileName(song.originalSongUrl);
		new File(song.originalSongUrl).delete();
		song.scoreUrl = KOKApplication.scorePath + BaseCache.toFileName(song.scoreUrl);
		new File(song.scoreUrl).delete();
	}
	public static void authorizeThirdParty(Activity activity,
			Bundle rrBundle, Bundle qqBundle, int isRrLogin,int isSinaLogin,int isQQLogin) {
		// A provider is authorised only when its flag is exactly 1 and a token is stored for it.
		// qqBundle is passed only to the third call.
		if (LoginUtils.getRrAccessToken() != null && isRrLogin == 1) {
			LoginActivity.rrOAuth.authorize(activity, rrBundle);
		}
		if (LoginUtils.getSinaAccessToken() != null && isSinaLogin == 1) {
			LoginActivity.sinaOAuth.authorize(activity, rrBundle);
		}
		if (LoginUtils.getQqAccessToken() != null && isQQLogin == 1) {
			LoginActivity.qqOAuth.authorize(activity, qqBundle);
		}
	}
	public static void updateLoginIcons(RecyclableImageView rrLoginButton,
			RecyclableImageView sinaLoginButton,
			RecyclableImageView qqLoginButton,
			RecyclableImageView neteaseLoginButton) {

		// Variant 0 means no token and variant 1 means a token is stored. The first check treats
		// an empty string as no token; the other three test only for null.
		if (TextUtils.isEmpty(LoginUtils.getRrAccessToken())) {
			rrLoginButton.setImageInfo(R.drawable.login_tabicon_rr0, null);
		} else {
			rrLoginButton.setImageInfo(R.drawable.login_tabicon_rr1, null);
		}
		if (LoginUtils.getSinaAccessToken() == null) {
			sinaLoginButton.setImageInfo(R.drawable.login_tabicon_sina0, null);
		} else {
			sinaLoginButton.setImageInfo(R.drawable.login_tabicon_sina1, null);
		}
		if (LoginUtils.getQqAccessToken() == null) {
			qqLoginButton.setImageInfo(R.drawable.login_tabicon_qq0, null);
		} else {
			qqLoginButton.setImageInfo(R.drawable.login_tabicon_qq1, null);
		}
		if (LoginUtils.getNeteaseAccessToken() == null) {
			neteaseLoginButton.setImageInfo(R.drawable.login_tabicon_163_0, null);
		} else {
			neteaseLoginButton.setImageInfo(R.drawable.login_tabicon_163_1, null);
		}
	}
	
	/**
	 * Converts full-width characters to their ASCII forms. 12288 becomes a normal space, and code
	 * units strictly between 65280 and 65375 move down by 65248, so 65313 becomes 65 ('A'). All
	 * other characters are kept.
	 */
	public static String toHalfWidth(String oldString){
		char[] input = oldString.toCharArray();
		for (int i = 0; i < input.length; i++) {
			if (input[i] == 12288) {
				input[i] = ((char) 32);
				continue;
			}
			if ((input[i] <= 65280) || (input[i] >= 65375)){
				continue;
			}
			input[i] = ((char) (input[i] - 65248));
		}
		return new String(input);
	}
	
	public static String removeDoubleNewlines(String oldstr) {
		String result = oldstr;
		// replace works on non-overlapping pairs, so "\n\n\n" becomes "\n\n" on the first pass;
		// the loop repeats until a single newline remains.
		while (result.contains("\n\n")) {
			result = result.replace("\n\n", "\n");
		}
		return result;
	}
	/**
	 * Returns the text after the last "/". It is null when there is no slash and empty when the
	 * string ends with one. end is never -1, so only the slash check decides.
	 */
	public static String getFileName(String pathandname) {
		String filename = null;
		int start = pathandname.lastIndexOf("/");
		int end = pathandname.length();
		if (start != -1 && end != -1) {
			filename = pathandname.substring(start + 1, end);
		}
		return filename;
	}

	public static String toSizedImageUrl(final String original, final int size) {
		String result = original;
		String mid = "";
		if (original.startsWith("http://images.example/")) {
			if (3 == size) {
				mid = "p/m2w100hq85lt_";
			} else if (CommonUtils.getScreenWidth(null) <= 320) {
				switch (size) {
				case 0:
					mid = "p/m2w320hq85lt_";
					break;
				case 1:
					mid = "p/m2w200hq85lt_";
					break;
				case 2:
					mid = "p/m2w100hq85lt_";
					break;
				default:
					break;
				}
			} else if (CommonUtils.getScreenWidth(null) <= 480) {
				switch (size) {
				case 0:
					mid = "p/m2w480hq85lt_";
					break;
				case 1:
					mid = "p/m2w320hq85lt_";
					break;
				case 2:
					mid = "p/m2w160hq85lt_";
					break;
				default:
					break;
				}
			} else if (CommonUtils.getScreenWidth(null) <= 540) {
				switch (size) {
				case 0:
					mid = "p/m2w540hq85lt_";
					break;
				case 1:
					mid = "p/m2w360hq85lt_";
					break;
				case 2:
					mid = "p/m2w180hq85lt_";
					break;
				default:
					break;
				}
			} else if (CommonUtils.getScreenWidth(null) <= 640) {
				switch (size) {
				case 0:
					mid = "p/m2w640hq85lt_";
					break;
				case 1:
					mid = "p/m2w420hq85lt_";
					break;
				case 2:
					mid = "p/m2w210hq85lt_";
					break;
				default:
					break;
				}
			} else if (CommonUtils.getScreenWidth(null) <= 720) {
				switch (size) {
				case 0:
					// An empty segment rebuilds the original URL unchanged. On screens wider than
					// 640 px this happens for size 0, and on screens wider than 800 px for size 1
					// as well.
					mid = "";
					break;
				case 1:
					mid = "p/m2w480hq85lt_";
					break;
				case 2:
					mid = "p/m2w240hq85lt_";
					break;
				default:
					break;
				}
			} else if (CommonUtils.getScreenWidth(null) <= 800) {
				switch (size) {
				case 0:
					mid = "";
					break;
				case 1:
					mid = "p/m2w540hq85lt_";
					break;
				case 2:
					mid = "p/m2w270hq85lt_";
					break;
				default:
					break;
				}
			} else {
				switch (size) {
				case 0:
					mid = "";
					break;
				case 1:
					mid = "";
					break;
				case 2:
					mid = "p/m2w360hq85lt_";
					break;
				default:
					mid = "";
					break;
				}
			}
			// prefix keeps the trailing "/", so the segment lands right before the file name.
			int index = original.lastIndexOf("/");
			index++;
			String prefix= (String) original.subSequence(0, index);
			String postfix = original.substring(index);
			result = new StringBuilder().append(prefix).append(mid)
					.append(postfix).toString();
		}
		return result;
	}

	/**
	 * Sizes a list to its full content so it does not scroll by itself. Every item is built and
	 * measured with unspecified specs, and the divider gaps are added. Three 50 px items with 2 px
	 * dividers give 150 + 2 * 2 = 154 px. The layout params must not be null.
	 */
	public static void fitListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if ((listAdapter == null) || (listAdapter.getCount() <= 0))
			return;
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight = totalHeight + listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = (totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	public static void refreshGridView(GridView gv) {
		if (gv != null) {
			ListAdapter adapter = gv.getAdapter();
			int index = gv.getFirstVisiblePosition();
			// Setting the adapter to null and back forces every cell to be rebuilt. The first
			// visible position, read beforehand, is then restored.
			gv.setAdapter(null);
			gv.setAdapter(adapter);
			if (index > 0){
				gv.setSelection(index);
			}
		}
	}

	
	/**
	 * Puts animView on top and makes it visible, then registers a global-layout listener that
	 * receives the activity and all three views. The listener is added after the visibility
	 * change, so the layout pass it waits for includes animView.
	 */
	public static void showViewOnLayout(final Activity activity,
			final View animView, final View sourceView, final View anchorView) {
		animView.bringToFront();
		animView.setVisibility(View.VISIBLE);
		ViewTreeObserver vto = animView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewMeasureLayoutListener(animView,
				activity, sourceView, anchorView));
		
	}

	static void animateViewToTarget(Activity activity,
			final View animView, final int animViewWidth, final int screenHeight, final View sourceView,
			final View anchorView){
		
		int[] sourceLocation = new int[2];
		sourceView.getLocationOnScreen(sourceLocation);
		int[] anchorLocation = new int[2];
		anchorView.getLocationOnScreen(anchorLocation);
		// These values are read as named, across dimensions: animViewHeight takes the anchor's
		// width, animViewGap its height, vyGap the source's width and vyWidth the source's height.
		int animViewHeight = anchorView.getWidth();
		int animViewGap = anchorView.getHeight();
		int vyGap = sourceView.getWidth();
		int vyWidth = sourceView.getHeight();
		Animation scaleAnim = new ScaleAnimation(0, 1, 0, 1);
		scaleAnim.setDuration(1500);
		scaleAnim.setFillAfter(true);
		// X stays fixed at half the screen width minus half of animViewHeight. Y moves from a
		// value based on the anchor's screen position and half of animViewGap to screenHeight
		// minus three quarters of the screen height. Both animations last 1500 ms.
		Animation transAnim = new TranslateAnimation((KOKApplication.ScreenWidth / 2 - animViewHeight / 2),
				(KOKApplication.ScreenWidth / 2 - animViewHeight / 2),
		
				(anchorLocation[1] + screenHeight + animViewGap / 2 - KOKApplication.ScreenHeight), 
				(screenHeight - KOKApplication.ScreenHeight * 3 / 4));
	
		transAnim.setDuration(1500);

		// With false, each child keeps its own interpolator. fillAfter on the set keeps the scaled
		// and moved state once the animation ends.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(scaleAnim);
		animationSet.setFillAfter(true);
		animationSet.addAnimation(transAnim);
		animationSet.setAnimationListener(new AnimationEndListener(activity,
				animView, animViewHeight, sourceLocation, vyGap, screenHeight,
				vyWidth));
		animView.startAnimation(animationSet);
	}
	public static boolean isValidEmail(String email) {
		if (TextUtils.isEmpty(email)){
			return false;
		}
		// The local part is alphanumeric groups joined by single characters from the separator
		// class, with one optional separator before "@". Each domain label allows at most one
		// hyphenated group, and the final label must be letters only. A null or empty string is
		// rejected before matching.
		String regex = "^[a-z0-9A-Z]+([_|-|\\.][a-z0-9A-Z]+)*[_|-|\\.]?@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]+$";
		return Pattern.compile(regex).matcher(email).matches();
	}
	
	// True when Wi-Fi is not connected; mobile data is not checked.
	public static boolean isNetworkUnavailable() {
		// Uses the application context held on KOKApplication, so no Context argument is needed.
		ConnectivityManager connectivityManager = (ConnectivityManager) KOKApplication.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return !connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
	}
	public static String getCurrentTimeString(){
		Time t=new Time();
		t.setToNow();
		int hour=t.hour;
		int minute=t.minute;
		// Fields are not zero-padded: 9:05 comes out as "9:5".
		String currentTime=new StringBuilder().append(hour).append(":").append(minute).toString();
		return currentTime;
	}
	public static void openUserProfile(Context context, UserData userData) {
		if (null == userData) {
			DebugLog.info("userData is null");
		} else {
			// The viewer is the host user only when a non-empty stored host id equals the target
			// id.
			String hostId = KOKApplication.preference.getString("host_id");
			final boolean isHostUser =!TextUtils.isEmpty(hostId)&& hostId.equals(userData.userId);
			
			if (isHostUser) {
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				// Only the top task is requested; its top activity decides between jumping
				// straight to MainActivity and asking first.
				List<RunningTaskInfo> tasks = am.getRunningTasks(1);
				RunningTaskInfo task = tasks.get(0);
				ComponentName componentInfo = task.topActivity;
				if (MainActivity.class.getName().equals(
						componentInfo.getClassName())) {
					Intent i = new Intent(context, MainActivity.class);
					// CLEAR_TOP with SINGLE_TOP brings back the existing MainActivity instead of
					// creating a new one, and the page index extra selects page 1.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.putExtra("extra_pageindex", 1);
					context.startActivity(i);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(
									R.string.nav_change_tab_confirm)
							.setTitle(R.string.dialog_title)
							.setPositiveButton(
									R.string.dialog_button_confirm,
									new MainTabRedirectDialogListener(context))
							.setNegativeButton(R.string.dialog_button_cancel,
									new DismissOnlyDialogListener()).create()
							.show();
				}
			} else {
				Intent profileIntent = new Intent(context,
						ProfileActivity.class);
				// UserData is passed whole under "extra_userdata", whereas openUserProfileById
				// passes only the id under "extra_uid".
				profileIntent.putExtra("extra_userdata",
						userData);
				context.startActivity(profileIntent);
			}
		}
	}
	public static void openUserProfileById(Context context,String userId){
		if (TextUtils.isEmpty(userId)) {
			DebugLog.info("userId is empty");
		} else {
			String hostId = KOKApplication.preference.getString("host_id");
			final boolean isHostUser = !TextUtils.isEmpty(hostId)&&hostId.equals(userId);
			
			if (isHostUser) {
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningTaskInfo> tasks = am.getRunningTasks(1);
				RunningTaskInfo task = tasks.get(0);
				ComponentName componentInfo = task.topActivity;
				if (MainActivity.class.getName().equals(
						componentInfo.getClassName())) {
					Intent i = new Intent(context, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.putExtra("extra_pageindex", 1);
					context.startActivity(i);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(
							R.string.nav_change_tab_confirm)
							.setTitle(R.string.dialog_title)
							.setPositiveButton(
									R.string.dialog_button_confirm,
									new MainTabRedirectListener(context))
							.setNegativeButton(R.string.dialog_button_cancel,
									new DismissOnlyListener()).create()
							.show();
				}
			} else {
				Intent profileIntent = new Intent(context,
						ProfileActivity.class);
				profileIntent.putExtra("extra_uid",userId);
				context.startActivity(profileIntent);
			}
			
		}
	}
	public static void openUserProfileFromPlayer(PlaySongActivity15 activity,
			UserData userData) {
		if (null == userData) {
			DebugLog.info("userData is null");
		} else {
			String hostId = KOKApplication.preference.getString("host_id");
			final boolean isHostUser = !TextUtils.isEmpty(hostId)&&hostId.equals(userData.userId);
			
			if (isHostUser) {
				ActivityManager am = (ActivityManager) activity
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningTaskInfo> tasks = am.getRunningTasks(1);
				RunningTaskInfo task = tasks.get(0);
				ComponentName componentInfo = task.topActivity;
				if (MainActivity.class.getName().equals(
						componentInfo.getClassName())) {
					Intent i = new Intent(activity, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.putExtra("extra_pageindex", 1);
					// Playback is stopped and the play toggle unchecked before leaving, so the
					// song does not keep playing behind the next screen. The non-host branch below
					// follows the same order.
					activity.onBack = true;
					activity.tbPlay.setChecked(false);
					activity.mMediaPlayPolicy.stop();
					activity.startActivity(i);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setMessage(R.string.nav_change_tab_confirm)
							.setTitle(R.string.dialog_title)
							.setPositiveButton(
									R.string.dialog_button_confirm,
									new PlaySongExitListener(activity))
							.setNegativeButton(R.string.dialog_button_cancel,
									new LogClearListener()).create().show();
				}
			} else {
				activity.onBack = true;
				activity.tbPlay.setChecked(false);
				activity.mMediaPlayPolicy.stop();
				Intent profileIntent = new Intent(activity,
						ProfileActivity.class);
				profileIntent.putExtra("extra_userdata",
						userData);
				activity.startActivity(profileIntent);
			}
		}
	}

	/**
	 * Installs a ListScrollListener on the list first. Lists with headers or footers are only
	 * notified of a data change, so they keep their scroll state. Other lists have their adapter
	 * reset and jump to the shared listPosition, using the stored pixel offset or 0 when none is
	 * stored.
	 */
	public static void restoreListPosition(ListView mlist) {
		if (mlist != null) {
			mlist.setOnScrollListener(new ListScrollListener(mlist));
			ListAdapter adapter = mlist.getAdapter();
			if (mlist.getHeaderViewsCount() > 0
					|| mlist.getFooterViewsCount() > 0) {
				if (adapter instanceof BaseAdapter) {
					((BaseAdapter) adapter).notifyDataSetChanged();
				}
			} else {
				mlist.setAdapter(adapter);
				if (scrollPositions.get(mlist) == null)
					mlist.setSelectionFromTop(listPosition, 0);
				else {
					mlist.setSelectionFromTop(listPosition,
							((Integer) scrollPositions.get(mlist)).intValue());
				}
			}
		}
	}

	/**
	 * Takes seconds and adds 400 seconds before formatting the date in the default time zone. The
	 * third digit of the year picks a decade label followed by three spaces, so 1995 gives the
	 * label beginning "90". Month and day then pick the sign: January 19 gets the first January
	 * name, January 20 the second.
	 */
	public static String getConstellation(long sec) {
		String constellation = "";
		final long timeDiff = sec * 1000;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = format.format(new Date(timeDiff + 400 * 1000));

		String sYear = strDate.substring(0, 4);
		int month = Integer.parseInt(strDate.substring(5, 7));
		int day = Integer.parseInt(strDate.substring(8, 10));
		char sYear2 = sYear.charAt(2);
		switch (sYear2) {
		case '0':
			constellation = "00后   ";
			break;
		case '1':
			constellation = "10后   ";
			break;
		case '2':
			constellation = "20后   ";
			break;
		case '3':
			constellation = "30后   ";
			break;
		case '4':
			constellation = "40后   ";
			break;
		case '5':
			constellation = "50后   ";
			break;
		case '6':
			constellation = "60后   ";
			break;
		case '7':
			constellation = "70后   ";
			break;
		case '8':
			constellation = "80后   ";
			break;
		case '9':
			constellation = "90后   ";
			break;
		default:
			constellation = "";
		}
		switch (month) {
		case 1:
			if (day < 20) {
				constellation = constellation + "摩羯座";
			} else {
				constellation = constellation + "水瓶座";
			}
			break;
		case 2:
			if (day < 19) {
				constellation = constellation + "水瓶座";
			} else {
				constellation = constellation + "双鱼座";
			}
			break;
		case 3:
			if (day < 21) {
				constellation = constellation + "双鱼座";
			} else {
				constellation = constellation + "白羊座";
			}
			break;
		case 4:
			if (day < 20) {
				constellation = constellation + "白羊座";
			} else {
				constellation = constellation + "金牛座";
			}
			break;
		case 5:
			if (day < 21) {
				constellation = constellation + "金牛座";
			} else {
				constellation = constellation + "双子座";
			}
			break;
		case 6:
			if (day < 22) {
				constellation = constellation + "双子座";
			} else {
				constellation = constellation + "巨蟹座";
			}
			break;
		case 7:
			if (day < 23) {
				constellation = constellation + "巨蟹座";
			} else {
				constellation = constellation + "狮子座";
			}
			break;
		case 8:
			if (day < 23) {
				constellation = constellation + "狮子座";
			} else {
				constellation = constellation + "处女座";
			}
			break;
		case 9:
			if (day < 23) {
				constellation = constellation + "处女座";
			} else {
				constellation = constellation + "天秤座";
			}
			break;
		case 10:
			if (day < 24) {
				constellation = constellation + "天秤座";
			} else {
				constellation = constellation + "天蝎座";
			}
			break;
		case 11:
			if (day < 23) {
				constellation = constellation + "天蝎座";
			} else {
				constellation = constellation + "射手座";
			}
			break;
		case 12:
			if (day < 22) {
				constellation = constellation + "射手座";
			} else {
				constellation = constellation + "摩羯座";
			}
			break;
		default:
			break;
		}
		return constellation;
	}

	/**
	 * Returns TelephonyManager.getDeviceId. This needs the READ_PHONE_STATE permission and can be
	 * null on devices without telephony.
	 */
	public static String getImei(final Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String result = tm.getDeviceId();
		return result;
	}
}
