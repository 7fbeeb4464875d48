/*
 * Receives download broadcasts for one song row. Only broadcasts carrying this row's song id are
 * applied; they update the shared progress and state maps, the row's status and the ready flag,
 * and then the row's button is redrawn.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garreno.ntc.kok.service.DownLoadSongService;
import com.garreno.ntc.widget.SongListItemView;

public class DownloadReceiver extends BroadcastReceiver
{

	public DownloadReceiver(SongListItemView songListItemView)
	{
		super();
		itemView = songListItemView;
	}

	public void onReceive(Context context, Intent intent)
	{
		// Broadcasts for other songs are ignored, and so is any broadcast while the row has no
		// song data or no song id.
		if (SongListItemView.getSongData(itemView) != null
				&& SongListItemView.getSongData(itemView).songId != null
				&& SongListItemView.getSongData(itemView).songId.equals(intent.getExtras().getString(DownLoadSongService.DOWNLOAD_SONGID))) {
			String action = intent.getAction();
			if (action.equals("action_progress")) {
				int progress = intent.getExtras().getInt("progress");
				String songId = intent
						.getStringExtra(DownLoadSongService.DOWNLOAD_SONGID);
				SongListItemView.downloadProgress.put(songId, progress);
				SongListItemView.refreshButtonState(itemView);
			} else if (action.equals(DownLoadSongService.ACTION_DOWNLOAD_STATE)) {
				String songId = intent
						.getStringExtra(DownLoadSongService.DOWNLOAD_SONGID);
				int state = intent.getExtras().getInt(
						DownLoadSongService.DOWNLOAD_STATE);
				// State 1 stores status 2 and state 2 resets the status to 0; both set
				// downloadReady true, which lifts the canceling guard that CancelDownloadListener
				// sets. Any other value leads only to the redraw.
				switch (state) {
				case 1:
					SongListItemView.downloadStates.put(songId, 2);
					SongListItemView.getSongData(itemView).status = 2;
					SongListItemView.setDownloadReady(true);
					break;
				case 2:
					SongListItemView.downloadStates.put(songId, 0);
					SongListItemView.getSongData(itemView).status = 0;
					SongListItemView.setDownloadReady(true);

					int state2 = intent.getIntExtra(
							DownLoadSongService.DOWNLOAD_STATE_SECOND, 0);
					// A second state of 4 shows the cancelled toast; any other value, including 0
					// when the extra is absent, shows the failure toast.
					if (state2 == 4) {
						Toast.makeText(itemView.getContext(), R.string.download_cancelled_toast,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(itemView.getContext(), R.string.download_failed_toast,
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				SongListItemView.refreshButtonState(itemView);
			}
		}
	}

	final SongListItemView itemView;
}
