/*
 * Decides whether network use may go ahead when Wi-Fi is down: an Activity context gets a blocking
 * yes/no dialog once, and other contexts get a toast. Both checkNetwork overloads and the
 * broadcast receiver lead into the synchronized checkNetworkImpl. That method shares the flags
 * mIsPromptedNotWifi, mContinueUse and mWifiConnected. The constructor calls init, which clears
 * the prompt flag and records the current Wi-Fi state. registerConnectionReceiver makes every
 * connectivity broadcast re-run the check; unregisterConnectionReceiver removes the receiver it
 * stored.
 */
package com.garreno.ntc.kok.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Toast;

import com.garreno.ntc.kok.R;

public class WifiStateObserver {

    /**
     * Return codes of the check methods: 0 lets the caller use the network, 1 tells it not to.
     */
    public static final int NETSTATE_AVILABLE = 0;
    public static final int NETSTATE_UNAVILABLE = 1;

    private ConnectionChangeReceiver mConnectionReceiver;

    //标记是否已提示过非wifi下联网
    private boolean mIsPromptedNotWifi = false;
    /**
     * Holds the user's dialog answer; it is set to true before the dialog opens, and the cancel
     * listener leaves it unchanged, so a dialog dismissed by back press yields NETSTATE_AVILABLE.
     */
    boolean mContinueUse = false;
    
    /**
     * Wi-Fi state seen at the last check, so the toast appears only on the first non-Activity
     * check after Wi-Fi was last seen connected.
     */
    private boolean mWifiConnected = false;
    
    private Context mContext;

    public WifiStateObserver(Context context) {
        this.mContext = context;
        init();
    }

    /**
     * Once the prompt flag is set, every call returns available without querying connectivity;
     * otherwise connected Wi-Fi means available. Without Wi-Fi and without an Activity, e.g. a
     * broadcast right after Wi-Fi drops, the first call shows the toast and returns 1, and later
     * calls return 0.
     */
    private synchronized int checkNetworkImpl(final Context context) {
        if (mIsPromptedNotWifi) {

            return NETSTATE_AVILABLE;

        } else if (((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {

            mWifiConnected = true;

            // 如果当前是wifi状态，返回0
            return NETSTATE_AVILABLE;

        } else {
            // A null context fails instanceof and takes the toast branch; setting the prompt flag
            // here means the user is asked at most once until init runs again.
            if (context != null && context instanceof Activity) {

                mWifiConnected = false;

                mIsPromptedNotWifi = true;

                mContinueUse = true;

                // A dedicated looper thread shows the dialog while the caller blocks below; the
                // thread object is also the monitor that both buttons and the cancel listener
                // notify.
                final HandlerThread thread = new HandlerThread("id" + this);
                thread.start();
                new Handler(thread.getLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.no_wifi_warning);
                        builder.setTitle(R.string.no_wifi_title);
                        builder.setPositiveButton(R.string.continue_use, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mContinueUse = true;
                                synchronized (thread) {
                                    thread.notify();
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.cancel_use, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mContinueUse = false;
                                synchronized (thread) {
                                    thread.notify();
                                }
                            }
                        });
                        AlertDialog dlg = builder.create();
                        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            public void onCancel(DialogInterface dialog) {
                                synchronized (thread) {
                                    thread.notify();
                                }
                            }
                        });
                        dlg.show();
                    }
                });

                // Blocks the caller until a listener notifies; an interrupt ends the wait early
                // and the current mContinueUse decides the result.
                synchronized (thread) {
                    try {
                        thread.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Ends this prompt's looper thread once an answer has arrived.
                thread.quit();

                return mContinueUse ? NETSTATE_AVILABLE : NETSTATE_UNAVILABLE;

            } else {
                if (mWifiConnected) {

                    mWifiConnected = false;

                    // Uses the stored context, because the argument may be null in this branch.
                    Toast.makeText(mContext, R.string.no_wifi_toast, Toast.LENGTH_SHORT).show();
                    return NETSTATE_UNAVILABLE;
                } else {
                    return NETSTATE_AVILABLE;
                }
            }
        }

    }

    /**
     * Checks the prompt flag before entering the synchronized method; with the constructor's
     * context, a dialog appears only if that context is an Activity.
     */
    public int checkNetwork() {
        return mIsPromptedNotWifi ? NETSTATE_AVILABLE : checkNetworkImpl(mContext);
    }

    public int checkNetwork(Context context) {
        return mIsPromptedNotWifi ? NETSTATE_AVILABLE : checkNetworkImpl(context);
    }
    
    /**
     * Clearing the flag lets the next non-Wi-Fi check from an Activity ask again.
     */
    public void init() {
        mIsPromptedNotWifi = false;

        if (((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            mWifiConnected = true;
        } else {
            mWifiConnected = false;
        }
    }

    /**
     * Builds a new receiver on each call and ignores IllegalArgumentException from registration.
     */
    public void registerConnectionReceiver() {
        try {
            IntentFilter filter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            this.mConnectionReceiver = new ConnectionChangeReceiver(this);
            mContext.registerReceiver(this.mConnectionReceiver, filter);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Removes whichever receiver the latest register call stored and ignores
     * IllegalArgumentException.
     */
    public void unregisterConnectionReceiver() {
        try {
            mContext.unregisterReceiver(this.mConnectionReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Re-runs checkNetwork with the delivering context on each connectivity broadcast and discards
     * the result.
     */
    class ConnectionChangeReceiver extends BroadcastReceiver {

        final WifiStateObserver observer;

        ConnectionChangeReceiver(WifiStateObserver observer) {
            this.observer = observer;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            observer.checkNetwork(context);
        }

    }
}
