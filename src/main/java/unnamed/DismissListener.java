/*
 * Click handler that dismisses the given dialog; MessageDialog attaches it to its close button.
 */
package unnamed;

import android.view.View;

class DismissListener implements View.OnClickListener {

	final MessageDialog dialog;

	DismissListener(MessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
