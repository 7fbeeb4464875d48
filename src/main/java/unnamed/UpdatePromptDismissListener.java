/*
 * Dismissal handler for the optional update prompt. For updateType 1, it stores a flag keyed by
 * the app version when the prompt closes.
 */
package unnamed;

import android.content.DialogInterface;

import com.garreno.ntc.kok.KOKApplication;

class UpdatePromptDismissListener implements DialogInterface.OnDismissListener {
	final UpdateManager owner;

	UpdatePromptDismissListener(UpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any way of closing counts, whether confirm, later or back. Other update types store
		// nothing.
		if (owner.updateType == 1) {
			KOKApplication.preference
					.putBoolean("update_prompted_"
							+ KOKApplication.versionName, true);
		}
	}
}
