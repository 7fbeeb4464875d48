/*
 * A memory cache of BitmapEntry values held in a size-limited LRU map, which measures entries with
 * the abstract sizeOf. Callers store and fetch through putValue and getValue. Each entry tracks
 * the keys using it, and the tag methods drop a key from entries so that evictReleasable can
 * remove every entry left unused. The tag and eviction methods lock the map object while walking a
 * snapshot of it.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.Map;

/**
 * 基于LruMap的内存缓存。
 * 缓存对象被移出时检查其是否可释放，不可释放时输出当前缓存内容。
 */
public abstract class LruMemoryCache extends BaseCache{

    public static String cacheName = "MyMemoryCache";

    // Internals of LruMap configured for our use.
    private final ReleasingLru cache;

    /**
     * Create a cache using at most maxSizeMB MB of storage.
     */
    public LruMemoryCache(int maxSizeMB) {
        super(maxSizeMB);

        // Megabytes become bytes; for example, 8 gives 8388608. Values from 2048 up overflow int.
        cache = new SizeLimitedLru(this, maxSizeMB * 1024 * 1024);
    }

    /**
     * Returns the sum of the sizes of the entries in the cache.
     *
     * @return sum of memory stored in the cache, in bytes.
     */
    public int size() {
        return null != cache ? cache.size() : 0;
    }

    /**
     * Returns the size of the given entry.
     */
    public abstract int sizeOf(Object key, Object value);

    /**
     *  从持有该Bitmap的缓存对象中移除key
     * @param image 要查找的Bitmap
     * @param key 要移除的key
     */
    public void tagBitmap(Bitmap image, String key) {
        if (null == image) {
            return;
        }
        synchronized (this.cache) {
            // Iterating a snapshot keeps the walk apart from changes made to the live map.
            for (Object obj : this.cache.snapshot().values()) {
                BitmapEntry entry = (BitmapEntry)obj;
                Bitmap bmp = entry.getBitmap();
                // Only the first entry holding this bitmap loses the key; the search stops there.
                if (null != bmp && bmp.equals(image)) {
                    entry.removeUsedKey(key);
                    break;
                }
            }
        }
    }

    /**
     *
     * @return 已释放的缓存对象的个数
     */
    public int evictReleasable() {
        int count = 0;
        synchronized (this.cache) {
            Map map = this.cache.snapshot();
            // Keys come from the snapshot, so removing them from the live map does not disturb
            // this loop.
            for (Object key : map.keySet()) {
                BitmapEntry entry = (BitmapEntry)map.get(key);
                if (entry.isUnused()) {
                    this.cache.remove(key);
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Drops the key from every entry, so entries used only under that key become removable by
     * evictReleasable.
     */
    public void tagAll(String key) {
        synchronized (this.cache) {
            for (Object obj : this.cache.snapshot().values()) {
                BitmapEntry entry = (BitmapEntry)obj;
                entry.removeUsedKey(key);
            }
        }
    }

    public void tagAllExcept(String key, BitmapEntry except) {
        synchronized (this.cache) {
            for (Object obj : this.cache.snapshot().values()) {
                BitmapEntry entry = (BitmapEntry)obj;
                // Compared by reference: only this exact instance keeps the key.
                if (entry != except) {
                    entry.removeUsedKey(key);
                }
            }
        }
    }

    public boolean putValue(Object key, Object value) {
        boolean success;

        // Null values are refused and reported as false.
        if (value != null) {
            this.cache.put(key, value);
            success = true;
        } else {
            success = false;
        }

        return success;
    }

    public Object getValue(Object key, Object obj) {
        return this.cache.get(key, obj);
    }

    /**
     * Locks this cache object, not the map that the other methods lock.
     */
    public synchronized void dump() {
        DebugLog.info("+++++++++++++start dump cache+++++++++++++");
        DebugLog.info("current size:" + this.size());
        int i = 0;
        Map map = this.cache.snapshot();

        for(Iterator iterator = map.keySet().iterator(); iterator.hasNext(); ++i) {
            Object key = iterator.next();
            BitmapEntry entry = (BitmapEntry)map.get(key);
            DebugLog.info(i + ":" + entry);
        }

        DebugLog.info("-------------start dump cache-------------");
    }
}
