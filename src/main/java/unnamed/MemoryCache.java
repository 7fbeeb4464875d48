/*
 * Memory cache of BitmapEntry values weighed by bitmap byte count, plus the disk path that turns a
 * cache key back into a bitmap. loadFromDisk splits the key into file url, expected width and
 * round flag. It gets the file from the loader's FileCache, decodes it subsampled, and wraps it as
 * a sampled entry.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garreno.ntc.kok.KOKApplication;

import java.io.File;

class MemoryCache extends LruMemoryCache {
    final ImageLoader loader;

    public MemoryCache(ImageLoader loader, int maxBytes) {
        super(maxBytes);
        this.loader = loader;
    }

    @Override
    public int sizeOf(Object key, Object value) {
        // Each entry weighs its bitmap's bytes; a null entry or a dropped bitmap weighs zero.
        return sizeOfEntry((String) key, (BitmapEntry) value);
    }
    
    public int sizeOfEntry(String key, BitmapEntry entry){
        return (entry != null) ? entry.getByteCount() : 0;
    }
    
    //key的格式为 url + "_kok_exp_width_" + 期望宽度 + "_round_bitmap_" + 是否圆角
    public BitmapEntry loadFromDisk(String key, String userKey) {
        String lastKey = key;
        int expectSize = -1;
        boolean round = false;
        BitmapEntry result = null;
        try {
            // For url a.png, width 720 and round true, this yields lastKey a.png, size 720, round
            // true. A key missing either marker returns null. A non-numeric size throws into the
            // catch, which leaves expectSize at -1 and round false.
            int mSizeIdx = key.lastIndexOf("_kok_exp_width_");
            int mRounded = key.lastIndexOf("_round_bitmap_");
            if (mSizeIdx < 0 || mRounded < 0) {
                DebugLog.error("url 包含的信息不完全, url:" + key);
                return result;
            }
            lastKey = key.substring(0, mSizeIdx);
            key.substring(0, mRounded);
            String size = key.substring(mSizeIdx + "_kok_exp_width_".length(), mRounded);
            String rounded = key.substring(mRounded + "_round_bitmap_".length());
            expectSize = Integer.parseInt(size);
            round = Boolean.valueOf(rounded);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        File f = loader.fileCache.getCachedFile(lastKey, userKey);
        if (f != null && f.exists()) {
            // Load an image to check the size.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inSampleSize = 1;
            Bitmap bitmap = CommonUtils.decodeFileSafe(f.getAbsolutePath(), o);

            // Find the scale value.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // A missing or non-positive width falls back to the screen width.
            if (expectSize <= 0) {
                expectSize = KOKApplication.ScreenWidth;
            }
            int scale = 1;

            // Scale is the longer side divided by the width, truncated, e.g. 2000×1500 with 720
            // gives 2; images within the width load at 1.
            if (width_tmp > expectSize || height_tmp > expectSize) {
                if (width_tmp > height_tmp) {
                    scale = (int) ((float) width_tmp / expectSize);
                } else {
                    scale = (int) ((float) height_tmp / expectSize);
                }
            }

            // Decode with inSampleSize
            o.inJustDecodeBounds = false;
            if (scale < 1) {
                scale = 1;
            }
            o.inSampleSize = scale;

            Bitmap b = CommonUtils.decodeFileSafe(f.getAbsolutePath(), o);
            if (b != null && round) {
                bitmap = CommonUtils.toRoundedSquare(b);
                b.recycle();
            } else {
                bitmap = b;
            }

            if (bitmap != null) {
                // Marked sampled because it came from the file cache; the full key and the
                // requesting user are recorded.
                result = new BitmapEntry(bitmap, true);
                result.setKey(key);
                result.addUsedKey(userKey);
            }
        }
        return result;
    }
}
