/*
 * Wraps one scrollable child, an AdapterView or a ScrollView, between a header added in the
 * constructor and a footer added after XML inflation, and lets the user drag past either end to
 * start a refresh. onInterceptTouchEvent watches each drag and, through shouldInterceptTouch,
 * claims a vertical drag only when the content sits at its top or bottom, recording pullDirection.
 * onTouchEvent then shifts the header on each move and decides on release whether to refresh. Both
 * ends are driven by the header's topMargin alone: zero or more shows the header, and below minus
 * headerHeight the content is pushed up to reveal the footer.
 */
package com.garreno.ntc.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garreno.ntc.R;

import unnamed.CommonUtils;
import unnamed.FooterRefreshListener;
import unnamed.HeaderRefreshListener;
import unnamed.PullScrollListener;
import unnamed.PullTouchListener;
import unnamed.ScrollListener;

/**
 * 下拉刷新控件
 * 
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * 下拉
	 */
	private static final int PULL_DOWN = 1;
	/**
	 * 上拉
	 */
	private static final int PULL_UP = 0;

	/**
	 * 松手刷新状态
	 */
	private static final int STATE_RELEASE_TO_REFRESH = 3;
	/**
	 * 正在刷新状态
	 */
	private static final int STATE_FRESHING = 4;
	/**
	 * 下拉刷新状态
	 */
	private static final int STATE_PULL_REFRESH = 2;

	/** List顶部的刷新Header */
	private View headerView;
	/** List底部的刷新footer */
	private View footerView;

	/** 更新下拉刷新的时间 */
	private TextView lastUpdatedText;
	/** 下拉刷新的文本提示 */
	private TextView headerTipText;
	private TextView footerTipText;
	/** 下拉刷新的箭头图标 */
	private ImageView headerArrow;
	private ImageView footerArrow;
	/** 下拉刷新的进度条提示 */
	private ProgressBar headerProgress;
	private ProgressBar footerProgress;

	/**
	 * Turns the arrow from 0 to -180 degrees about its centre in 250 ms and keeps the end pose;
	 * both header and footer arrows play it.
	 */
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;

	private LayoutInflater layoutInflater;

	private FooterRefreshListener footerRefreshListener;
	private HeaderRefreshListener headerRefreshListener;

	/** 上一次手指移动到的Y位置 */
	private int lastY;
	/**
	 * 当前位置
	 */
	private int currentY;

	/** 头部视图的高度 */
	private int headerHeight;
	/**
	 * Twice the footer's measured height; the header margin must reach minus (headerHeight +
	 * footerHeight) before a footer refresh can start.
	 */
	private int footerHeight;

	/** 头部刷新状态 */
	private int headerState;
	/**
	 * Footer counterpart of headerState, using the same STATE_ constants.
	 */
	private int footerState;

	private ScrollListener scrollListener;

	private ScrollView scrollView;

	private AdapterView adapterView;

	/** 上下拉的方向 */
	private int pullDirection;

	/** 是否禁止上拉 */
	private boolean pullDownBlocked = false;
	/** 是否禁止下拉 */
	private boolean pullUpBlocked = false;

	/**
	 * Raw Y of the last ACTION_DOWN; on release, onTouchEvent reports currentY minus this to
	 * scrollListener.
	 */
	private int touchStartY;

	private int touchStartX;

	/** 为true时不处理触摸事件 */
	private boolean touchDisabled;

	/**
	 * One listener, built with this view, is attached to whichever content child
	 * findScrollableChild picks.
	 */
	private OnTouchListener touchListener = new PullTouchListener(this);

	/**
	 * These static getters and setters expose private touch state to code that holds only the
	 * instance.
	 */
	public static AdapterView getAdapterView(PullToRefreshView pullToRefreshView) {
		return pullToRefreshView.adapterView;
	}

	public static ScrollListener getScrollListener(PullToRefreshView pullToRefreshView) {
		return pullToRefreshView.scrollListener;
	}

	public static int getCurrentY(PullToRefreshView pullToRefreshView) {
		return pullToRefreshView.currentY;
	}

	public static int getTouchStartY(PullToRefreshView pullToRefreshView) {
		return pullToRefreshView.touchStartY;
	}

	public static void setTouchStartY(PullToRefreshView pullToRefreshView, int value) {
		pullToRefreshView.touchStartY = value;
	}

	public static void setCurrentY(PullToRefreshView pullToRefreshView, int value) {
		pullToRefreshView.currentY = value;
	}

	/**
	 * Both constructors build the animations and add the header as child 0; the footer and the
	 * content lookup follow only in onFinishInflate, which runs when the view is inflated from
	 * XML.
	 */
	public PullToRefreshView(Context context) {
		super(context);
		initAnimations();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimations();
	}

	/**
	 * 更新lastUpdatedLabel
	 */
	private void updateLastUpdatedTime() {
		// The millisecond clock is divided by 1000, so whole seconds are passed to the formatter.
		String currentTime = CommonUtils.formatDateTime(getContext(), java.lang.System.currentTimeMillis() / 1000);
		if (lastUpdatedText != null) {
			lastUpdatedText.setText(getContext().getString(R.string.updated_template, currentTime));
		}
	}

	/**
	 * 初始化下拉刷新动画信息
	 */
	private void initAnimations() {
		flipUpAnimation = new RotateAnimation(0, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(250);
		flipDownAnimation.setFillAfter(true);
		layoutInflater = LayoutInflater.from(getContext());
		initHeader();
	}

	/**
	 * 初始化头部视图
	 */
	private void initHeader() {
		headerView = layoutInflater.inflate(R.layout.header, this, false);
		headerArrow = (ImageView) headerView.findViewById(R.id.head_arrow);
		headerTipText = (TextView) headerView.findViewById(R.id.head_tips);
		lastUpdatedText = (TextView) headerView.findViewById(R.id.head_lastUpdatedTime);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.head_progress);

		// The header is measured up front because it is not laid out yet; a top margin of minus
		// its height hides it, e.g. 60 px tall gives topMargin -60.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, headerHeight);
		layoutParams.topMargin = -headerHeight;
		addView(headerView, layoutParams);
		updateLastUpdatedTime();
	}

	private void initFooter() {
		footerView = layoutInflater.inflate(R.layout.footer, this, false);
		footerArrow = (ImageView) footerView.findViewById(R.id.foot_arrow);
		footerTipText = (TextView) footerView.findViewById(R.id.foot_tips);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.foot_progress);

		measureView(footerView);
		// The footer is the last child, so it comes into view only once the header margin pushes
		// the content up past minus headerHeight.
		footerHeight = footerView.getMeasuredHeight() * 2;
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, footerHeight);
		addView(footerView, layoutParams);
	}

	/**
	 * 判断是否滚动到顶部或者底部
	 */
	private boolean shouldInterceptTouch(int dx, int dy) {
		// Nothing is claimed while either end is refreshing; pullUpBlocked refuses downward or
		// zero drags and pullDownBlocked refuses upward or zero ones, the same directions each
		// flag guards in onTouchEvent.
		if (headerState == STATE_FRESHING || footerState == STATE_FRESHING || dy >= 0 && pullUpBlocked || dy <= 0 && pullDownBlocked) {
			return false;
		}
		// dy is measured from the touch-down point, because lastY is not updated on moves here, so
		// a drag must travel 10 px and more vertically than horizontally before it is claimed.
		if (Math.abs(dy) < 10) {
			return false;
		}
		if (Math.abs(dx) > Math.abs(dy)) {
			return false;
		}
		if (adapterView != null) {
			if (dy > 0) {
				// An empty list counts as being at the top, so pulling down on it still refreshes.
				final View child = adapterView.getChildAt(0);
				if (child == null) {
					pullDirection = PULL_DOWN;
					return true;
				}
				if (adapterView.getFirstVisiblePosition() == 0 && child.getTop() == 0) {
					pullDirection = PULL_DOWN;
					return true;
				}
				// Allows up to 8 px between the first child's top and the list's top padding, e.g.
				// padding 10 and top 14 still count as the top.
				int top = child.getTop();
				int padding = adapterView.getPaddingTop();
				if ((adapterView.getFirstVisiblePosition() == 0 && Math.abs(top - padding) <= 8)) {
					pullDirection = PULL_DOWN;
					return true;
				}
			} else if (dy < 0) {
				final View child = adapterView.getChildAt(adapterView.getChildCount() - 1);
				if (child == null) {
					// 如果mList中没有数据，不拦截
					return false;
				}
				// An upward drag is claimed only when the adapter's last item is visible and its
				// bottom lies within this view's height.
				if (child.getBottom() <= getHeight() && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1) {
					pullDirection = PULL_UP;
					return true;
				}
			}
		}
		if (scrollView != null) {
			View child = scrollView.getChildAt(0);
			// For a ScrollView, the top means scrollY 0, and the bottom means the content height
			// fits within this view's height plus the scroll offset.
			if (dy > 0 && scrollView.getScrollY() == 0) {
				pullDirection = PULL_DOWN;
				return true;
			} else if (dy < 0 && child.getMeasuredHeight() <= getHeight() + scrollView.getScrollY()) {
				pullDirection = PULL_UP;
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取头部视图TopMargin
	 */
	private int getHeaderTopMargin() {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		return params.topMargin;
	}

	/**
	 * Raw screen coordinates are used so positions do not depend on where the children have moved;
	 * only ACTION_MOVE can return true, handing the rest of the gesture to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int y = (int) ev.getRawY();
		int x = (int) ev.getRawX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = y;
			touchStartX = x;
			// lastY is set here only on down, so the first move handled by onTouchEvent after
			// interception applies the whole distance dragged so far.
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			currentY = y;
			int dy = currentY - lastY;
			int dx = x - touchStartX;
			if (shouldInterceptTouch(dx, dy)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			currentY = y;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event2) {
		if (touchDisabled) {
			return true;
		}
		int y = (int) event2.getRawY();
		int x = (int) event2.getRawX();
		switch (event2.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = y;
			touchStartX = x;
			currentY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			currentY = y;
			if (scrollListener != null) {
				scrollListener.onScrolled(currentY - touchStartY);
			}
			int topMargin = getHeaderTopMargin();
			// pullDirection still holds the value set by the last interception; a margin of 0 or
			// more means the header is fully shown.
			if (pullDirection == PULL_DOWN) {
				if (topMargin >= 0) {
					// 开始刷新
					startHeaderRefresh(true);
				} else {
					// 还没有执行刷新，重新隐藏
					setHeaderTopMargin(-headerHeight);
				}
			} else if (pullDirection == PULL_UP) {
				// A footer refresh needs the margin at or below minus (headerHeight +
				// footerHeight), e.g. -140 for a 60 px header and an 80 px footer; otherwise the
				// margin returns to -headerHeight.
				if (Math.abs(topMargin) >= headerHeight + footerHeight) {
					startFooterRefresh(true);
				} else {
					setHeaderTopMargin(-headerHeight);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			currentY = y;
			int m = y - lastY;
			if (pullDirection == PULL_DOWN) {
				if (!pullUpBlocked) {
					updateHeaderPull(m);
				}
			} else if (pullDirection == PULL_UP) {
				if (!pullDownBlocked) {
					updateFooterPull(m);
				}
			}
			// 记录下此刻移动坐标
			lastY = y;
			break;
		}
		return super.onTouchEvent(event2);
	}

	/**
	 * 当ListView离顶部一段距离时，更新箭头和刷新标题
	 */
	private void updateHeaderPull(int m) {
		int topMargin = applyPullOffset(m);
		// The release hint and arrow flip happen once on reaching zero, guarded by headerState;
		// between -headerHeight and 0 the pull hint and animation are applied again on every move.
		if (topMargin >= 0 && headerState != STATE_RELEASE_TO_REFRESH) {
			// 手指释放可以刷新了
			headerTipText.setText(R.string.pull_to_refresh_release_label);
			lastUpdatedText.setVisibility(VISIBLE);
			headerArrow.clearAnimation();
			headerArrow.startAnimation(flipUpAnimation);
			headerState = STATE_RELEASE_TO_REFRESH;
		} else if (topMargin < 0 && topMargin > -headerHeight) {
			// 松开后不会刷新
			headerArrow.clearAnimation();
			headerArrow.startAnimation(flipUpAnimation);
			headerTipText.setText(R.string.pull_to_refresh_pull_label);
			headerState = STATE_PULL_REFRESH;
		}
	}

	/**
	 * @param m
	 * @return 最新位置
	 */
	private int applyPullOffset(int m) {
		// Moves the margin by 30% of the finger delta, rounding away from the old position, e.g.
		// margin -60 with m = 25 gives -52.5, and ceil gives -52.
		android.widget.LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		final float f = lp.topMargin + m * 0.3f;
		if (pullDirection == PULL_DOWN) {
			// Pulling down cannot take the margin below -headerHeight and pulling up cannot take
			// it above, so each direction stays on its own side of the resting position.
			if (f < 0 - headerHeight) {
				lp.topMargin = -headerHeight;
			} else {
				lp.topMargin = (int) (m < 0 ? Math.floor(f) : Math.ceil(f));
			}
		} else if (pullDirection == PULL_UP) {
			if (f > 0 - headerHeight) {
				lp.topMargin = -headerHeight;
			} else {
				lp.topMargin = (int) (m < 0 ? Math.floor(f) : Math.ceil(f));
			}
		}
		headerView.setLayoutParams(lp);
		invalidate();
		return lp.topMargin;
	}

	/**
	 * @param m
	 */
	private void updateFooterPull(int m) {
		int topMargin = applyPullOffset(m);
		// Works like updateHeaderPull but compares the margin's absolute value with headerHeight +
		// footerHeight.
		if (Math.abs(topMargin) >= headerHeight + footerHeight && footerState != STATE_RELEASE_TO_REFRESH) {
			// 手指释放可以刷新了
			footerTipText.setText(R.string.pull_to_refresh_release_label2);
			footerArrow.clearAnimation();
			footerArrow.startAnimation(flipUpAnimation);
			footerState = STATE_RELEASE_TO_REFRESH;
		} else if (Math.abs(topMargin) < headerHeight + footerHeight) {
			// 松开后不会刷新
			footerArrow.clearAnimation();
			footerArrow.startAnimation(flipUpAnimation);
			footerTipText.setText(R.string.pull_to_refresh_pull_label2);
			footerState = STATE_PULL_REFRESH;
		}
	}

	/**
	 * 设置刷新标题
	 */
	public void setLastUpdated(CharSequence lastUpdated) {
		// Null hides the time line; updateHeaderPull shows it again once the release point is
		// reached.
		if (lastUpdated != null) {
			lastUpdatedText.setVisibility(VISIBLE);
			lastUpdatedText.setText(lastUpdated);
		} else {
			lastUpdatedText.setVisibility(GONE);
		}
	}

	public void onFooterRefreshComplete() {
		// 隐藏标题栏
		setHeaderTopMargin(-headerHeight);
		footerArrow.setVisibility(View.VISIBLE);
		footerArrow.setImageResource(R.drawable.mm_fresher_list_icon_down);
		footerTipText.setText(R.string.pull_to_refresh_pull_label2);
		footerProgress.setVisibility(View.GONE);
		footerState = STATE_PULL_REFRESH;
	}

	public void onHeaderRefreshComplete() {
		// 隐藏标题栏
		setHeaderTopMargin(-headerHeight);
		headerArrow.setVisibility(View.VISIBLE);
		headerArrow.setImageResource(R.drawable.mm_fresher_list_icon_up);
		headerTipText.setText(R.string.pull_to_refresh_pull_label);
		headerProgress.setVisibility(View.GONE);
		updateLastUpdatedTime();
		headerState = STATE_PULL_REFRESH;
	}

	/**
	 * 启动Footer刷新
	 */
	public void startFooterRefresh(boolean notify) {
		// Pins the margin at exactly minus (headerHeight + footerHeight) so the footer stays in
		// view with its progress bar; with notify false, or no listener set, only the display
		// changes.
		footerState = STATE_FRESHING;
		setHeaderTopMargin(-(headerHeight + footerHeight));
		footerArrow.setVisibility(View.GONE);
		footerArrow.clearAnimation();
		footerArrow.setImageDrawable(null);
		footerProgress.setVisibility(View.VISIBLE);
		footerTipText.setText(R.string.pull_to_refresh_refreshing_label2);
		if (footerRefreshListener != null && notify) {
			footerRefreshListener.onFooterRefresh(this);
		}
	}

	/**
	 * 启动Header刷新
	 */
	public void startHeaderRefresh(boolean notify) {
		headerState = STATE_FRESHING;
		// A margin of 0 keeps the whole header visible while refreshing.
		setHeaderTopMargin(0);
		headerArrow.setVisibility(View.GONE);
		headerArrow.clearAnimation();
		headerArrow.setImageDrawable(null);
		headerProgress.setVisibility(View.VISIBLE);
		headerTipText.setText(R.string.pull_to_refresh_refreshing_label);
		if (headerRefreshListener != null && notify) {
			headerRefreshListener.onHeaderRefresh(this);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children are added, so the footer becomes the last child and the
		// content child can be searched for before it.
		initFooter();
		findScrollableChild();
	}

	/**
	 * 找到此viewGroup中的AdapterView和ScrollView，并注册touch监听器
	 */
	private void findScrollableChild() {
		int count = getChildCount();
		// Needs header, content and footer; the loop skips the footer, and if several children
		// match, the last of each kind is kept.
		if (count < 3) {
			throw new IllegalArgumentException("this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
		}
		for (int i = 0; i < count - 1; i++) {
			final View view = getChildAt(i);
			if (view instanceof AdapterView) {
				adapterView = (AdapterView) view;
			}
			if (view instanceof ScrollView) {
				scrollView = (ScrollView) view;
			}
		}
		if (adapterView == null && scrollView == null) {
			throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
		} else if (adapterView != null) {
			// An AdapterView takes priority over a ScrollView for the touch listener, and a
			// ListView also gets a scroll listener built with this view.
			adapterView.setOnTouchListener(touchListener);
			if (adapterView instanceof ListView) {
				((ListView) adapterView).setOnScrollListener(new PullScrollListener(this));
			}
		} else if (scrollView != null) {
			scrollView.setOnTouchListener(touchListener);
		}
	}

	public void setOnHeaderRefreshListener(HeaderRefreshListener headerRefreshListener) {
		this.headerRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(FooterRefreshListener footerRefreshListener) {
		this.footerRefreshListener = footerRefreshListener;
	}

	public void setOnScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * 测量视图，以便获取其高度
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width is measured against an unspecified zero-size parent; height is exact for a fixed
		// positive layout height, otherwise unspecified so the content sets it.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 设置顶部Header的topMargin
	 */
	private void setHeaderTopMargin(int topMargin) {
		final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		params.topMargin = topMargin;
		headerView.setLayoutParams(params);
		invalidate();
	}

	/**
	 * 判断当前scrollChildView的位置是否已经产生滚动，如果没有滚动，则返回false
	 */
	public boolean isContentScrolled() {
		// An AdapterView with no children reports not scrolled; for a ScrollView any nonzero
		// scrollY counts.
		if (adapterView != null) {
			final View child = adapterView.getChildAt(0);
			if (child != null) {
				return !(adapterView.getFirstVisiblePosition() == 0 && child.getTop() == 0);
			}
		} else if (scrollView != null) {
			return scrollView.getScrollY() != 0;
		}
		return false;
	}

	/**
	 * 暂时不可以向上拉
	 */
	public void blockPullDown() {
		pullDownBlocked = true;
		// Besides setting the flag, broadcasts an intent through the context so other components
		// can react.
		getContext().sendBroadcast(new Intent("com.garreno.ntc.pullUp"));
	}

	public void unblockPullDown() {
		pullDownBlocked = false;
		getContext().sendBroadcast(new Intent("com.garreno.ntc.pullDown"));
	}

	/**
	 * 暂时不可以向下拉
	 */
	public void blockPullUp() {
		// Stops shouldInterceptTouch from claiming downward drags, so the header can no longer be
		// pulled.
		pullUpBlocked = true;
	}
}
