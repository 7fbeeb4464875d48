/*
 * Shows a text hint as a floating panel added straight to the window manager. makeText builds it,
 * showForDuration posts the show to a handler and schedules the hide on a one-shot Timer, and show
 * and hide share shownView under the object's lock.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WindowToast {

    final Context context;
    final WindowManager windowManager;
    /**
     * Reused on every show, which overwrites its gravity, offsets and margins each time.
     */
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    /**
     * Created without a looper argument, so it posts to the thread that built the toast, which
     * must have a looper.
     */
    private final Handler handler = new Handler();
    private final Runnable showRunnable = new ShowWindowRunnable(this);
    private final Runnable hideRunnable = new HideWindowRunnable(this);
    /**
     * The view currently added to the window manager, or null when nothing is shown.
     */
    View shownView;
    View contentView;
    /**
     * The default is 0x51, which sets neither weight in show: 0x51 & 7 is 1 and 0x51 & 0x70 is
     * 0x50.
     */
    int gravity = Gravity.BOTTOM | Gravity.CENTER;
    int xOffset;
    int yOffset;
    float horizontalMargin;
    float verticalMargin;

    public WindowToast(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService("window");
        // Only the vertical offset is set here; the horizontal one stays 0.
        yOffset = context.getResources().getDimensionPixelSize(R.dimen.toast_y_offset);
        layoutParams.height = -2;
        layoutParams.width = -2;
        layoutParams.flags = 24;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = R.style.Animation_Toast;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.setTitle("ScreenHint");
    }

    public static WindowToast makeText(Context context, int resId) {
        return makeText(context, context.getResources().getText(resId));
    }

    public static WindowToast makeText(Context context, CharSequence text) {
        WindowToast toast = new WindowToast(context);
        // Inflated without a parent; the toast is returned unshown.
        View v = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.screen_hint_layout, null);
        ((TextView) v.findViewById(R.id.screen_hint_message)).setText(text);
        toast.contentView = v;
        return toast;
    }

    private void scheduleShow() {
        if (this.contentView == null)
            throw new RuntimeException("setView must have been called");
        else
            this.handler.post(this.showRunnable);
    }

    public static void showText(Context context, String text) {
        // A null context shows nothing; for an Activity the toast is built on its UI thread,
        // otherwise on the calling thread.
        if (context != null) {
            if (context instanceof Activity)
                ((Activity) context).runOnUiThread(new WindowToastRunnable(context, text));
            else
                makeText(context, text).showForDuration(1600L);
        }
    }

    final synchronized void show() {
        // Showing the same content again does nothing.
        if (this.shownView != this.contentView) {
            hide();
            this.shownView = this.contentView;
            int gravity = this.gravity;
            this.layoutParams.gravity = gravity;
            if ((gravity & 7) == 7)
                this.layoutParams.horizontalWeight = 1.0F;
            if ((gravity & 0x70) == 112)
                this.layoutParams.verticalWeight = 1.0F;
            this.layoutParams.x = xOffset;
            this.layoutParams.y = yOffset;
            this.layoutParams.verticalMargin = verticalMargin;
            this.layoutParams.horizontalMargin = horizontalMargin;
            try {
                // Detaching first keeps the view from being added twice; exceptions from either
                // call are dropped.
                if (this.shownView.getParent() != null)
                    this.windowManager.removeView(this.shownView);
                this.windowManager.addView(this.shownView, this.layoutParams);
            } catch (Exception e) {
            }
        }
    }

    final synchronized void hide() {
        if (this.context != null && this.shownView != null) {
            if (this.context instanceof Activity)
                ((Activity) this.context).runOnUiThread(new RemoveViewRunnable(this));
            else {
                if (this.shownView.getParent() != null)
                    this.windowManager.removeView(this.shownView);
                this.shownView = null;
            }
        }
    }

    public void showForDuration(long duration) {
        // Throws before any Timer starts when contentView is null.
        scheduleShow();
        final HideWindowTask task = new HideWindowTask(this);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // Cancelling in finally ends the Timer's thread even if hiding throws, so each
                    // call's Timer serves one run.
                    timer.cancel();
                }
            }
        }, duration);
    }
}
