/*
 * Scrolls the side bar by the stored offset and then makes it visible (0 is VISIBLE), so the bar
 * first appears already shifted.
 */
package unnamed;

class SideBarScrollRunnable implements Runnable
{

	public void run()
	{
		sideBarLayoutListener.sideBar.scrollBy(sideBarLayoutListener.scrollOffset, 0);
		sideBarLayoutListener.sideBar.setVisibility(0);
	}

	SideBarScrollRunnable(SideBarLayoutListener sideBarLayoutListener1)
	{
		sideBarLayoutListener = sideBarLayoutListener1;
	}

	final SideBarLayoutListener sideBarLayoutListener;
}
