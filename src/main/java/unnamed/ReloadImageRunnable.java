/*
 * Requests the view's image URL again from the shared image storage, with the view as target and
 * its request extras.
 */
package unnamed;

import android.text.TextUtils;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.widget.RecyclableImageView;

public class ReloadImageRunnable implements Runnable {

    final RecyclableImageView imageView;

    public ReloadImageRunnable(RecyclableImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // Skipped when the URL is null or empty, or when no image storage exists.
        if (!TextUtils.isEmpty(RecyclableImageView.getImageUrl(imageView)) && KOKApplication.imageStorage != null)
            KOKApplication.imageStorage.requestImage(RecyclableImageView.getImageUrl(imageView), imageView, RecyclableImageView.getRequestExtras(imageView));
    }

}
