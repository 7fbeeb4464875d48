/*
 * Layout that drags its content child upward by making the child's top margin negative as the
 * finger moves, until the child is fully hidden, and drags it back down to margin 0.
 * resolveChildViews picks the content view and a PullToRefreshView from the children; if the
 * refresh view is found inside the content, the content is dropped and nothing here moves.
 * onInterceptTouchEvent takes the gesture only when canScrollContent allows the move. onTouchEvent
 * then applies each step and, on release, reports the total drag to every registered
 * ScrollChildCallback.
 */
package com.garreno.ntc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashSet;

import unnamed.ChildChangeListener;
import unnamed.HierarchyChangeListener;
import unnamed.ScrollChildCallback;
import unnamed.ScrollChildListener;
import unnamed.ScrollGestureListener;
import unnamed.ScrollListener;
import unnamed.ScrollTouchListener;

public class ScrollChildRelativeLayout extends RelativeLayout {
	private PullToRefreshView refreshView;
	private View contentView;
	/**
	 * The layout's own logic does not use this field; helper classes reach it through
	 * getScrollOffset and setScrollOffset.
	 */
	private int scrollOffset;
	/**
	 * A set, so a callback registered twice is called once; iteration order is unspecified.
	 */
	private HashSet<ScrollChildCallback> scrollListeners = new HashSet<ScrollChildCallback>();
	/**
	 * Raw screen y of the previous event, shared by intercept and touch handling, so the first
	 * step after interception continues from the last intercepted event.
	 */
	private int lastTouchY;
	/**
	 * Raw y at ACTION_DOWN; on release, top minus this value is reported as the whole drag.
	 */
	private int touchDownY;
	private GestureDetector gestureDetector;
    private OnTouchListener touchListener = new ScrollTouchListener(this);
    private GestureDetector.SimpleOnGestureListener gestureListener = new ScrollGestureListener(this);
    private ScrollListener scrollListener = new ScrollChildListener(this);
    
	public ScrollChildRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollChildRelativeLayout(Context context) {
		super(context);
	}

	
	public static int getScrollOffset(ScrollChildRelativeLayout object){
		return object.scrollOffset;
	}
	/**
	 * 递归查找第一个可见的下拉刷新视图
	 */
    private PullToRefreshView findRefreshView(ViewGroup par) {
        // Searches depth-first. A PullToRefreshView that is not visible is skipped without
        // searching inside it. Other ViewGroups are searched, and the first hit ends the search.
        if (par != null) {
            int size = par.getChildCount();
            for (int i = 0; i < size; i++) {
                View child = par.getChildAt(i);
                if (child instanceof PullToRefreshView) {
                    if (child.getVisibility() == View.VISIBLE)
                        return (PullToRefreshView)child;
                } else if (child instanceof ViewGroup) {
                    PullToRefreshView find = findRefreshView((ViewGroup)child);
                    if (find != null)
                        return find;
                }
            }
        }
        return null;
    }
    
    /**
     * 初始化布局，包括重置视图节点，给视图添加监听器等等
     */
    private void initLayout() {
    	// Runs from onFinishInflate, after the XML children exist.
    	gestureDetector = new GestureDetector(getContext(), gestureListener);
    	resetChildViews(this);
    	setOnHierarchyChangeListener(new HierarchyChangeListener(this));
        // When no refresh view was found, a listener is attached to changes among the content's
        // own children.
        if (refreshView == null && contentView != null && contentView instanceof ViewGroup) {
            ((ViewGroup)contentView).setOnHierarchyChangeListener(new ChildChangeListener(this));
        }
    }
    
    /**
     * 让内容区域滚动指定的偏移量
     * @param delta
     */
    private void scrollContent(int delta) {
    	if (contentView != null) {
    		moveContent(delta);
    	}
    }

    public static void setScrollOffset(ScrollChildRelativeLayout object, int scrollOffset){
    	object.scrollOffset = scrollOffset;
    }
    public static HashSet<ScrollChildCallback> getScrollListeners(ScrollChildRelativeLayout object){
    	return object.scrollListeners;
    }
    
    private void resolveChildViews() {
    	//首先拿到当前视图的子视图的总数
        int num = getChildCount();
        // With no children, contentView and refreshView keep their previous values.
        if (num>0) {
        //初始化内容视图为第一个视图
        contentView = getChildAt(0);
        refreshView = null;
        }
        // Covers three cases. If the first child is a PullToRefreshView, it becomes the refresh
        // view and there is no content. Otherwise the first such view among the later direct
        // children is used. Failing that, one nested inside the content is used and the content is
        // cleared.
        if (!(contentView instanceof PullToRefreshView)) {
        	for (int i=1; i<num; i++) {
        		View child = getChildAt(i);
        		if (child instanceof PullToRefreshView) {
        			refreshView = (PullToRefreshView)child;
        			break;
        		}
        	}
        } else {
        	refreshView = (PullToRefreshView)contentView;
        	contentView = null;
        }
        if (refreshView==null&&contentView != null && contentView instanceof ViewGroup) {
        	refreshView = findRefreshView((ViewGroup)contentView);
        	if (refreshView!=null)
        		contentView = null;
        }
        if (refreshView != null) {
        	// The scroll listener is registered only when a refresh view was found.
        	refreshView.setOnScrollListener(scrollListener);
        }
    }
    
