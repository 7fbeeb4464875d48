/*
 * Clears a RecyclableImageView's image and frees its cached resources in a fixed order, ending
 * with a release of its key in the shared image storage.
 */
package unnamed;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.widget.RecyclableImageView;

public class ClearImageRunnable implements Runnable {

    final RecyclableImageView imageView;

    public ClearImageRunnable(RecyclableImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // The drawable is detached first so the view no longer draws the cached object before it
        // is recycled below.
        imageView.setImageDrawable(null);
        if (RecyclableImageView.getBitmapCache(imageView) != null)
            RecyclableImageView.getBitmapCache(imageView).removeUsedKey(imageView.getCacheKey());
        // The isRecycled check keeps a repeat run from recycling twice; a null cache skips both
        // cache steps.
        if (RecyclableImageView.getBitmapCache(imageView) != null && !RecyclableImageView.getBitmapCache(imageView).isRecycled())
            RecyclableImageView.getBitmapCache(imageView).recycle();
        if (KOKApplication.imageStorage != null)
            KOKApplication.imageStorage.release(imageView.getCacheKey());
    }
}
