/*
 * Positive-button handler of the no-space alert; it does nothing beyond the close the AlertDialog
 * performs itself.
 */
package unnamed;

import android.content.DialogInterface;

class OkDialogListener implements android.content.DialogInterface.OnClickListener
{
	OkDialogListener(SongItemClickListener songItemClickListener)
	{
		super();
		clickListener = songItemClickListener;
	}

	public void onClick(DialogInterface dialoginterface, int i)
	{
	}

	final SongItemClickListener clickListener;
}
