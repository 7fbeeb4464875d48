/*
 * Clears the debug log, then closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

class LogClearListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		DebugLog.clear();
		dialog.dismiss();
	}
}
