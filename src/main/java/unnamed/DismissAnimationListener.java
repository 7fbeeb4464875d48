/*
 * Closes the AnimatedDialog it holds once an animation ends; start and repeat events are ignored.
 */
package unnamed;

import android.view.animation.Animation;

class DismissAnimationListener implements Animation.AnimationListener
{

	public void onAnimationEnd(Animation animation)
	{
		dialog.dismiss();
	}

	public void onAnimationRepeat(Animation animation)
	{
	}

	public void onAnimationStart(Animation animation)
	{
	}

	DismissAnimationListener(AnimatedDialog dialog)
	{
		
		this.dialog = dialog;
	}

	final AnimatedDialog dialog;
}
