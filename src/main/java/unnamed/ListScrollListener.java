/*
 * Records scroll state for one ListView in static CommonUtils fields. It keeps the index of the
 * first visible row on every scroll, and the pixel top of the first child whenever scrolling
 * stops.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

class ListScrollListener implements AbsListView.OnScrollListener {

	private final ListView listView;

	ListScrollListener(ListView listView) {
		this.listView = listView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Updated on every scroll callback and shared by all lists, so the last list to scroll
		// wins.
		CommonUtils.listPosition = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 0 is AbsListView.SCROLL_STATE_IDLE, so the offset is saved only once scrolling has
		// stopped.
		if (scrollState == 0) {
			ViewGroup v = (ViewGroup) this.listView.getChildAt(0);
			if (v != null) {
				// Keyed by the list instance. Together with listPosition, it gives the first row's
				// index and its top offset. For example, 3 and -12 means row 3 is scrolled 12
				// pixels above the top.
				CommonUtils.scrollPositions.put(listView, v.getTop());
			}
		}
	}
}
