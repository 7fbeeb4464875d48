/*
 * Confirm button of the cancel-download prompt. It asks the service to cancel the row's song, and
 * when the row's status is 1 it resets the status to 0, sets progress to zero and restores the
 * free-download button.
 */
package unnamed;

import android.content.DialogInterface;

import com.garreno.ntc.kok.service.DownLoadSongService;
import com.garreno.ntc.widget.SongListItemView;

class CancelDownloadListener implements android.content.DialogInterface.OnClickListener
{
	CancelDownloadListener(SongItemClickListener songItemClickListener)
	{
		super();
		clickListener = songItemClickListener;
	}

	public void onClick(DialogInterface dialoginterface, int i)
	{
		DownLoadSongService.cancelDownload(SongListItemView.getContext(clickListener.itemView), SongListItemView.getSongData(clickListener.itemView).songId);
		if (SongListItemView.getSongData(clickListener.itemView).status == 1)
		{
			// Setting downloadReady to false with this song as the current one makes
			// SongItemClickListener show a canceling toast on clicks until DownloadReceiver sets
			// the flag true again.
			SongListItemView.setDownloadReady(false);
			SongListItemView.setCurrentSongId(SongListItemView.getSongData(clickListener.itemView).songId);
			SongListItemView.getSongData(clickListener.itemView).status = 0;
			SongListItemView.downloadStates.put(SongListItemView.getSongData(clickListener.itemView).songId, 0);
			SongListItemView.downloadProgress.put(SongListItemView.getSongData(clickListener.itemView).songId, 0);
			SongListItemView.getActionButton(clickListener.itemView).setBackgroundResource(R.drawable.downloadfree);
			SongListItemView.getActionButton(clickListener.itemView).setText(null);
		}
	}

	final SongItemClickListener clickListener;
}
