/*
 * On click, logs an analytics event, opens the MV screen for the song the row holds at that moment
 * and clears downloadingSongId; it changes neither the status nor the state map.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.garreno.ntc.kok.MVActivity;
import com.garreno.ntc.widget.SongListItemView;
import com.umeng.analytics.MobclickAgent;

public class MvRecordClickListener implements View.OnClickListener
{
	public MvRecordClickListener(SongListItemView songListItemView)
	{
		super();
		itemView = songListItemView;
	}

	public void onClick(View view)
	{
		MobclickAgent.onEvent(SongListItemView.getContext(itemView), "k_record_mv");
		Intent intent = new Intent(SongListItemView.getContext(itemView), MVActivity.class);
		intent.putExtra("extra_song_data", SongListItemView.getSongData(itemView));
		SongListItemView.getContext(itemView).startActivity(intent);
		SongListItemView.downloadingSongId = "";
	}

	final SongListItemView itemView;
}
