/*
 * Advances a RecycleImageSwitcher to its next image when a switch animation ends. The two image
 * views alternate: the tagged one gets the new URL, then the lock tag moves to the other, so the
 * next run loads that one instead.
 */
package unnamed;

import android.view.animation.Animation;

import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.widget.RecyclableImageView;
import com.garreno.ntc.widget.RecycleImageSwitcher;

public class ImageSwitchAnimationListener implements Animation.AnimationListener {

    final RecycleImageSwitcher switcher;

    public ImageSwitchAnimationListener(RecycleImageSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A null or empty image list leaves the index and both views untouched.
        if (RecycleImageSwitcher.getImageList(switcher) != null && RecycleImageSwitcher.getImageList(switcher).size() > 0) {
            String prevUrl = null;
            if (RecycleImageSwitcher.getCurrentIndex(switcher) >= 0 && RecycleImageSwitcher.getCurrentIndex(switcher) < RecycleImageSwitcher.getImageList(switcher).size())
                prevUrl = getCurrentImageUrl();
            RecycleImageSwitcher.setCurrentIndex(switcher, RecycleImageSwitcher.getCurrentIndex(switcher) + 1);
            // Wraps the index: with three images, index 2 becomes 3 and then 0, and a starting
            // index of -1 becomes 0; the index must be at least -1 beforehand for the result to be
            // a valid position.
            RecycleImageSwitcher.setCurrentIndex(switcher, RecycleImageSwitcher.getCurrentIndex(switcher) % RecycleImageSwitcher.getImageList(switcher).size());
            String curUrl = getCurrentImageUrl();

            RecyclableImageView curView, nxtView;
            // The tag marks which view receives the next image; if the current image view is
            // untagged, the next image view is loaded.
            if (RecycleImageSwitcher.getCurrentImage(switcher).getTag() != null) {
                curView = RecycleImageSwitcher.getCurrentImage(switcher);
                nxtView = RecycleImageSwitcher.getNextImage(switcher);
            } else {
                curView = RecycleImageSwitcher.getNextImage(switcher);
                nxtView = RecycleImageSwitcher.getCurrentImage(switcher);
            }
            curView.setImageUrlNotClearInfo(curUrl);
            nxtView.setTag(RecycleImageSwitcher.getLock(switcher));
            curView.setTag(null);
        }
    }

    /**
     * Casts the list entry at the current index to ImageData, so the index must already lie in
     * range.
     */
    private String getCurrentImageUrl() {
        return ((ImageData) RecycleImageSwitcher.getImageList(switcher).get(RecycleImageSwitcher.getCurrentIndex(switcher))).url;
    }

}
