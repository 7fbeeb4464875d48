/*
 * Measures one vertical drag over a ScrollChildRelativeLayout: the press stores the raw Y, and a
 * release or cancel sends the difference to every scroll callback as onScrollDelta. Moves are
 * ignored, and the event is never consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.garreno.ntc.widget.ScrollChildRelativeLayout;

public class ScrollTouchListener implements View.OnTouchListener {

    final ScrollChildRelativeLayout layout;

    public ScrollTouchListener(ScrollChildRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int y = 0;
        int offset = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                y = (int) event.getRawY();
                ScrollChildRelativeLayout.setScrollOffset(layout, y);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                y = (int) event.getRawY();
                // Release Y minus press Y, so pressing at 300 and releasing at 220 sends -80, an
                // upward drag.
                offset = y - ScrollChildRelativeLayout.getScrollOffset(layout);
                for (ScrollChildCallback listener : ScrollChildRelativeLayout.getScrollListeners(layout)) {
                    listener.onScrollDelta(offset);
                }
                break;
            }
        }
        return false;
    }
}
