/*
 * Screen broadcast receiver for ScreenWakeController. On screen off, if the callback reports
 * playing, it marks the pause as caused by the screen and pauses. Screen-on only logs and
 * user-present does nothing, so pausedByScreen stays set until onUserPresent is called.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenReceiver extends BroadcastReceiver {
    final ScreenWakeController owner;

    ScreenReceiver(ScreenWakeController wakeCnt) {
        owner = wakeCnt;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            DebugLog.info("screen is on...");
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            DebugLog.info("screen is off...");
            if (owner.callback != null && owner.callback.isPlaying()) 
            {
                owner.pausedByScreen = true;
                owner.pauseOnScreenOff();
                DebugLog.clear();
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
        }
    }
}
