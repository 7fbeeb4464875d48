/*
 * Shows recommended users, each with a nickname cut to three characters, a gender icon and a
 * rounded avatar. The list is given once at construction; a null list gives zero rows.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.RecyclableImageView;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {

	private static final String TAG = "RecommendAdapter";
	private List mFriendsList;
	private Context mContext;
	private static final String IMAGE_TOKEN = "image_token";

	public RecommendAdapter(Context context, List list) {
		this.mContext = context;
		this.mFriendsList = list;
	}

	@Override
	public int getCount() {
		return (mFriendsList != null) ? mFriendsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the list directly, so callers must pass a position from 0 to getCount() - 1.
		return mFriendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.kok_recommend_friend_item, null);
		} else {
			view = convertView;
		}

		UserData data = (UserData) getItem(position);

		TextView name = (TextView) view.findViewById(R.id.user_name);
		RecyclableImageView userIcon = (RecyclableImageView) view
				.findViewById(R.id.user_photo);
		// Set before the null check, so a null entry still shows the default head picture.
		userIcon.setDefaultBitmap(KOKApplication.imageStorage.defaultHeadBitmap);

		if (data != null) {
			// show at most the first three characters of the nickname
			if (data.userName.length() > 3) {
				// For example, a five-character name shows only its first three characters;
				// substring counts UTF-16 units.
				name.setText(data.userName.substring(0, 3));
			} else {
				name.setText(data.userName);
			}
			// Gender 1 selects the male icon; any other value selects the female icon.
			name.setCompoundDrawablesWithIntrinsicBounds(
					0,
					0,
					data.gender == 1 ? R.drawable.kok_male_icon
							: R.drawable.kok_female_icon, 0);

			Bundle options = new Bundle();
			options.putInt(IMAGE_TOKEN, position);
			options.putInt("_kok_exp_width_",
					KOKApplication.DefaultUserIconWidth);
			options.putBoolean("_round_bitmap_", true);
			// headUrl is passed without an emptiness check, unlike the rank and friend adapters.
			userIcon.setImageInfo(data.headUrl, options);
		}

		return view;
	}
}
