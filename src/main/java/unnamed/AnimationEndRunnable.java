package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.garreno.ntc.kok.KOKApplication;

/**
 * Second half of CommonUtils.animateViewToTarget: from where the first animation left the view
 * (grown to full size at a quarter of the screen from the top), it flies to the source view and
 * shrinks away, then is hidden. Coordinates follow the first animation's: the x offset puts a
 * view of width `width` centred on a point, the y offset is relative to a view of height
 * `viewHeight` standing at the bottom of the screen.
 */
class AnimationEndRunnable implements Runnable {
	final AnimationEndListener listener;

	private final View view;

	private final int width;

	private final int[] sourceLocation;

	private final int sourceWidth;

	private final int viewHeight;

	private final int sourceHeight;

	AnimationEndRunnable(AnimationEndListener listener, View view, int width, int[] sourceLocation,
			int sourceWidth, int viewHeight, int sourceHeight) {
		this.listener = listener;
		this.view = view;
		this.width = width;
		this.sourceLocation = sourceLocation;
		this.sourceWidth = sourceWidth;
		this.viewHeight = viewHeight;
		this.sourceHeight = sourceHeight;
	}

	@Override
	public void run() {
		float fromX = KOKApplication.ScreenWidth / 2 - width / 2;
		float fromY = viewHeight - KOKApplication.ScreenHeight * 3 / 4;
		// The centre of the source view, in the same frame.
		float toX = sourceLocation[0] + sourceWidth / 2 - width / 2;
		float toY = sourceLocation[1] + sourceHeight / 2 + viewHeight - KOKApplication.ScreenHeight;

		Animation scaleAnim = new ScaleAnimation(1, 0, 1, 0);
		scaleAnim.setDuration(1000);
		Animation transAnim = new TranslateAnimation(fromX, toX, fromY, toY);
		transAnim.setDuration(1000);

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(scaleAnim);
		animationSet.addAnimation(transAnim);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(animationSet);
	}
}
