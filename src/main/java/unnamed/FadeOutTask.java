/*
 * Counts about once per millisecond on a background thread until the counter equals the
 * indicator's fade-out time. Then, on the UI thread, it loads the platform fade-out animation,
 * attaches the indicator's hide listener and starts the animation. Calling resetCounter while the
 * task runs restarts the wait, so each reset postpones the fade.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.animation.AnimationUtils;

import com.garreno.ntc.widget.CircleFlowIndicator;

/**
 * Waits in the background until the counter reaches CircleFlowIndicator.getFadeOutTime, then fades
 * out the indicator.
 */
public class FadeOutTask extends AsyncTask<Void, Void, Void> {
	final CircleFlowIndicator indicator;
	private int counter = 0;
	private volatile boolean running = true;

	private FadeOutTask(CircleFlowIndicator indicator) {
		this.indicator = indicator;
	}

	public FadeOutTask(CircleFlowIndicator indicator, FadeOutTask unused) {
		this(indicator);
	}

	public static boolean isRunning(FadeOutTask task) {
		return task.running;
	}

	protected Void runTimer(Void... params) {
		while (this.running) {
			try {
				Thread.sleep(1L);
				// Shares the instance lock with resetCounter, so a reset cannot land between the
				// increment and the equality test.
				synchronized (this) {
					++this.counter;
					if (this.counter == CircleFlowIndicator.getFadeOutTime(this.indicator)) {
						this.running = false;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public synchronized void resetCounter() {
		this.counter = 0;
	}

	protected void playFadeOut(Void result) {
		CircleFlowIndicator.setFadeAnimation(this.indicator, AnimationUtils.loadAnimation(this.indicator.getContext(), android.R.anim.fade_out));
		CircleFlowIndicator.getFadeAnimation(this.indicator).setAnimationListener(this.indicator.hideOnFadeEnd);
		this.indicator.startAnimation(CircleFlowIndicator.getFadeAnimation(this.indicator));
	}

	@Override
    protected Void doInBackground(Void... params) {
		return runTimer(params);
    }

    @Override
    protected void onPostExecute(Void result) {
		playFadeOut(result);
    }
}
