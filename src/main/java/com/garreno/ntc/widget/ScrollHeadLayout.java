/*
 * Layout that slides its first child, the head, upward by giving it a negative top margin while
 * the finger drags, at 0.3 of the finger's movement, and back down to 0. The first
 * PullToRefreshView among the later children decides whether the gesture is taken: while its
 * content is scrolled, the head stays put. findViews runs in onFinishInflate, and canScrollHead
 * needs both the head and the refresh view to have been found.
 */
package com.garreno.ntc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ScrollHeadLayout extends RelativeLayout {
	private PullToRefreshView refreshView;
	private View headView;
	/**
	 * Raw y of the last handled point: set on DOWN, then advanced after each move in onTouchEvent.
	 */
	private int downY;
	public ScrollHeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollHeadLayout(Context context) {
		super(context);
	}
	private void findViews() {
        int size = getChildCount();
        if (size>0) {
        	headView = getChildAt(0);
        }
        // Checks only the direct children after the head; the first match wins.
        for (int i=1; i<size; i++) {
    		View child = getChildAt(i);
    		if (child instanceof PullToRefreshView) {
    			refreshView = (PullToRefreshView)child;
    			break;
    		}
    	}
    }
    
    private void scrollHead(int delta) {
    	if (headView != null) {
    		moveHead(delta);
    	}
    }
    
    private boolean canScrollHead(int delta) {
    	if (refreshView.isContentScrolled()) {
    		return false;
    	}
    	RelativeLayout.LayoutParams contentParam = (RelativeLayout.LayoutParams)headView.getLayoutParams();
        int height = headView.getMeasuredHeight();
        // Downward drags are allowed while the margin is below 0, and upward drags while height +
        // margin is above 0.
        if (delta > 0) {
            return (contentParam.topMargin < 0);
        } else if (delta < 0) {
        	return (height+contentParam.topMargin) > 0 ;
        }
        return false;
    }
    
    private int moveHead(int delta) {
    	RelativeLayout.LayoutParams contentParam = (RelativeLayout.LayoutParams)headView.getLayoutParams();
        // Here delta is the distance from the last event, so each move adds 0.3 of that step.
        // For example, moves at 10 and then 20 px add 3 and then 3.
        float targetY = contentParam.topMargin + delta * 0.3f;
        int contentHeight = headView.getMeasuredHeight();
        if (targetY+contentHeight <= 0) {
        	targetY = -contentHeight;
        } else if (targetY+contentHeight > contentHeight) {
        	targetY = 0;
        }
        // Rounding away from the old margin stops tiny steps from truncating to no movement. From
        // margin 0, a delta of -2 gives -0.6, which floors to -1; from -10, a delta of 2 gives
        // -9.4, which ceils to -9.
        contentParam.topMargin = (int) (delta < 0 ? Math.floor(targetY) : Math.ceil(targetY));
        headView.setLayoutParams(contentParam);
        invalidate();
        return contentParam.topMargin;
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	findViews();
    }
    
    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
        int top = (int)ev.getRawY();
        switch(ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	downY = top;
            break;
        case MotionEvent.ACTION_MOVE:
        	// Delta here is measured from DOWN, because downY is not updated during interception.
        	intercept = canScrollHead(top - downY);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        	break;
        }
        return intercept;
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean ret = true;
    	switch(event.getAction()) {
    	// DOWN keeps ret true, so the later events of the gesture arrive here.
    	case MotionEvent.ACTION_DOWN:
    		break;
    	case MotionEvent.ACTION_MOVE:
    		int moveY = (int)event.getRawY();
    		// The first move handled here applies the whole distance since DOWN; later moves apply
    		// the step since the previous move.
    		scrollHead(moveY - downY);
    		downY = moveY;
    	// MOVE has no break, so it also runs the default branch and returns the result of
    	// super.onTouchEvent.
    	case MotionEvent.ACTION_CANCEL:
    	case MotionEvent.ACTION_UP:
    	default:
    		ret = super.onTouchEvent(event);
    		break;
    	}
		return ret;
	}
}
