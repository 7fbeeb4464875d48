/*
 * Negative-button handler of the cancel prompt; it does nothing, and the AlertDialog closes itself
 * after the click.
 */
package unnamed;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener
{
	DismissDialogListener(SongItemClickListener songItemClickListener)
	{
		super();
		clickListener = songItemClickListener;
	}

	public void onClick(DialogInterface dialoginterface, int i)
	{
	}

	final SongItemClickListener clickListener;
}
