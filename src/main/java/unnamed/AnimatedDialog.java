/*
 * Shows a given view as dialog content with a fade animation and closes the dialog when that
 * animation ends. Both show methods set the content, start the animation on the view and then show
 * the dialog. They share one listener, so whether entering or leaving, the dialog stays up only as
 * long as the animation runs.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimatedDialog extends Dialog{
	
	public AnimatedDialog(Context context,View view) {
		super(context,R.style.AnimatedDialogTheme);
		this.context = context;
		contentView = view;
	}
	
	public void showWithEnterAnimation(){
		this.setContentView(contentView);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_up_fade);
		animation.setAnimationListener(animationListener);
		contentView.startAnimation(animation);
		// Any exception from show is printed and swallowed, so the caller never learns that the
		// dialog did not appear.
		try {
			super.show();
		} catch (java.lang.Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showWithExitAnimation(){
		this.setContentView(contentView);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.retraction_fade);
		animation.setAnimationListener(animationListener);
		contentView.startAnimation(animation);
		try {
			super.show();
		} catch (java.lang.Exception e) {
			e.printStackTrace();
		}
	}
	
	// dismisses the dialog once the animation has ended
	private Animation.AnimationListener animationListener = new DismissAnimationListener(this);
	
	private Context context;
	private View contentView;
}
