package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Dialog and alert factories. An alert view is laid over the activity's content (the context must be
 * an Activity that has set its content view) and starts invisible; callers show it when their list
 * is empty.
 */
public class DialogUtil {

	public static ProgressDialog createProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		return dialog;
	}

	public static View createAlertView(Context context, String title, String text) {
		return createAlertView(context, 0, title, text);
	}

	public static View createAlertView(Context context, int imageResId, String title, String text) {
		View alert = View.inflate(context, R.layout.alert_view, null);
		((TextView) alert.findViewById(R.id.tv_alert_title)).setText(title);
		((TextView) alert.findViewById(R.id.alert_text)).setText(text);
		if (imageResId != 0) {
			((ImageView) alert.findViewById(R.id.alert_image)).setImageResource(imageResId);
		}
		alert.setVisibility(View.INVISIBLE);
		((Activity) context).addContentView(alert, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return alert;
	}

	public static View createEmptyAlert(Context context, String text, String title) {
		return createAlertView(context, 0, title, text);
	}
}
