/*
 * One-shot layout listener. After the next global layout it takes the view's measured size and
 * passes it, with the anchor and target views, to CommonUtils.animateViewToTarget.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

class ViewMeasureLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final View view;

	private final Activity activity;

	private final View anchorView;

	private final View targetView;

	ViewMeasureLayoutListener(View view, Activity activity, View anchorView,
			View targetView) {
		this.view = view;
		this.activity = activity;
		this.anchorView = anchorView;
		this.targetView = targetView;
	}

	@Override
	public void onGlobalLayout() {
		final View pv = this.view;
		// Removed first, so the animation starts only once, even though layout passes repeat.
		pv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// Read inside the layout callback, when the measured sizes are set. Before the first
		// layout they would be 0.
		int height = pv.getMeasuredHeight();
		int width = pv.getMeasuredWidth();
		CommonUtils.animateViewToTarget(this.activity, this.view, width, height,
				this.anchorView, this.targetView);
	}
}
