/*
 * Dismisses the dialog and brings MainActivity to the front with page index 1.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garreno.ntc.kok.MainActivity;

class MainTabRedirectDialogListener implements DialogInterface.OnClickListener {

	private final Context context;

	MainTabRedirectDialogListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(context, MainActivity.class);

		// CLEAR_TOP removes the activities above an existing MainActivity. SINGLE_TOP then
		// delivers the intent to that instance instead of creating a new one.
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		intent.setFlags(flags);
		intent.putExtra("extra_pageindex", 1);
		context.startActivity(intent);

	}
}
