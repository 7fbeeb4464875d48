/*
 * Turns list scroll callbacks into pull offsets for the PullToRefreshView's scroll listener. The
 * offset is currentY minus touchStartY, which PullTouchListener keeps up to date, so it is
 * positive once the finger has moved down since the press.
 */
package unnamed;

import android.widget.AbsListView;

import com.garreno.ntc.widget.PullToRefreshView;

public class PullScrollListener implements AbsListView.OnScrollListener {

    final PullToRefreshView refreshView;

    public PullScrollListener(PullToRefreshView refreshView) {
        this.refreshView = refreshView;
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        // Without a scroll listener nothing is reported. While scrolling, a downward pull counts
        // only when row 0 is visible, an upward one only when the last row is; pressing at 400
        // with current 460 gives 60, reported only at the top.
        if (PullToRefreshView.getScrollListener(refreshView) != null) {
            //滑到listView的顶部
            if ((PullToRefreshView.getCurrentY(refreshView) - PullToRefreshView.getTouchStartY(refreshView) > 0) && (PullToRefreshView.getAdapterView(refreshView).getFirstVisiblePosition() == 0)) {
                PullToRefreshView.getScrollListener(refreshView).onScrolled(PullToRefreshView.getCurrentY(refreshView) - PullToRefreshView.getTouchStartY(refreshView));

            }
            //滑到ListView的底部
            else if ((PullToRefreshView.getCurrentY(refreshView) - PullToRefreshView.getTouchStartY(refreshView) < 0) && (PullToRefreshView.getAdapterView(refreshView).getLastVisiblePosition() == (PullToRefreshView.getAdapterView(refreshView).getCount() - 1))) {
                PullToRefreshView.getScrollListener(refreshView).onScrolled(PullToRefreshView.getCurrentY(refreshView) - PullToRefreshView.getTouchStartY(refreshView));
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (PullToRefreshView.getScrollListener(refreshView) != null) {
            // Once scrolling stops, the last offset is reported whatever rows are visible.
            if (scrollState == SCROLL_STATE_IDLE) {
                PullToRefreshView.getScrollListener(refreshView).onScrolled(PullToRefreshView.getCurrentY(refreshView) - PullToRefreshView.getTouchStartY(refreshView));
            }
        }
    }
}
