/*
 * Receives the PullToRefreshView whose footer refresh should be handled.
 */
package unnamed;

import com.garreno.ntc.widget.PullToRefreshView;

public interface FooterRefreshListener {
    public void onFooterRefresh(PullToRefreshView view);
}
