/*
 * Dismisses the dialog and returns to MainActivity, asking for page index 1.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garreno.ntc.kok.MainActivity;

class MainTabRedirectListener implements DialogInterface.OnClickListener {

	private final Context context;

	MainTabRedirectListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(context, MainActivity.class);

		// With both flags set, a running MainActivity is reused and receives the extra through
		// onNewIntent, and the activities above it are closed.
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		intent.setFlags(flags);
		intent.putExtra("extra_pageindex", 1);
		context.startActivity(intent);

	}
}
