/*
 * On click, logs an analytics event, opens the recording screen for the song the row holds at that
 * moment and clears downloadingSongId; it changes neither the status nor the state map.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.garreno.ntc.kok.KOKActivity;
import com.garreno.ntc.widget.SongListItemView;
import com.umeng.analytics.MobclickAgent;

public class SongRecordClickListener implements View.OnClickListener
{
	public SongRecordClickListener(SongListItemView songListItemView)
	{
		super();
		itemView = songListItemView;
	}

	public void onClick(View view) {
		MobclickAgent.onEvent(SongListItemView.getContext(itemView), "k_record_song");
		Intent intent = new Intent(SongListItemView.getContext(itemView), KOKActivity.class);
		intent.putExtra("extra_song_data", SongListItemView.getSongData(itemView));
		SongListItemView.getContext(itemView).startActivity(intent);
		SongListItemView.downloadingSongId = "";
	}

	final SongListItemView itemView;
}
