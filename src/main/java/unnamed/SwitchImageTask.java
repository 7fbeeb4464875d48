/*
 * Timer task that sends message 1001, the code SwitchImageHandler matches, to the switcher's
 * handler, moving the switch onto the handler's thread.
 */
package unnamed;

import com.garreno.ntc.widget.RecycleImageSwitcher;

import java.util.TimerTask;

public class SwitchImageTask extends TimerTask {

    final RecycleImageSwitcher switcher;

    public SwitchImageTask(RecycleImageSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public void run() {
        RecycleImageSwitcher.getSwitchHandler(switcher).sendEmptyMessage(1001);
    }
}
