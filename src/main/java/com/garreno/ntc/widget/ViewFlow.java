package com.garreno.ntc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.Scroller;

import com.garreno.ntc.R;

import unnamed.AutoScrollHandler;
import unnamed.ViewFlowDataObserver;
import unnamed.ViewFlowLayoutListener;

/**
 * Horizontal pager over an Adapter. It holds the selected item's view plus up to sideBuffer views
 * on each side as children, each one screen wide, and shifts that window by one item after every
 * finished scroll. The side buffer also gives the number of circles the indicator draws, so an
 * endless adapter wrapped onto n items takes setmSideBuffer(n).
 */
public class ViewFlow extends ViewGroup {
	private Adapter adapter;
	private ViewFlowDataObserver dataObserver;
	private CircleFlowIndicator indicator;
	private Scroller scroller;
	private int sideBuffer = 2;
	private int currentAdapterIndex;
	/** Child index of the selected item's view. */
	private int currentBufferIndex;
	/** Child index of the screen scrolled to; equals currentBufferIndex once a scroll ends. */
	private int currentScreen;
	private int nextScreen = -1;
	private int initialSelection;
	private long timeSpan = 3000;
	private Handler autoScrollHandler;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private float lastMotionX;
	private boolean dragging;

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		sideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, sideBuffer);
		a.recycle();
		init();
	}

	private void init() {
		scroller = new Scroller(getContext());
		autoScrollHandler = new AutoScrollHandler(this);
		layoutListener = new ViewFlowLayoutListener(this);
	}

	/**
	 * Static accessors for the handler, data observer and layout listener.
	 */
	public static Handler getAutoScrollHandler(ViewFlow flow) {
		return flow.autoScrollHandler;
	}

	public static long getAutoScrollInterval(ViewFlow flow) {
		return flow.timeSpan;
	}

	public static int getCurrentScreen(ViewFlow flow) {
		return flow.currentScreen;
	}

	public static void scrollToScreen(ViewFlow flow, int screen) {
		flow.snapToScreen(screen);
	}

	public static int getCurrentBufferIndex(ViewFlow flow) {
		return flow.currentBufferIndex;
	}

	public static Adapter getFlowAdapter(ViewFlow flow) {
		return flow.adapter;
	}

	public static void setCurrentAdapterIndex(ViewFlow flow, int index) {
		flow.currentAdapterIndex = index;
	}

	public static void resetViews(ViewFlow flow) {
		flow.setSelection(flow.currentAdapterIndex);
	}

	public static ViewTreeObserver.OnGlobalLayoutListener getLayoutListener(ViewFlow flow) {
		return flow.layoutListener;
	}

	public static int getInitialSelection(ViewFlow flow) {
		return flow.initialSelection;
	}

	public void setmSideBuffer(int buffer) {
		sideBuffer = buffer;
	}

	public void setTimeSpan(long span) {
		timeSpan = span;
	}

	/**
	 * AutoScrollHandler advances one screen per message and sends the next one itself.
	 */
	public void startAutoFlow() {
		autoScrollHandler.removeMessages(0);
		autoScrollHandler.sendMessageDelayed(autoScrollHandler.obtainMessage(0), timeSpan);
	}

	public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
		indicator.onViewSelected(getChildAt(currentBufferIndex), currentAdapterIndex);
	}

	/**
	 * Shows initialPosition now and again after the next layout, when the width is known.
	 */
	public void setAdapter(Adapter newAdapter, int initialPosition) {
		if (adapter != null && dataObserver != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = newAdapter;
		initialSelection = initialPosition;
		if (adapter != null) {
			dataObserver = new ViewFlowDataObserver(this);
			adapter.registerDataSetObserver(dataObserver);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		setSelection(initialPosition);
	}

	/**
	 * Rebuilds the children around position, passing the old children to the adapter as
	 * convertViews, and scrolls to the selected one without animation.
	 */
	public void setSelection(int position) {
		nextScreen = -1;
		scroller.forceFinished(true);
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		position = Math.max(0, Math.min(position, adapter.getCount() - 1));
		int first = Math.max(0, position - sideBuffer);
		int last = Math.min(adapter.getCount() - 1, position + sideBuffer);
		for (int i = first; i <= last; i++) {
			addPage(adapter.getView(i, i - first < old.length ? old[i - first] : null, this), -1);
		}
		currentAdapterIndex = position;
		currentBufferIndex = position - first;
		currentScreen = currentBufferIndex;
		requestLayout();
		scrollTo(currentScreen * getWidth(), 0);
		notifySelected();
	}

	/** Number of items the indicator marks: the side buffer, or fewer for a shorter adapter. */
	int getPageCount() {
		return adapter == null ? 0 : Math.min(adapter.getCount(), sideBuffer);
	}

	private void addPage(View view, int index) {
		addViewInLayout(view, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
	}

	private void notifySelected() {
		if (indicator != null) {
			indicator.onViewSelected(getChildAt(currentBufferIndex), currentAdapterIndex);
		}
	}

	private void snapToScreen(int screen) {
		nextScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = nextScreen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (nextScreen != -1) {
			int delta = nextScreen - currentScreen;
			nextScreen = -1;
			for (; delta > 0; delta--) {
				shiftForward();
			}
			for (; delta < 0; delta++) {
				shiftBack();
			}
			currentScreen = currentBufferIndex;
			requestLayout();
			scrollTo(currentScreen * getWidth(), 0);
			notifySelected();
		}
	}

	/** Moves the selection one item on, dropping the first child once more than sideBuffer lie before it. */
	private void shiftForward() {
		currentAdapterIndex++;
		currentBufferIndex++;
		View recycled = null;
		if (currentBufferIndex > sideBuffer) {
			recycled = getChildAt(0);
			removeViewInLayout(recycled);
			currentBufferIndex--;
		}
		if (currentAdapterIndex + sideBuffer < adapter.getCount()) {
			addPage(adapter.getView(currentAdapterIndex + sideBuffer, recycled, this), -1);
		}
	}

	private void shiftBack() {
		currentAdapterIndex--;
		currentBufferIndex--;
		View recycled = null;
		if (getChildCount() - 1 - currentBufferIndex > sideBuffer) {
			recycled = getChildAt(getChildCount() - 1);
			removeViewInLayout(recycled);
		}
		if (currentAdapterIndex - sideBuffer >= 0) {
			addPage(adapter.getView(currentAdapterIndex - sideBuffer, recycled, this), 0);
			currentBufferIndex++;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		if (indicator != null) {
			indicator.setBounds(w, b - t, w, b - t);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (indicator != null) {
			indicator.invalidate();
		}
	}

	/**
	 * Takes over a horizontal drag from the children, so they still get plain clicks.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastMotionX = ev.getX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - lastMotionX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			dragging = true;
		}
		return dragging;
	}

	/**
	 * Follows the finger, then settles on the screen that covers most of the view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastMotionX - ev.getX()), 0);
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (getWidth() > 0) {
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			break;
		}
		return true;
	}
}
