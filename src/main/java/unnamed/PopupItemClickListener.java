/*
 * Handles a click on a popup menu item: stores the item's view id as the selected index, shows its
 * tag as text, notifies the menu listener, then posts delayedTask.
 */
package unnamed;

import android.view.View;

import com.garreno.ntc.widget.PopupMenuView;

public class PopupItemClickListener implements View.OnClickListener {

    final PopupMenuView popup;

    public PopupItemClickListener(PopupMenuView popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        PopupMenuView.setSelectedIndexOf(popup, v.getId());
        // The tag must be a String or null, or the cast throws.
        popup.setText((String) v.getTag());
        if (PopupMenuView.getMenuListener(popup) != null)
            PopupMenuView.getMenuListener(popup).OnClick(v);
        // Posted 100 ms later, after the listener has already run.
        popup.handler.postDelayed(popup.delayedTask, 100);
    }
}
