/*
 * On click, logs an analytics event, marks the row's song as status 2 and redraws the row. It then
 * opens the MV screen for the song given at construction and clears downloadingSongId.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.garreno.ntc.kok.MVActivity;
import com.garreno.ntc.parser.SongData;
import com.garreno.ntc.widget.SongListItemView;
import com.umeng.analytics.MobclickAgent;

public class MvPlayClickListener implements View.OnClickListener
{

	public MvPlayClickListener(SongListItemView songListItemView, SongData songdata)
	{
		super();
		itemView = songListItemView;
		songData = songdata;
	}

	public void onClick(View view)
	{
		MobclickAgent.onEvent(SongListItemView.getContext(itemView), "k_record_mv");
		SongListItemView.getSongData(itemView).status = 2;
		SongListItemView.downloadStates.put(SongListItemView.getSongData(itemView).songId, 2);
		SongListItemView.refreshButtonState(itemView);
		Intent intent = new Intent(SongListItemView.getContext(itemView), MVActivity.class);
		// The extra comes from the constructor's songData, while the status change above went to
		// the row's current song data; these are two separate references.
		intent.putExtra("extra_song_data", songData);
		SongListItemView.getContext(itemView).startActivity(intent);
		SongListItemView.downloadingSongId = "";
	}

	final SongListItemView itemView;
	private final SongData songData;
}
