/*
 * Wraps another Runnable together with an image view; running it simply runs the wrapped action on
 * whatever thread calls run.
 */
package unnamed;

import com.garreno.ntc.widget.RecyclableImageView;

public class ChainedRunnable implements Runnable {

    final RecyclableImageView imageView;
    /**
     * Must be non-null, since run calls it without a check.
     */
    private final Runnable action;

    public ChainedRunnable(RecyclableImageView imageView, Runnable nextAction) {
        this.imageView = imageView;
        action = nextAction;
    }

    @Override
    public void run() {
        action.run();
    }

}
