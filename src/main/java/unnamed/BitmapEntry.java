/*
 * Wraps one decoded bitmap with the set of keys of the views using it, so a cache can ask whether
 * it may be freed. Views join with addUsedKey and leave with removeUsedKey. recycle refuses while
 * any key remains, and otherwise frees and drops the bitmap. The bitmap and key-set methods are
 * synchronized on the entry, so registration and recycling cannot interleave.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 用于反转控制引用 eg: 
 * 当A(image loader)使用一个bitmap B(bitmap entry)的时候，会调用addUsedKey
 * 将key 和 bitmap的引用放到B的usedlist中，当需要清理的时候，只要usedlist的size大于0，
 * 就标记该bitmap为不可清理。
 */
public class BitmapEntry {

	private Bitmap bitmap = null;
	private String key = null;
	/**
	 * Created lazily on the first non-empty key; a null set and an empty set both count as no
	 * users.
	 */
	private Set usedKeys;
	private boolean persisted = false; //是否缓存
	private boolean sampled = false;// 表示该bitmap是否是从文件缓存中加载出来的,用于给MemoryCache做标记

	public BitmapEntry(Bitmap originalBitmap, boolean needSample) {
		this.bitmap = originalBitmap;
		this.sampled = needSample;
	}

	/**
	 * Returning null for a recycled bitmap lets callers' null checks also catch bitmaps freed
	 * elsewhere.
	 */
	public synchronized Bitmap getBitmap() {
		if (bitmap != null) {
			if (bitmap.isRecycled()) {
				DebugLog.error("the bitmap:" + bitmap + " is isRecycled, why using it?");
				return null;
			}
		}
		return bitmap;
	}

	//防止多线程情况下容器被替换后活动监听产生变化，加锁。
	public synchronized void addUsedKey(String urlKey) {
		if (!TextUtils.isEmpty(urlKey)) {
			if (usedKeys == null) {
				usedKeys = new HashSet();
			}
			usedKeys.add(urlKey);
		}
	}

	public void setPersisted(boolean persisted) {
		this.persisted = persisted;
	}

	public synchronized void removeUsedKey(String urlKey) {
		if (usedKeys != null) {
			usedKeys.remove(urlKey);
		}
	}

	public synchronized boolean isUnused() {
		return bitmap == null || usedKeys == null || usedKeys.size() <= 0;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Returns false and changes nothing while any user key remains. Otherwise it frees the bitmap
	 * if it is still live and nulls it, after which isRecycled and isUnused report true.
	 */
	public synchronized boolean recycle() {
		boolean recycled = false;
		if (bitmap != null && usedKeys != null && usedKeys.size() > 0) {
			int count = 0;
			if (bitmap != null && !bitmap.isRecycled()) {
				count = bitmap.getRowBytes() * bitmap.getHeight();
			}
			DebugLog.error("can't release this bitmap:" + bitmap + ", its size:" + count + ", somebody is using, mUsedList:" + usedKeys.toString());
		} else {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
			bitmap = null;
			recycled = true;
		}
		return recycled;
	}

	public synchronized boolean isRecycled() {
		return bitmap == null || bitmap.isRecycled();
	}

	public boolean isPersisted() {
		return persisted;
	}

	public boolean isSampled() {
		return this.sampled;
	}

	public String getKey() {
		return key;
	}

	public int getByteCount() {
		// Row bytes times height, e.g. 2880 × 1280 = 3,686,400; zero once the bitmap is dropped.
		return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public String toString() {
		return "Bitmap:" + bitmap + ", UsedList:" + usedKeys;
	}
}