    /**
     * 内容区域是否能滚动
     * 
     * @param delta
     * @return
     */
    private boolean canScrollContent(int delta) {
    	// While the refresh view reports its content scrolled, the layout leaves the gesture to
    	// it.
    	if ((refreshView != null && refreshView.isContentScrolled())) {
    		return false;
    	}
        if (contentView != null) {
        	RelativeLayout.LayoutParams contentParam = (RelativeLayout.LayoutParams)contentView.getLayoutParams();
            int height = contentView.getMeasuredHeight();
            // A positive delta is a downward drag, allowed while the content is partly hidden
            // (topMargin < 0). A negative delta is allowed while part of the content is still
            // shown. With height 300, margin -300 allows only downward drags and margin 0 only
            // upward ones; a delta of 0 is never intercepted.
            if (delta > 0) {
                return (contentParam.topMargin < 0);
            } else if (delta < 0) {
            	return (height+contentParam.topMargin) > 0 ;
            }
        }
        return false;
    }
    
    
    /**
     * 内容区域移动指定的间距
     * 
     * @param delta 移动间距
     */
    private int moveContent(int delta) {
    	int resultY = 0;
    	if (contentView != null) {
            int contentHeight = contentView.getMeasuredHeight();
            RelativeLayout.LayoutParams contentParam = (RelativeLayout.LayoutParams)contentView.getLayoutParams();
            float targetY = contentParam.topMargin + delta;
            // Clamps the margin to the range -contentHeight..0. With height 300 and margin -280, a
            // delta of -40 gives -320, which is clamped to -300.
            if (targetY+contentHeight <= 0) {
            	targetY = -contentHeight;
            } else if (targetY+contentHeight > contentHeight) {
            	// Reached when targetY > 0: with margin -20, a delta of 50 gives 30, which is
            	// clamped to 0. Each clamp at the top also calls onScrollSettle with the delta on
            	// every callback.
            	targetY = 0;
            	for (ScrollChildCallback callback : scrollListeners) {
					callback.onScrollSettle(delta);
				}
            }
            contentParam.topMargin = (int)targetY;
            contentView.setLayoutParams(contentParam);
            invalidate();
            resultY = contentParam.topMargin;
        }
        return resultY;
    }
    
    /**
     * 重新查找内容视图和下拉刷新视图
     */
   public static void resetChildViews(ScrollChildRelativeLayout object) {
    	object.resolveChildViews();
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	initLayout();
    }
    
    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
        // Uses raw screen y, so values stay comparable with those taken in onTouchEvent.
        int top = (int)ev.getRawY();
        switch(ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	touchDownY = top;
        	lastTouchY = top;
            break;
        case MotionEvent.ACTION_MOVE:
            	// Delta is the step since the previous event. lastTouchY is updated even when not
            	// intercepting, so a later interception does not apply earlier movement.
            	int delta = top - lastTouchY;
            	lastTouchY = top;
				if (canScrollContent(delta)) {
					intercept = true;
				}

            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        	break;
        }
        return intercept;
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	int top = (int)event.getRawY();
    	int delta = top - lastTouchY;
    	switch(event.getAction()) {
    	case MotionEvent.ACTION_DOWN:
        	touchDownY = top;
        	lastTouchY = top;
    		// Returning true on DOWN keeps the later events of the gesture coming to this method.
    		return true;
    	case MotionEvent.ACTION_MOVE:
    		// scrollContent discards the clamped margin that moveContent returns.
    		scrollContent(delta);
    		lastTouchY = top;
    		break;
    	case MotionEvent.ACTION_CANCEL:
    	case MotionEvent.ACTION_UP:
    		for (ScrollChildCallback callback : scrollListeners) {
    			// Each callback gets the total drag since DOWN, then a reset; e.g. down at 800 and
    			// up at 650 gives -150.
    			callback.onScrollDelta(top - touchDownY);
    			callback.onScrollReset();
			}
    		break;
    	}
    	// Created here for layouts built in code, where onFinishInflate, and so initLayout, never
    	// runs.
    	if (gestureDetector == null)
    		gestureDetector = new GestureDetector(getContext(), gestureListener);
    	gestureDetector.onTouchEvent(event);
    	return super.onTouchEvent(event);
	}
    /**
     * Sets both views directly, bypassing resolveChildViews, and registers the scroll listener
     * when the header is non-null.
     */
    public void setPullView(View content, PullToRefreshView header) {
    	contentView = content;
    	refreshView = header;
		if (refreshView != null) {
        	refreshView.setOnScrollListener(scrollListener);
        }
    }
}
