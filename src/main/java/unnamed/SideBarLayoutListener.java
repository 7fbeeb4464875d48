/*
 * Rebuilds the side bar's menu container once, after the bar's first layout. The container's first
 * two children are re-added at their measured sizes, and a scroll by the menu width is then
 * posted.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.garreno.ntc.widget.SideBar;

public class SideBarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{

	public SideBarLayoutListener(SideBar sideBar1)
	{
		sideBar = sideBar1;
		scrollOffset = 0;
	}

	/**
	 * 处理左侧滑动栏
	 */
	@Override
	public void onGlobalLayout()
	{
		// The listener removes itself first so the rebuild runs only once; without this, every
		// later layout would rebuild the container again.
		sideBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		SideBar.getMenuContainer(sideBar).removeViewsInLayout(0, 2);
		int width = sideBar.getMeasuredWidth();
		int height = sideBar.getMeasuredHeight();
		int width1 = sideBar.menuView.getMeasuredWidth();
		sideBar.scrollState = width1;
		// The menu's parent gets the menu's width and the shadow view gets the bar's full width;
		// both take the bar's height.
		SideBar.getMenuContainer(sideBar).addView((View) sideBar.menuView.getParent(), width1, height);
		SideBar.getMenuContainer(sideBar).addView(SideBar.getShadowView(sideBar), width, height);
		// Offset is the menu width, e.g. 200 px, scrolled by the posted
		// runnable.
		scrollOffset = width1;
		(new Handler()).post(new SideBarScrollRunnable(this));
	}

	final SideBar sideBar;
	int scrollOffset;
}
