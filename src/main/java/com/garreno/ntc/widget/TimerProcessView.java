/*
 * Is a RelativeLayout subclass that runs a private hook once it has been inflated from XML; the
 * hook is empty, so the class adds nothing beyond its three constructors.
 */
package com.garreno.ntc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TimerProcessView extends RelativeLayout{

	public TimerProcessView(Context context) {
		super(context);
	}

	public TimerProcessView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimerProcessView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		afterInflate();
	}

	private void afterInflate() {
	}
}
