/*
 * Key handling for the forced-update dialog. Search and menu are swallowed, and the back key ends
 * the process, so the prompt cannot be bypassed by those keys.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;

class ForceUpdateKeyListener implements DialogInterface.OnKeyListener {
	final UpdateManager owner;

	ForceUpdateKeyListener(UpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog is also not cancelable, so back does not dismiss it. The process is
			// killed instead.
			Process.killProcess(Process.myPid());
			return true;
		}
		return false;
	}
}
