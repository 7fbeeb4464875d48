/*
 * Loads images into RecyclableImageView targets through a memory cache, a file cache with
 * download, and a four-thread pool. A memory key joins the path, a width marker and width, and a
 * round marker and flag; withDisplayArgs fills in the defaults first. Resources and local files
 * are decoded on the calling thread. requestImage hands cache misses to a LoadTask, whose result
 * comes back through a LoadHandler. Each entry records the target's cache key as a user, and
 * setPersisted marks entries already put into the memory cache so they are inserted once.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.widget.RecyclableImageView;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageLoader{

	FileCache fileCache;
	MemoryCache memoryCache;
	private ThreadPoolExecutor executor;

	public Bitmap defaultBitmap;
	public Bitmap defaultHeadBitmap;
	public Bitmap defaultRecordImage;
	public Bitmap emptyBitmap;
	public Bitmap defaultAvatar;
	public Bitmap defaultCover;
	public Bitmap defaultUserBitmap;
	public Bitmap maleBitmap;
	public Bitmap femaleBitmap;
	public Bitmap maleGenderBitmap;
	public Bitmap femaleGenderBitmap;
	public Bitmap defaultMale;
	public Bitmap defaultFemale;
	
	public ImageLoader(Context context) {
		// Four workers run async loads. cancelRequest can only remove tasks still queued, not running
		// ones.
		this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(4);
		fileCache = new FileCache(context, 64);
		ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The memory cache budget is a quarter of the device memory class, e.g. 64 → 16.
		int mem = m.getMemoryClass();
		DebugLog.info("mem:" + mem);
		memoryCache = new MemoryCache(this, mem / 4);
		defaultBitmap = CommonUtils.decodeRawResource(context.getResources(), R.drawable.samsung_default_otherone);
		defaultHeadBitmap = CommonUtils.toRoundedSquare(this.defaultBitmap);
		defaultRecordImage = CommonUtils.decodeRawResource(context.getResources(), R.drawable.no_pic_bg_square);
		emptyBitmap = CommonUtils.decodeRawResource(context.getResources(), R.drawable.error_bg);
		defaultAvatar = CommonUtils.decodeRawResource(context.getResources(), R.drawable.kok_default_avatar);
		defaultCover = CommonUtils.decodeRawResource(context.getResources(), R.drawable.default_cover);
		defaultUserBitmap = CommonUtils.decodeRawResource(context.getResources(), R.drawable.default_img_user);
		maleBitmap = CommonUtils.decodeRawResource(context.getResources(), R.drawable.kok_male_icon);
		femaleBitmap = CommonUtils.decodeRawResource(context.getResources(), R.drawable.kok_female_icon);
		maleGenderBitmap = CommonUtils.decodeRawResource(context.getResources(), R.drawable.icon_male);
		femaleGenderBitmap = CommonUtils.decodeRawResource(context.getResources(), R.drawable.icon_female);
		defaultMale = CommonUtils.decodeRawResource(context.getResources(), R.drawable.male_icon);
		defaultFemale = CommonUtils.decodeRawResource(context.getResources(), R.drawable.female_icon);
	}

	/**
	 * Writes into the caller's Bundle when one is given, so the url and defaults stay in it
	 * afterwards. An explicit width or round flag is kept; only a missing width gets the screen
	 * width, and a missing flag gets false.
	 */
	private Bundle withDisplayArgs(String path, Bundle args) {
		if (args == null) {
			args = new Bundle();
		}
		args.putString("url", path);
		// x轴方向展示尺寸
		if (!args.containsKey("_kok_exp_width_")) {
			args.putInt("_kok_exp_width_", KOKApplication.ScreenWidth);
		}
		// 是否需要处理成圆角
		if (!args.containsKey("_round_bitmap_")) {
			args.putBoolean("_round_bitmap_", false);
		}
		return args;
	}

	/**
	 * The key is the resource id plus width and round flag. When rounding is asked, the plain
	 * decode is recycled and only the rounded result is kept. Returns null if decoding or rounding
	 * fails.
	 */
	private BitmapEntry loadFromResources(Resources res, int resourceId, Bundle args, String usedKey) {
		BitmapEntry bitmapEntry = null;
		Bitmap bitmap = CommonUtils.decodeRawResource(res, resourceId);
		if(bitmap != null) {
			StringBuilder sb = new StringBuilder();
	        Bitmap result = null;
			String fileName = sb.append(resourceId).append("")
					.append("_kok_exp_width_").append(args.getInt("_kok_exp_width_"))
					.append("_round_bitmap_").append(args.getBoolean("_round_bitmap_")).toString();
			if(args.getBoolean("_round_bitmap_")){
				result = CommonUtils.toRoundedSquare(bitmap);
				bitmap.recycle();
			}else {
				result = bitmap;
			}
			if(result != null){
				bitmapEntry = new BitmapEntry(result, false);
				bitmapEntry.setKey(fileName);
				bitmapEntry.addUsedKey(usedKey);
			}
		}
		return bitmapEntry;
	}
	
	/**
	 * Tries the full key first, then the key without the round flag. A width-only hit is returned
	 * as is unless rounding is expected. In that case a new rounded entry is built under the full
	 * key, not yet persisted, for the caller to store. If rounding fails, the width-only entry is
	 * returned.
	 */
	private BitmapEntry getMemoryBitmap(String url, Bundle args, String usedKey){
		String fileName = new StringBuilder(String.valueOf(url))
							.append("_kok_exp_width_").append(args.getInt("_kok_exp_width_")).toString();
		String normalFileName = new StringBuilder(fileName).append("_round_bitmap_").append(args.getBoolean("_round_bitmap_")).toString();
		boolean borderedExpect = args.getBoolean("_round_bitmap_"); 
		BitmapEntry bitmapEntry = (BitmapEntry) memoryCache.getValue(normalFileName, usedKey);
		if(bitmapEntry == null){//无缓存
			bitmapEntry = (BitmapEntry) memoryCache.getValue(fileName, usedKey);
			if(bitmapEntry != null){
				if(borderedExpect){
					Bitmap result = CommonUtils.toRoundedSquare(bitmapEntry.getBitmap());
					if(result != null){
						bitmapEntry = new BitmapEntry(result, bitmapEntry.isSampled());
						bitmapEntry.setKey(normalFileName);
						bitmapEntry.addUsedKey(usedKey);
					}
				}
			}
		}
		return bitmapEntry;
	}
	
	/**
	 * Runs on a pool thread from LoadTask. On a miss it downloads into the file cache and retries
	 * once. If another thread is already downloading, downloadToCache returns at once and the
	 * retry's getCachedFile waits for that download.
	 */
	BitmapEntry getFromDisk(String url, Bundle args, String usedKey) {
		String fileName = new StringBuilder(String.valueOf(url)).append("_kok_exp_width_")
					.append(args.getInt("_kok_exp_width_")).toString();
		String normalFileName = new StringBuilder(fileName).append("_round_bitmap_").append(args.getBoolean("_round_bitmap_")).toString();
		BitmapEntry bitmapEntry = memoryCache.loadFromDisk(normalFileName, usedKey);
		if(bitmapEntry == null || bitmapEntry.getBitmap() == null){
			//文件中没有时先下载到文件缓存，再从文件载入
			fileCache.downloadToCache(url, null);
			bitmapEntry = memoryCache.loadFromDisk(normalFileName, usedKey);
		}
		return bitmapEntry;
	}
	
	private BitmapEntry decodeLocalBitmap(String url, Bundle args, String usedKey) {
		String fileName = new StringBuilder(String.valueOf(url)).append("_kok_exp_width_").append(args.getInt("_kok_exp_width_"))
        		.append("_round_bitmap_").append(args.getBoolean("_round_bitmap_")).toString();
        boolean borderExpect = args.getBoolean("_round_bitmap_");
        int maxWidth = args.getInt("_kok_exp_width_");
        // A width of 0, for example one passed explicitly by the caller, falls back to the screen
        // width here.
        Bitmap bitmap = CommonUtils.decodeSampledBitmap(url, maxWidth == 0 ? KOKApplication.ScreenWidth : maxWidth);
        Bitmap result = null;
        if((bitmap != null) && borderExpect){
            result = CommonUtils.toRoundedSquare(bitmap);
			bitmap.recycle();
		}else{
			result = bitmap;
		}
        BitmapEntry bitmapEntry = null;
		if(result != null){
			bitmapEntry = new BitmapEntry(result, false);
			bitmapEntry.setKey(fileName);
			bitmapEntry.addUsedKey(usedKey);
		}
		return bitmapEntry;
	}
	
	public void clearCache() {
		DebugLog.debug("clearUnAviableRes " + memoryCache.evictReleasable());
		memoryCache.dump();
	}
	
	public void loadResource(Resources res, int resourceID, RecyclableImageView target, Bundle args) {
		if(target != null){
			String url = resourceID + "";
			args = withDisplayArgs(url, args);
			String usedKey = target.getCacheKey();
			BitmapEntry cacheEntry = getMemoryBitmap(url, args, usedKey);
			// getBitmap returns null for a recycled bitmap, so a freed cache entry also leads to a
			// fresh decode.
			if(cacheEntry == null || cacheEntry.getBitmap() == null){
				cacheEntry = loadFromResources(res, resourceID, args, usedKey);
			}
			if(cacheEntry != null){
				if(cacheEntry.getBitmap() != null) {
					target.setBitmapCache(cacheEntry);
					if(!cacheEntry.isPersisted()){
						memoryCache.putValue(cacheEntry.getKey(), cacheEntry);//创建对资源的一次引用
						cacheEntry.setPersisted(true);
					}
					// The entry is also stored under the target's own cache key, so it is
					// reachable by two keys.
					putCache(target.getCacheKey(), cacheEntry);
				}
			}
		}
	}
	
	public void release(Bitmap bitmap, String usedKey){
		memoryCache.tagBitmap(bitmap, usedKey);
	}
		
	public void cancelRequest(RecyclableImageView target) {
		if (target != null) {
			Runnable task = target.getImageAsyncTask();
			if (task != null) {
				executor.remove(task);
				target.setImageAsynTask(null);
			}
		}
	}
	
	public void release(String tag){
		memoryCache.tagAll(tag);
	}
	
	public void loadLocalFile(final String path, final RecyclableImageView target, Bundle args) {
		if(target != null){
			String usedKey = target.getCacheKey();
			args = withDisplayArgs(path, args);
			BitmapEntry cacheEntry = getMemoryBitmap(path, args, usedKey);
			if(cacheEntry == null || cacheEntry.getBitmap() == null){
				cacheEntry = decodeLocalBitmap(path, args, usedKey);
			}
			// Unlike loadResource, nothing is stored under the target's cache key here.
			if(cacheEntry != null){
				if(cacheEntry.getBitmap() != null && !cacheEntry.getBitmap().isRecycled()) {
					target.setBitmapCache(cacheEntry);
					if(!cacheEntry.isPersisted()){
						memoryCache.putValue(cacheEntry.getKey(), cacheEntry);//创建对资源的一次引用
						cacheEntry.setPersisted(true);
					}
				}
			}
		}
	}
	
	public void putCache(String url, BitmapEntry bitmap){
		memoryCache.putValue(url, bitmap);
	}

	public String getImagePath(String imageKey) {
		return fileCache.buildCachePath(imageKey);
	}
	
	public void clearMemory(){
		memoryCache.dump();
	}
	
	/**
	 * Memory only: never decodes or downloads, and returns true only when the target was given a
	 * live bitmap.
	 */
	public boolean loadFromCache(String path, RecyclableImageView target, Bundle args) {
		boolean result = false;
		if(target != null){
			BitmapEntry cacheEntry = getMemoryBitmap(path, withDisplayArgs(path, args), target.getCacheKey());
			if(cacheEntry != null && cacheEntry.getBitmap() != null && !cacheEntry.getBitmap().isRecycled()){
				target.setBitmapCache(cacheEntry);
				result = true;
			}
		}
		return result;
	}
	
	public void clearDisk() {
		fileCache.clearAll();
	}
	
	public void requestImage(String path, RecyclableImageView target, Bundle args){
		if(target != null){
			//同一个资源上的异步请求只保留最后一个！
			cancelRequest(target);
			
			// Created on the calling thread, so messages sent from the pool thread are handled on
			// that thread's looper.
			LoadHandler handler = new LoadHandler(this);
			handler.cacheResult = true;
			handler.target = target;
			handler.url = target.getCacheKey();
			
			// A null path or one shorter than 7 characters goes straight to the failure branch
			// without any lookup.
			if(path != null && path.length() >= 7){
				args = withDisplayArgs(path, args);
				BitmapEntry cacheEntry = getMemoryBitmap(path, args, target.getCacheKey());
				if(cacheEntry != null && cacheEntry.getBitmap() != null && !cacheEntry.getBitmap().isRecycled()){
					// On a memory hit the handler runs synchronously on this thread instead of
					// through the message queue.
					Message msg = handler.obtainMessage();
					// 0: 加载成功, 1: 加载失败
					msg.what = cacheEntry.getBitmap() != null ? 0 : 1;
					msg.setData(args);
					handler.cacheEntry = cacheEntry;
					handler.handleMessage(msg);
				}else{
					LoadTask task = new LoadTask(this, args, path, target, handler);
					// Registering the task on the target lets the next request for this target
					// remove it if it is still queued.
					target.setImageAsynTask(task);
					executor.execute(task);
				}
			}else{
				// LoadHandler acts only on what 0, so this failure message leaves the target's
				// current image untouched.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				if (args == null) {
					args = new Bundle();
				}
				args.putParcelable("bitmap", null);
				msg.setData(args);
				handler.handleMessage(msg);
			}
		}
	}
}
