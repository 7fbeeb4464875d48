/*
 * Applies a finished load on the thread of the looper it was created on. The caller fills target,
 * url and cacheResult, and LoadTask sets cacheEntry just before sending, so each handler serves
 * one request. Only what 0 is acted on: the entry is shown and put into the memory cache under its
 * own key if not yet persisted. It is optionally stored under url, and appended to the bitmaps and
 * views lists when those are set.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.garreno.ntc.widget.RecyclableImageView;

import java.util.List;

class LoadHandler extends Handler {
    final ImageLoader loader;
    public BitmapEntry cacheEntry;
    public boolean cacheResult = false;
    public String url;
    public ImageView target;
    public List bitmaps; // 保存加载完成的Bitmap
    public List views;

    LoadHandler(ImageLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void handleMessage(Message msg) {
        // 0: 加载成功
        if (msg.what == 0) {
            if (target != null) {
                // 内存缓存中已有同key的其他entry时，改用缓存中的entry并释放当前entry
                BitmapEntry e = (BitmapEntry) loader.memoryCache.getValue(cacheEntry.getKey(), url);
                // The identity check stops the entry from being recycled when the cache returned
                // this same entry.
                if (e != null && e.getBitmap() != null && e != cacheEntry) {
                    if (target instanceof RecyclableImageView) {
                        ((RecyclableImageView) target).setBitmapCache(e);
                    } else {
                        target.setImageBitmap(e.getBitmap());
                    }
                    // This view no longer uses the duplicate; its bitmap is freed only if it was
                    // never put into the memory cache.
                    cacheEntry.removeUsedKey(url);
                    if (!cacheEntry.isPersisted()) {
                        cacheEntry.recycle();
                    }
                    cacheEntry = e;
                } else {
                    // 显示当前entry，并在未缓存时放入内存缓存
                    if (target instanceof RecyclableImageView) {
                        ((RecyclableImageView) target).setBitmapCache(cacheEntry);
                    } else {
                        target.setImageBitmap(cacheEntry.getBitmap());
                    }
                    if (!cacheEntry.isPersisted()) {
                        loader.memoryCache.putValue(cacheEntry.getKey(), cacheEntry);// 创建对资源的一次引用
                        cacheEntry.setPersisted(true);
                    }
                }
                if (cacheResult) {
                    loader.putCache(url, cacheEntry);
                }
                if (target instanceof RecyclableImageView) {
                    ((RecyclableImageView) target).setBitmapCache(cacheEntry);
                }

                if (bitmaps != null) {
                    bitmaps.add(cacheEntry.getBitmap());
                }
                if (views != null) {
                    views.add(target);
                }
            }
        }
    }
}
