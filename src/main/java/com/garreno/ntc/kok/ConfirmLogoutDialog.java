/*
 * Asks the user to confirm logging out, using an alert that the constructor builds and shows at
 * once, with button labels taken from string resources. Confirming runs the logout and then calls
 * back into SettingActivity to cancel upload notifications and refresh the login/logout label.
 * Cancelling only closes the alert. The SettingActivity passed in must already have its views
 * initialised, because those callbacks touch its widgets.
 */
package com.garreno.ntc.kok;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * SetttingActivity中的登出Dialog
 */
class ConfirmLogoutDialog extends Dialog {

    final SettingActivity activity;

    @SuppressWarnings("deprecation")
    public ConfirmLogoutDialog(final SettingActivity SettingActivity, Context context, String title, String message) {
        super(context);

        activity = SettingActivity;

        AlertDialog.Builder alert = new AlertDialog.Builder(SettingActivity);

        alert.setMessage(message);

        alert.setIcon(android.R.drawable.ic_dialog_info);

        alert.setTitle(title);

        // The logout runs first, so that updataOAuthBtn, called last, builds the label from
        // LoginActivity.isLogin as it stands after logout returns.
        alert.setPositiveButton(SettingActivity.getText(R.string.confirm_logout_positive), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginActivity.logout(SettingActivity);
                SettingActivity.cancelUploadNotifications();
                SettingActivity.updataOAuthBtn();

            }
        });

        alert.setNegativeButton(SettingActivity.getText(R.string.confirm_logout_negative), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.create().show();
    }
}
