/*
 * Supplies the rows of a top-score list, each showing a user name, a score, a round avatar and a
 * rank badge. When a row is inflated, the badge's layout background is saved in the view tag, so
 * recycled rows can get it back after being given the miss icon. Tapping the avatar logs an
 * analytics event with the one-based rank and opens PlaySongActivity15 with that record.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.PlaySongActivity15;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.widget.RecyclableImageView;
import com.garreno.ntc.kok.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TopScoreAdapter extends BaseAdapter {

	Context context;
	private static final String TAG = TopScoreAdapter.class.getSimpleName();
	private LayoutInflater li;
	private List recordList;
	private static final String POSITION = "position";

	public TopScoreAdapter(Context context, List recordList) {
		this.context = context;
		this.recordList = recordList;
		li = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return (recordList == null) ? 0 : recordList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end returns null instead of throwing.
		return ((recordList == null) || (position >= recordList.size())) ? null : recordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = li.inflate(R.layout.top_score5_item, null);
			View rankView = view.findViewById(R.id.top5_gender);
			// Saves the layout's own background before getView can overwrite it, so a row later
			// reused for rank 1 can restore it from the tag.
			rankView.setTag(rankView.getBackground());
		}
		final RecordData item = (RecordData) getItem(position);
		TextView usernameView = (TextView) view.findViewById(R.id.top5_username);
		TextView scoreView = (TextView) view.findViewById(R.id.top5_score);
		ImageView rankImageView = (ImageView) view.findViewById(R.id.top5_gender);
		RecyclableImageView imageView = (RecyclableImageView) view.findViewById(R.id.top5_img);
		usernameView.setText(item.userName);
		scoreView.setText(String.valueOf(item.score));
		// Only topIndex 1 keeps the original badge, and every other rank shows common_missico.
		if (item.topIndex != 1) {
			rankImageView.setBackgroundResource(R.drawable.common_missico);
		} else {
			rankImageView.setBackgroundDrawable((Drawable) rankImageView.getTag());
		}
		// The default bitmap shows until userHeadImage loads. The avatar is requested at the default
		// user icon width and drawn round.
		imageView.setDefaultBitmap(KOKApplication.imageStorage.defaultBitmap);
		Bundle bundle = new Bundle();
		bundle.putInt("_kok_exp_width_", KOKApplication.DefaultUserIconWidth);
		bundle.putBoolean("_round_bitmap_", true);
		imageView.setImageInfo(item.userHeadImage, bundle);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rank label is one-based: position 0 logs "top_1".
				MobclickAgent.onEvent(context, "k_finish_top5", "top_" + (position + 1));
				Intent intent = new Intent(context, PlaySongActivity15.class);
				intent.setFlags(131072);
				// Marks the shared list entry as reviewed before it is sent, so the change
				// persists in the adapter's list.
				item.chk = 1;
				intent.putExtra("current_record", item);
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Replaces the reference without redrawing.
	 */
	public void setData(List list) {
		this.recordList = list;
	}
}
