/*
 * Shows either the followed-users list or the fans list in one adapter, chosen by the filter id
 * given to setFilter, so switching tabs needs no new adapter. Each row shows a rounded avatar, the
 * name with a gender icon, and the shared, level, fans and flower numbers. The setters only
 * replace references and the filter; none of them refreshes the view.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.RecyclableImageView;

import java.util.List;

import unnamed.CommonUtils;

public class SongFriendAdapter extends BaseAdapter {

	private static final String TAG = "SongFriendAdapter";
	private List focusList;
	private List fansList;
	Context context;

	/**
	 * R.id.myfocus_btn selects the followed list; any other value selects the fans list.
	 */
	private int filter = R.id.myfocus_btn;
	private static final String IMAGE_TOKEN = "image_token";

	public SongFriendAdapter(Context context, List focusList, List fansList) {
		this.focusList = focusList;
		this.fansList = fansList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null selected list counts as zero rows.
		return filter == R.id.myfocus_btn ? (focusList != null ? focusList.size()
				: 0) : (fansList != null ? fansList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// The ListView only asks for positions below getCount, which is 0 whenever the selected
		// list is null.
		return filter == R.id.myfocus_btn ? focusList.get(position) : fansList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserData data = (UserData) getItem(position);

		if (data != null) {
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.kok_manage_friend_item, null);
			}

			RecyclableImageView userIcon = (RecyclableImageView) convertView
					.findViewById(R.id.user_icon);
			// The default picture is set on every bind; a remote image is requested only for a
			// non-empty headUrl.
			userIcon.setDefaultBitmap(KOKApplication.imageStorage.defaultHeadBitmap);

			if (!TextUtils.isEmpty(data.headUrl)) {
				Bundle options = new Bundle();
				options.putInt(IMAGE_TOKEN, position);
				// For example, ScreenDensity 320 gives 320*54/160 = 108.
				options.putInt("_kok_exp_width_",
						KOKApplication.ScreenDensity * 54 / 160);
				options.putBoolean("_round_bitmap_", true);
				userIcon.setImageInfo(CommonUtils.toSizedImageUrl(
						data.headUrl, 3), options);
			}

			((TextView) convertView.findViewById(R.id.friend_name))
					.setText(data.userName);
			((TextView) convertView.findViewById(R.id.friend_name))
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							0,
							data.gender == 1 ? R.drawable.kok_male_icon
									: R.drawable.kok_female_icon, 0);
			((TextView) convertView.findViewById(R.id.friend_work_num))
					.setText(new StringBuilder().append(data.sharedCount)
							.toString());
			((TextView) convertView.findViewById(R.id.friend_level_num))
					.setText(new StringBuilder().append(data.level).toString());
			((TextView) convertView.findViewById(R.id.friend_fans_num))
					.setText(new StringBuilder().append(data.fansCount)
							.toString());
			((TextView) convertView.findViewById(R.id.friend_flower_num))
					.setText(new StringBuilder().append(data.flowerCount)
							.toString());
		}

		return convertView;
	}

	public void setFansData(List list) {
		fansList = list;
	}

	public void setFocusData(List list) {
		focusList = list;
	}

	/**
	 * Any id other than R.id.myfocus_btn selects the fans list.
	 */
	public void setFilter(int ruleId) {
		this.filter = ruleId;
	}

}
