/*
 * Base for the hooks an HTTP request calls on its caller. onFailed shows a no-network toast, but
 * only for a socket timeout, and onProgress and onRetry answer true. onStart decides whether the
 * request goes ahead: with no connected network it shows a toast and throws. When a
 * redirect-following request starts while the user is signed out and the context is an Activity,
 * it blocks on a login prompt, waits for the screen to come back, and goes on only if the login
 * worked, with the fresh token put into the URL.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.LoginActivity;

import java.net.SocketTimeoutException;
import java.util.List;

public abstract class RequestCallback {

    protected Context context;

    public RequestCallback(Context context) {
        this.context = context;
    }

    private static final String TAG = "HTTPCallback";

    public abstract void onResponse(HttpRequest request);

    public void onFailed(HttpRequest request, final Exception ex) {
        if (null != ex && ex instanceof SocketTimeoutException) {
            final String text = context.getText(R.string.alert_nonetwork).toString();
            WindowToast.showText(context, text);
        }
    }

    public boolean onProgress(HttpRequest request, int proSize) {
        return true;
    }

    public boolean onRetry(HttpRequest request, Exception ex) {
        return true;
    }

    public boolean onStart(HttpRequest request) {

        boolean ifFollowRedirects = true;
        int type = NetworkUtils.getNetworkType(context);

        // NetworkUtils.getNetworkType gives 1 when no network is connected, so the request is
        // stopped by an exception rather than by returning false.
        if (1 == type) {
            String toastText = context.getText(R.string.kok_net3g).toString();

            WindowToast.showText(context, toastText);
            throw new RuntimeException(toastText);
        }

        if (request == null) {
            return false;
        } else {
            final boolean notify = request.isFollowRedirects() && !LoginActivity.isLogin
                    && this.context instanceof Activity;

            if (notify) {
                try {
                    HandlerThread thread = new HandlerThread("id" + this);
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    // The prompt runs on its own looper; this thread then waits on the thread
                    // object's monitor until something notifies it.
                    handler.post(new LoginPromptRunnable(this, thread));

                    synchronized (thread) {
                        thread.wait();
                    }
                    thread.quit();

                    // Once the prompt has been shown, the request is not followed unless a login
                    // is confirmed below.
                    ifFollowRedirects = false;
                    if (mEnterLoginActivity) {
                        // 延时2秒
                        Thread.sleep(2000);
                        Activity activity = (Activity) context;
                        // Goes up to the outermost parent, because that is the class the running
                        // task reports as its top activity.
                        while (activity.getParent() != null) {
                            activity = activity.getParent();
                        }
                        ActivityManager manager = (ActivityManager) context
                                .getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningTaskInfo> taskinfo = manager.getRunningTasks(1);
                        ComponentName topActivity = taskinfo.get(0).topActivity;
                        // 等待原activity回到前台
                        while (!(activity.getClass().getName().equals(topActivity.getClassName()))) {
                            taskinfo = manager.getRunningTasks(1);
                            topActivity = taskinfo.get(0).topActivity;
                            Thread.sleep(50);
                        }
                        ifFollowRedirects = LoginActivity.isLogin;
                        // 修改url内的token
                        if (ifFollowRedirects) {
                            String newToken = KOKApplication.preference
                                    .getString("access_token");
                            // For example, "a=1&token=old&b=2" becomes "a=1&token=NEW&b=2". A
                            // token right after "?" has no "&" before it, so it is left unchanged.
                            request.setUrl(request.getUrl().replaceAll("&token=[^&]*",
                                    "&token=" + newToken));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure here, such as an interrupted sleep, stops the request.
                    ifFollowRedirects = false;
                }
            }

        }

        return ifFollowRedirects;

    }

    public void onStop(HttpRequest request) {

    }

    /**
     * Checked after the prompt's wait ends. While it is false, onStart returns false without
     * waiting for a login.
     */
    boolean mEnterLoginActivity = false;
    public boolean canceled = false;

}
