/*
 * Gesture listener for a ScrollChildRelativeLayout; its fling handling defers to
 * SimpleOnGestureListener, whose default returns false, so flings are not consumed.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garreno.ntc.widget.ScrollChildRelativeLayout;

public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

    final ScrollChildRelativeLayout layout;

    public ScrollGestureListener(ScrollChildRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

}
