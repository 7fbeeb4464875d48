/*
 * Stores downloaded images as files in one directory and coordinates concurrent downloads of the
 * same URL. downloadToCache keeps the URL in the shared loadingKeys list while it downloads.
 * getCachedFile polls that list and looks for the file only once the URL is no longer loading.
 * buildCachePath appends toFileName(url) to the resolved directory.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class FileCache extends BaseCache{

  private String cacheDir = null;
  private ArrayList loadingKeys = new ArrayList();
  public static String logTag = "FileCache";
  
  public FileCache(Context context, int maxCacheSize) {
    super(maxCacheSize);
    // The size is turned into bytes for the free-space test, e.g. 64 → 67,108,864.
    cacheDir = resolveCacheDir(context, maxCacheSize * 1024 * 1024);
  }

  /**
   * Uses the external app cache path only when external storage is mounted, has more than maxSize
   * bytes free, and the directory exists or can be created. Every other case falls back to the
   * internal cache directory; both paths end in a slash so names append directly.
   */
  public static String resolveCacheDir(Context context, int maxSize) {
    String cache1 = "/sdcard/Android/data/" + context.getPackageName() + "/cache/";
    String cache2 = context.getCacheDir().getAbsolutePath() + "/";
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
      File sdDree = Environment.getExternalStorageDirectory();
      StatFs statFs = new StatFs(sdDree.getAbsolutePath());
      long blockSize = statFs.getBlockSize();
      long freeSize = (long) statFs.getAvailableBlocks() * blockSize;
      if (freeSize > maxSize) {
        File cacheDir = new File(cache1);
        if (cacheDir.exists()) {
          return cache1;
        }else if(cacheDir.mkdirs()) {
          return cache1;
        }else {
          return cache2;
        }
      }else {
        return cache2;
      }
    }else {
      return cache2;
    }
  }
  
  public File getCachedFile(String url, String userKey) {
    File f = null;
    // Waits up to 300 polls of 100 ms, about 30 seconds, for another thread's download of the same
    // URL; if it is still loading after that, null is returned.
    int retries = 300;
    boolean inLoading = true;
    long sleeptime = 100;
    while (retries > 0 && inLoading){
      synchronized (loadingKeys) {
        inLoading = loadingKeys.contains(url);
      }
      if (inLoading) {
        retries--;
        try {
          Thread.sleep(sleeptime);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return null;
        }
      }else {
        f = new File(buildCachePath(url));
        if (f.exists()) {
          Log.d(logTag, "file hit : " + url);
        }else {
          f = null;
          Log.d(logTag, "file miss : " + url);
        }
        return f;
      }
    }
    return f;
  }

  
  public void clearAll(){
    File dir = new File(cacheDir);
    File[] files = dir.listFiles();
    if (files == null) {
      return;
    }
    for (int i = 0; i < files.length; i++) {
      files[i].delete();
    }
  }
  
  public File downloadToCache(String url, String userTag) {
    boolean ble = false;
    HttpRequest request = new HttpRequest();
    request.setUrl(url);
    File imageFile = null;
    
    // The check and the add share one lock, so only the first caller downloads a URL. Concurrent
    // callers get null at once and rely on getCachedFile to wait for the file.
    synchronized (loadingKeys) {
      ble = loadingKeys.contains(url);
      if (!ble) {
        loadingKeys.add(url);
      }
    }
    
    if (!ble) {
      String downUrl = buildCachePath(url);

      request.setAltBody(downUrl);
      HttpTask imageTask = new HttpTask();
      imageTask.setRequest(request);
      imageTask.start();
      
      synchronized (loadingKeys) {
        loadingKeys.remove(url);
      }
      
      imageFile = new File(downUrl);
      if (!imageFile.exists()) {
        imageFile = null;
      }
    }
    return imageFile;
  }
  
  public String buildCachePath(String urlKey){
    return cacheDir + toFileName(urlKey);
  }
}
