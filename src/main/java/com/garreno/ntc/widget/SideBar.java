/*
 * Horizontal scroll view holding a menu and a content area inflated from R.layout.sidebar; scroll
 * x 0 shows the menu and scroll x equal to the menu width hides it. onScrollChanged shades the
 * content according to the scroll position and sets targetScroll to the nearer end. Releasing a
 * touch, or calling toggleMenu, then calls animateToTarget, which records menuOpen and
 * smooth-scrolls to the target. The view starts invisible, and a global layout listener and a
 * toggle-button click listener are attached with this bar.
 */
package com.garreno.ntc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.garreno.ntc.kok.MainActivity;
import com.garreno.ntc.kok.R;
import com.umeng.analytics.MobclickAgent;

import unnamed.DebugLog;
import unnamed.SideBarClickListener;
import unnamed.SideBarLayoutListener;

public class SideBar extends HorizontalScrollView {
	private final String logTag = "SideBar";
	private Context context;
	public View menuView;
	public ViewGroup contentContainer;
	private ViewGroup menuContainer;
	private ImageView toggleButton;
	private View headerView;

	private float downX, downY;
	/**
	 * Width in raw pixels of the left strip where a closed menu accepts a drag.
	 */
	private int edgeWidth = 50;
	private boolean menuOpen = false;
	/**
	 * Scroll x to settle at: 0 means the menu is open, the menu width means it is closed.
	 */
	private int targetScroll = 0;
	/**
	 * Cached on the first intercept that sees a positive header height.
	 */
	private int headerHeight = 0;
	public int scrollState = 0;
	private ImageView avatarImage;
	private View shadowView;

	public static ViewGroup getMenuContainer(SideBar bar) {
		return bar.menuContainer;
	}

	public static View getShadowView(SideBar bar) {
		return bar.shadowView;
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(context);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews(context);
	}

	public SideBar(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	public void animateToTarget() {

		// menuOpen follows the target before scrolling starts, so it already reports the end state
		// during the animation.
		if (targetScroll == 0)
			menuOpen = true;
		else
			menuOpen = false;
		this.smoothScrollTo(targetScroll, 0);
	}

	void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View baseView = inflater.inflate(R.layout.sidebar, null);
		this.addView(baseView);

		this.setHorizontalFadingEdgeEnabled(false);
		this.setVerticalFadingEdgeEnabled(false);
		this.setVisibility(View.INVISIBLE);
		menuContainer = (ViewGroup) this.findViewById(R.id.menu_container);
		menuView = (View) this.findViewById(R.id.menu);
		toggleButton = (ImageView) this.findViewById(R.id.toggle_button);
		headerView = (View) this.findViewById(R.id.header);
		avatarImage = ((ImageView) this.findViewById(R.id.menu_user_pic));
		shadowView = (View) this.findViewById(R.id.side_bar_shader);
		contentContainer = (ViewGroup) this
				.findViewById(R.id.content_container);

		toggleButton.setOnClickListener(new SideBarClickListener(this));
		
		SideBarLayoutListener layoutListener = new SideBarLayoutListener(this);
		this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	public boolean isMenuOpen() {
		return menuOpen;
	}

	public boolean toggleMenu() {
		// Logs one analytics event for page index 0 and another for index 1; other indexes log
		// nothing.
		if(MainActivity.mPrePageIndex == 0){
			MobclickAgent.onEvent(context, "k_slide_menu");
		}else if(MainActivity.mPrePageIndex == 1){
			MobclickAgent.onEvent(context, "k_profile_slide");
		}

		// Flips the state: a closed menu targets 0 and an open one targets the menu width. The
		// method returns the new state.
		if (!menuOpen)
			targetScroll = 0;
		else
			targetScroll = menuView.getWidth();
		animateToTarget();
		return menuOpen;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		int x = (int) ev.getRawX();
		float y = ev.getY();
		if (headerHeight <= 0)
			headerHeight = headerView.getHeight();
		// Touches above the header's height are never intercepted. Below it, an open menu takes
		// touches to the right of its edge, and a closed one takes only touches within 50 px of
		// the left screen edge.
		if (y < headerHeight)
			intercept = false;
		else {
			if (this.menuOpen && x > menuView.getWidth())
				intercept = true;
			else if (!this.menuOpen && x < edgeWidth)
				intercept = true;
		}
		return intercept;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int width = this.getWidth();
		int menuWidth = menuView.getWidth();
		// Shadow alpha rises with the scroll: with menuWidth 600, l 300 gives 0.5 and alpha 0.75,
		// l 0 gives alpha 0.5, and l 600 gives alpha 1.0.
		float fromAlpha = l / (float) menuWidth;
		if (fromAlpha < 0)
			fromAlpha = 0;
		if (fromAlpha > 1)
			fromAlpha = 1;
		float toAlpha = 0.5f + fromAlpha * 0.5f;

		DebugLog.debug("width: " + width + ", menuWidth: " + menuWidth
				+ ", l: " + l + ", toAlpha : " + toAlpha);


		// Equal from and to values with fillAfter hold the shadow at that alpha.
		AlphaAnimation anim = new AlphaAnimation(toAlpha, toAlpha); 
        anim.setFillAfter(true); 
        shadowView.startAnimation(anim);

		// Picks the nearer end: on a 600 px menu, l 299 snaps open and l 300 snaps closed.
		if (l < menuView.getWidth() / 2) {
			this.targetScroll = 0;
		} else {
			this.targetScroll = menuView.getWidth();
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = true;
		DebugLog.info("x:"+ev.getX());
		// An IllegalArgumentException thrown by the superclass is printed, and event handling
		// continues.
		try{
        super.onTouchEvent(ev);
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}
	
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float x = ev.getX();
			float y = ev.getY();
			// A tap that moves under 5 px on both axes, at or to the right of the menu edge,
			// closes the menu. Any other release settles on the end chosen by onScrollChanged.
			if (x >= menuView.getWidth() && Math.abs(x - downX) < 5
					&& Math.abs(y - downY) < 5) {
				targetScroll = menuView.getWidth();
			}
			this.animateToTarget();
			// Returns false for UP and true for every other action.
			ret = false;
		}
		return ret;
	}
	

	public void setMenuIn() {
		this.menuOpen = false;
		// Jumps without animation. When the position changes, scrollTo triggers onScrollChanged,
		// which also updates targetScroll and the shadow.
		this.scrollTo(menuView.getWidth(), 0);
	}

	public void setMenuOut() {
		this.menuOpen = true;
		this.scrollTo(0, 0);
	}
}
