/*
 * Fans each scroll offset out to every ScrollChildCallback the layout returns, in the list's
 * order, as onScrollDelta, so each callback gets the same value.
 */
package unnamed;

import com.garreno.ntc.widget.ScrollChildRelativeLayout;

public class ScrollChildListener implements ScrollListener {

    final ScrollChildRelativeLayout layout;

    public ScrollChildListener(ScrollChildRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onScrolled(int offset) {
        for (ScrollChildCallback listener : ScrollChildRelativeLayout.getScrollListeners(layout)) {
            listener.onScrollDelta(offset);
        }
    }

}
