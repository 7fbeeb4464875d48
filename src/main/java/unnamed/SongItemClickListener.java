/*
 * Drives a song row's download button as a small state machine. Each click reads the song's state
 * from the shared downloadStates map, treating a missing entry as 0, acts on it and stores the
 * next state. State 0 starts a download and moves to 1, 1 asks whether to cancel, 2 moves to 3
 * when storage allows, and 3 returns to 2. The button is redrawn after every click.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.service.DownLoadSongService;
import com.garreno.ntc.widget.SongListItemView;
import com.umeng.analytics.MobclickAgent;

public class SongItemClickListener implements android.view.View.OnClickListener
{
	public SongItemClickListener(SongListItemView songListItemView)
	{
		super();
		itemView = songListItemView;
	}

	public void onClick(View view)
	{
		// The map, not the row's own field, decides the state, so every row with the same song id
		// acts on one shared state.
		Integer integer = (Integer) SongListItemView.downloadStates.get(SongListItemView.getSongData(itemView).songId);
		if (integer == null)
		{
			SongListItemView.getSongData(itemView).status = 0;
		} else
		{
			SongListItemView.getSongData(itemView).status = integer;
		}
		switch (SongListItemView.getSongData(itemView).status)
		{
		default:
			break;

			// default status
		case 0:
			// Logs a download event by song type; song types other than 1, 2, 0, 7 and 5 log
			// nothing.
			if (SongListItemView.getSongType(itemView) == 1)
			{
				MobclickAgent.onEvent(SongListItemView.getContext(itemView), "k_money_download");
			} else if (SongListItemView.getSongType(itemView) == 2)
			{
				MobclickAgent.onEvent(SongListItemView.getContext(itemView), "k_hot_download");
			} else if (SongListItemView.getSongType(itemView) == 0)
			{
				MobclickAgent.onEvent(SongListItemView.getContext(itemView), "k_new_download");
			} else if (SongListItemView.getSongType(itemView) == 7)
			{
				MobclickAgent.onEvent(SongListItemView.getContext(itemView), "k_singer_download");
			} else if (SongListItemView.getSongType(itemView) == 5)
			{
				MobclickAgent.onEvent(SongListItemView.getContext(itemView), "k_album_download");
			}
			SongListItemView.showMessageOn(itemView, SongListItemView.getSongData(itemView).songId);
			// While a cancel for this same song is pending, a click only shows the canceling
			// toast; the break skips the new download but still reaches the redraw.
			if (!SongListItemView.isDownloadReady() && SongListItemView.getCurrentSongId().equals(SongListItemView.getSongData(itemView).songId))
			{
				// The toast is made once and then reused; calling cancel and then show restarts it
				// on repeat clicks.
				if (SongListItemView.getToast(itemView) == null)
				{
					SongListItemView.setToast(itemView, Toast.makeText(itemView.getContext(), R.string.download_canceling_toast, 0));
					SongListItemView.getToast(itemView).show();
				} else
				{
					SongListItemView.getToast(itemView).cancel();
					SongListItemView.getToast(itemView).show();
				}
				break;
			}
			// The song is inserted only when no database record exists for its id, so downloading
			// it again adds no second record.
			if (KOKApplication.sqlDataBase.querySong(SongListItemView.getSongData(itemView).songId) == null)
			{
				KOKApplication.sqlDataBase.insertSong(SongListItemView.getSongData(itemView));
			}
			DownLoadSongService.downloadSong(SongListItemView.getContext(itemView), SongListItemView.getSongData(itemView));
			// Example: a song absent from the map reads as 0, starts downloading here and is
			// stored as 1, so the next click opens the cancel prompt.
			SongListItemView.getSongData(itemView).status = 1;
			SongListItemView.downloadStates.put(SongListItemView.getSongData(itemView).songId, 1);
			break;

			// downloading 
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(SongListItemView.getContext(itemView));
			builder.setMessage(R.string.download_cancel_confirm);
			builder.setTitle(R.string.download_dialog_title);
			builder.setPositiveButton(R.string.ok, new CancelDownloadListener(this));
			builder.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
			builder.create().show();
			break;

			// download completed
		case 2:
			// With enough room, the song moves to state 3 and becomes downloadingSongId; other
			// rows are paused when an adapter exists, and the list position is restored only if
			// that pause returns true. Without room, a no-space alert is shown and the state stays
			// at 2.
			if (CommonUtils.hasEnoughStorage(100L))
			{
				SongListItemView.getSongData(itemView).status = 3;
				SongListItemView.downloadStates.put(SongListItemView.getSongData(itemView).songId, 3);
				SongListItemView.downloadingSongId = SongListItemView.getSongData(itemView).songId;
				if (SongListItemView.getAdapter(itemView) != null && SongListItemView.pauseOtherDownloads(itemView, SongListItemView.getSongData(itemView).songId))
				{
					CommonUtils.restoreListPosition(SongListItemView.getListView(itemView));
				}
				break;
			}
			AlertDialog.Builder builder2 = new AlertDialog.Builder(SongListItemView.getContext(itemView));
			builder2.setMessage(R.string.download_no_space_message);
			builder2.setTitle(R.string.download_dialog_title);
			builder2.setPositiveButton(R.string.ok, new OkDialogListener(this));
			builder2.create().show();
			break;

		case 3:
			SongListItemView.getSongData(itemView).status = 2;
			SongListItemView.downloadStates.put(SongListItemView.getSongData(itemView).songId, 2);
			SongListItemView.downloadingSongId = "";
			break;
		}
		SongListItemView.refreshButtonState(itemView);
	}

	final SongListItemView itemView;
}
