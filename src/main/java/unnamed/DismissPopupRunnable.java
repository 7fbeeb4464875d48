/*
 * Dismisses the popup window that a PopupMenuView holds, on whichever thread runs it.
 */
package unnamed;

import com.garreno.ntc.widget.PopupMenuView;

public class DismissPopupRunnable implements Runnable {

    final PopupMenuView popup;

    public DismissPopupRunnable(PopupMenuView popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        PopupMenuView.getPopupWindow(popup).dismiss();
    }
}
