/*
 * Asks the user to confirm clearing the cache, using an alert that the constructor builds and
 * shows at once, so callers only need to write `new`. The positive button closes the alert and
 * starts a GetSingerTask bound to the settings activity. The negative button only closes it. The
 * window the user sees is the one the builder creates.
 */
package com.garreno.ntc.kok;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 清除缓存ConfirmDialog
 */
class ConfirmDialog extends Dialog {
    /**
     * Kept so the anonymous positive-button listener can pass the activity to GetSingerTask.
     */
    final SettingActivity activity;

    @SuppressWarnings("deprecation")
    public ConfirmDialog(final SettingActivity SettingActivity, Context context, String title,
            String message) {
        super(context);

        activity = SettingActivity;

        AlertDialog.Builder alert = new AlertDialog.Builder(SettingActivity);

        alert.setMessage(message);
        alert.setIcon(android.R.drawable.ic_dialog_info);
        alert.setTitle(title);

        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The empty-string argument reaches doInBackground, which ignores its params.
                new GetSingerTask(activity).execute("");
            }
        });

        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.create().show();
    }
}
