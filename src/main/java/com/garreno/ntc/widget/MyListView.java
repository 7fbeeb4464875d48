/*
 * A ListView that reports visibility changes of itself, its ancestors and its window to one
 * listener along with a caller-supplied data object, and forwards size changes to ListView only
 * while the old width or height is zero.
 */
package com.garreno.ntc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import unnamed.VisibilityListener;

public class MyListView extends ListView {
	private VisibilityListener visibleListener;
	private Object listenerData;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// After the first non-zero size, later resizes are not passed to ListView.
		if (((oldw == 0) || (oldh == 0))) {
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (this.visibleListener != null)
			this.visibleListener.OnVisibleChanged(visibility,
					this.listenerData);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (this.visibleListener != null)
			this.visibleListener.OnVisibleChanged(visibility,
					this.listenerData);
	}

	/**
	 * The data object is passed back unchanged with each visibility call.
	 */
	public void setOnVisibleChangedListener(VisibilityListener listener,
			Object data) {
		this.visibleListener = listener;
		this.listenerData = data;
	}
}
