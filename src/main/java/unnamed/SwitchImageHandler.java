/*
 * Handler that starts the switcher's switch animation when message 1001 arrives, on the thread
 * whose looper it was created with; other message codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.garreno.ntc.widget.RecycleImageSwitcher;

public class SwitchImageHandler extends Handler {

    final RecycleImageSwitcher switcher;

    public SwitchImageHandler(RecycleImageSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                RecycleImageSwitcher.startSwitchAnimation(switcher);
                break;
        }
    }

}
