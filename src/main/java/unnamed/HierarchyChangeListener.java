/*
 * Reacts to any child added to or removed from the watched view group by calling
 * ScrollChildRelativeLayout.resetChildViews on the bound layout, whatever parent or child is
 * passed in.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.garreno.ntc.widget.ScrollChildRelativeLayout;

public class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {

    final ScrollChildRelativeLayout layout;

    public HierarchyChangeListener(ScrollChildRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        ScrollChildRelativeLayout.resetChildViews(layout);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        ScrollChildRelativeLayout.resetChildViews(layout);
    }

}
