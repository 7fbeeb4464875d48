/*
 * Click listener that only dismisses the dialog it belongs to.
 */
package unnamed;

import android.content.DialogInterface;

class DismissOnlyListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
