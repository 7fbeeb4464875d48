/*
 * Tracks paging for a pull-to-refresh list: the merged items, their count, whether another page
 * may exist, and which refresh (0 header, 1 footer, -1 none) still waits to be marked complete on
 * the view. onLoadResult starts a load, updateItems merges each page, and finishPendingLoad or
 * finishLoad stops the matching spinner.
 */
package unnamed;

import com.garreno.ntc.widget.PullToRefreshView;

import java.util.Collection;
import java.util.List;

public class ListLoadState {
	private Collection items;
	private int count;
	private int pageSize;
	private PullToRefreshView view;
	private int pendingState = -1;
	private boolean hasMore = false;

	public ListLoadState(PullToRefreshView view, int pageSize) {
		this.view = view;
		this.pageSize = pageSize;
	}

	public void reset() {
		items = null;
		count = 0;
		hasMore = false;
	}

	public void finishLoad(int callback) {
		if (callback == 0) {
			view.onHeaderRefreshComplete();
		} else if (callback == 1) {
			view.onFooterRefreshComplete();
		}
		pendingState = -1;
	}

	public void onLoadResult(int state, boolean needRefresh) {

		if (state == 0) {
			// A header load clears items and count first, so the next merge starts from null and
			// 0.
			reset();
			if (needRefresh) {
				view.startHeaderRefresh(false);
			}
		} else if (state == 1) {
			if (needRefresh) {
				view.startFooterRefresh(false);
			}
		}
		pendingState = state;
	}

	public void updateItems(Collection newItems) {
		// A null page, or one shorter than pageSize, means there are no more pages. With pageSize
		// 20, a page of 20 items sets hasMore and a page of 12 clears it.
		if (newItems == null || newItems.size() < pageSize) {
			hasMore = false;
		} else {
			hasMore = true;
		}
		items = CommonUtils.mergeListData(items, newItems, view, count,
				pageSize);
		count = items != null ? items.size() : 0;
	}

	public int getCount() {
		return count;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List getItems() {
		return (List) items;
	}

	public void finishPendingLoad() {
		if (pendingState == 0) {
			view.onHeaderRefreshComplete();
		} else if (pendingState == 1) {
			view.onFooterRefreshComplete();
		}
		pendingState = -1;
	}

	public boolean hasMoreItems() {
		return hasMore;
	}




}
