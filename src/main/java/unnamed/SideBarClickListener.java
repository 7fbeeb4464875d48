/*
 * Toggles the side bar's menu on every click of the view it is attached to.
 */
package unnamed;

import android.view.View;

import com.garreno.ntc.widget.SideBar;

public class SideBarClickListener implements View.OnClickListener {

    final SideBar sideBar;

    public SideBarClickListener(SideBar sideBar) {
        this.sideBar = sideBar;
    }

    @Override
    public void onClick(View v) {
        sideBar.toggleMenu();
    }

}
