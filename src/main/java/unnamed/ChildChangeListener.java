/*
 * Listens for children being added to or removed from a view group, and on either event makes the
 * bound ScrollChildRelativeLayout reset its child views through the static resetChildViews.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.garreno.ntc.widget.ScrollChildRelativeLayout;

public class ChildChangeListener implements ViewGroup.OnHierarchyChangeListener {

    final ScrollChildRelativeLayout layout;

    public ChildChangeListener(ScrollChildRelativeLayout layout) {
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
