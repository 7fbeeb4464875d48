/*
 * Shows a ranking of RecordData entries with an avatar, a medal background for the top three, the
 * score, the user name with a gender icon and the song name, plus one trailing footer row.
 * getCount always adds one row past the data; getItem returns null there, and getItemViewType maps
 * data rows to type 0 and the footer to type 1 so the ListView recycles each kind only into its
 * own layout. setData replaces the list and the hasMoreData flag that decides whether the footer
 * text is shown.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.widget.RecyclableImageView;

import java.util.List;

import unnamed.CommonUtils;

public class OverallRankAdapter extends BaseAdapter {

	private static final String TAG = "OverallRankAdapter";
	private List recordList;
	private int mEachCount = 0;
	Context context;
	private static final String IMAGE_TOKEN = "image_token";

	private boolean mHasMoreData = false;

	public OverallRankAdapter(Context context, int count) {
		this.context = context;
		mEachCount = count;
	}

	/**
	 * With 10 records this returns 11 and position 10 is the footer; a null list gives one footer
	 * row.
	 */
	@Override
	public int getCount() {
		// one extra row for the trailing item
		return (recordList == null ? 0 : recordList.size()) + 1;
	}

	@Override
	public Object getItem(int position) {
		return (recordList != null && recordList.size() > position) ? recordList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null rankData means this position is the footer row.
		RecordData rankData = (RecordData) getItem(position);
		if (rankData != null) {
			ImageView rankImage;
			// Only the rank background view is cached in the tag; the other views are looked up on
			// each bind. The cast is valid because view type 0 only ever receives rank-item views.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.kok_overall_rank_item, null);
				rankImage = (ImageView) convertView
						.findViewById(R.id.rank_num_bg);
				convertView.setTag(rankImage);
			} else {
				rankImage = (ImageView) convertView.getTag();
			}

			RecyclableImageView userHead = (RecyclableImageView) convertView
					.findViewById(R.id.song_photo);
			userHead.setDefaultBitmap(KOKApplication.imageStorage.defaultHeadBitmap);
			if (!TextUtils.isEmpty(rankData.userHeadImage)) {
				Bundle options = new Bundle();
				options.putInt(IMAGE_TOKEN, position);
				// Integer arithmetic: ScreenDensity 480 gives 480*40/160 = 120, and 213 gives
				// 8520/160 = 53 after truncation.
				options.putInt("_kok_exp_width_",
						KOKApplication.ScreenDensity * 40 / 160);
				options.putBoolean("_round_bitmap_", true);
				userHead.setImageInfo(CommonUtils.toSizedImageUrl(
						rankData.userHeadImage, 3), options);
			}

			// Positions 0 to 2 get the rank_1 to rank_3 drawables; every other position is set to
			// a plain color so a recycled top-three view loses its medal.
			if (position == 0) {
				rankImage.setBackgroundResource(R.drawable.rank_1);
			} else if (position == 1) {
				rankImage.setBackgroundResource(R.drawable.rank_2);
			} else if (position == 2) {
				rankImage.setBackgroundResource(R.drawable.rank_3);
			} else {
				rankImage.setBackgroundResource(R.color.title_background_color);
			}

			// The rank_num view shows the score, not the position; gender 1 selects the male icon
			// and any other value the female icon.
			TextView rankNum = (TextView) convertView
					.findViewById(R.id.rank_num);
			rankNum.setText(Integer.toString(rankData.score));

			((TextView) convertView.findViewById(R.id.user_name))
					.setText(rankData.userName);
			((TextView) convertView.findViewById(R.id.user_name))
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							0,
							rankData.gender == 1 ? R.drawable.kok_male_icon
									: R.drawable.kok_female_icon, 0);
			((TextView) convertView.findViewById(R.id.song_name))
					.setText(rankData.songData == null ? "未知歌曲"
							: rankData.songData.songName);
		} else {
			// Reusing a non-null convertView is valid because view type 1 only ever receives
			// footer views.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.song_last_item,
						null);
			}
			TextView lastItemText = (TextView) convertView
					.findViewById(R.id.last_item_text);
			// While more data can be loaded the end-of-list text is hidden; otherwise it is shown.
			if (mHasMoreData) {
				lastItemText.setVisibility(View.GONE);
			} else {
				lastItemText.setVisibility(View.VISIBLE);
			}

		}

		return convertView;
	}

	public void setData(List recordList, boolean hasMoreData) {
		this.recordList = recordList;
		this.mHasMoreData = hasMoreData;
	}

	@Override
	public int getItemViewType(int position) {
		return ((getItem(position) != null) ? 0 : 1);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
