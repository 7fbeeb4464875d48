/*
 * Key listener for the storage dialog that consumes the search key and leaves every other key to
 * default handling.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
	final UpdateManager owner;

	BackKeyListener(UpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true marks the key as handled, so the search key has no effect while the
		// dialog is open.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return false;
		}
	}
}
