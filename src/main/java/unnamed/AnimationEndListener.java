/*
 * Relays the end of an animation to the UI thread. When an animation ends, a new
 * AnimationEndRunnable is built from the view, position, offsets and three integer values that
 * were captured at construction. Start and repeat events do nothing.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {

	private final Activity activity;

	/**
	 * Held by reference, so changes made to this array after construction are seen by the
	 * runnable.
	 */
	private final int[] offsets;

	private final View view;

	private final int position;

	private final int leftValue;

	private final int topValue;

	private final int sizeValue;

	AnimationEndListener(Activity activity, View view, int position,
			int[] offsets, int leftValue, int topValue, int sizeValue) {
		this.activity = activity;
		this.view = view;
		this.position = position;
		this.offsets = offsets;
		this.leftValue = leftValue;
		this.topValue = topValue;
		this.sizeValue = sizeValue;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Animation callbacks are not promised to arrive on the UI thread, so the work is posted
		// there. A new runnable is created for each end event.
		this.activity.runOnUiThread(new AnimationEndRunnable(this, view, position, offsets,
				leftValue, topValue, sizeValue));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
