/*
 * Receives the PullToRefreshView whose header refresh should be handled.
 */
package unnamed;

import com.garreno.ntc.widget.PullToRefreshView;

public interface HeaderRefreshListener {
    public void onHeaderRefresh(PullToRefreshView view);
}
