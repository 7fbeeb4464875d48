/*
 * Receives the clicked item view after a popup menu item is picked.
 */
package unnamed;

import android.view.View;

public interface PopupClickListener {
    public void OnClick(View v);
}
