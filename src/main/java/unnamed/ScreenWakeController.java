/*
 * Ties playback to the activity window and the screen state. play sets FLAG_KEEP_SCREEN_ON and
 * calls onPlay, while stop and the screen-off pause clear the flag before calling the callback.
 * The constructor registers a ScreenReceiver on the activity, and destroy has to be called to stop
 * playback and unregister it. The state field records how playback last ended on a lock.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

public class ScreenWakeController {
	
    PlaybackCallback callback;
    private Activity activity;
    private BroadcastReceiver screenReceiver;
    
    /**
     * -1 at first, 0 after start, 1 after pauseOnLock and 2 after stopOnLock. resume plays only
     * when it is -1 or 0.
     */
    private int state = -1;
    
    public ScreenWakeController(Activity activity, PlaybackCallback callback) {
        this.activity = activity;
        this.callback = callback;
        registerScreenReceiver();
    }
    
    private void registerScreenReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiver = new ScreenReceiver(this);
        activity.registerReceiver(screenReceiver, filter);

    }

    /**
     * Set by ScreenReceiver on a screen-off pause and cleared by onUserPresent, which then starts
     * play again.
     */
    boolean pausedByScreen = false;
    

	final void pauseOnScreenOff() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (callback != null) {
			callback.onPause();
		}
	}

	public void stop() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (callback != null) {
			callback.onStop();
		}
	}

    public void resume() {
        if (state != 1 && state != 2) {
            play();
        }
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public void onUserPresent() {
        if (pausedByScreen) {
            pausedByScreen = false;
            play();
        }
    }

    /**
     * Unlike pauseOnScreenOff, this leaves FLAG_KEEP_SCREEN_ON set.
     */
    public void pause() {
        if (callback != null) {
            callback.onPause();
        }
    }

    /**
     * screenReceiver is nulled after unregistering, so a second call skips unregisterReceiver.
     */
    public void destroy() {
        stop();

        if (screenReceiver != null) {
            activity.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    public void pauseOnLock() {
        state = 1;
        pauseOnScreenOff();
    }

    public void stopOnLock() {
        state = 2;
        stop();
    }

    public void start() {
        state = 0;
        play();
    }

    public void play() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DebugLog.clear();
        if (callback != null) {
            DebugLog.clear();
            callback.onPlay();
        }
    }
}
