/*
 * Shows user search results, caching each row's child views in a ViewClass holder stored as the
 * view tag. A null or empty list yields a single placeholder row whose message depends on whether
 * the filter text is empty. Data rows show the avatar, name, gender icon, level and three
 * counters.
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
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.RecyclableImageView;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter {

	private static final String TAG = "SearchUserAdapter";
	private Context mContext;
	private List mUserList;
	/**
	 * Filter text from the constructor, used only to pick the placeholder message.
	 */
	private String mFilter;

	private static final String IMAGE_TOKEN = "image_token";

	public SearchUserAdapter(Context context, List list, String filter) {
		this.mContext = context;
		this.mUserList = list;
		this.mFilter = filter;
	}

	@Override
	public int getCount() {
		// an empty list still shows one "no result" row
		return (mUserList != null && mUserList.size() > 0) ? mUserList.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		// Bounds-checked, so with an empty list position 0 yields null and getView builds the
		// placeholder row.
		return (mUserList != null && position >=0 && position< mUserList.size()) ? mUserList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserData data = (UserData) getItem(position);

		if (data != null) {
			ViewClass holder;
			// The holder is created together with the view and stored in its tag; a reused view is
			// read back through that tag.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.kok_search_user_item , null);
				holder = new ViewClass();
				holder.icon = (RecyclableImageView)convertView.findViewById(R.id.user_photo);
				holder.name = (TextView)convertView.findViewById(R.id.user_name);
				holder.genderIcon = (ImageView)convertView.findViewById(R.id.gender_img);
				holder.level = (TextView)convertView.findViewById(R.id.user_level_num);
				holder.sharedCount = (TextView)convertView.findViewById(R.id.songs_count);
				holder.fansCount = (TextView)convertView.findViewById(R.id.all_visitor_count);
				holder.flowerCount = (TextView)convertView.findViewById(R.id.all_rank_count);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewClass)convertView.getTag();
			}

			holder.icon.setDefaultBitmap(KOKApplication.imageStorage.defaultHeadBitmap);
			holder.name.setText(data.userName);
			// Only gender 2 shows the female icon; every other value, including 0, shows the male
			// icon.
			if(data.gender == 2){
				holder.genderIcon.setImageResource(R.drawable.kok_female_icon);
			}
			else{
				holder.genderIcon.setImageResource(R.drawable.kok_male_icon);
			}
			// Concatenating with "" turns each number into text; TextView.setText(int) would
			// instead treat it as a string resource id.
			holder.level.setText(""+data.level);
			holder.sharedCount.setText(""+data.sharedCount);
			holder.fansCount.setText(""+data.fansCount);
			holder.flowerCount.setText(""+data.flowerCount);

			Bundle options = new Bundle();
			options.putInt(IMAGE_TOKEN, position);
			options.putInt("_kok_exp_width_", KOKApplication.DefaultUserIconWidth);
			options.putBoolean("_round_bitmap_", true);
			holder.icon.setImageInfo(data.headUrl, options);
		}
		else {
			// The placeholder is always freshly inflated and never reuses convertView.
			convertView = View.inflate(mContext,
					R.layout.song_search_friend_result_empty, null);
			// A null or empty mFilter selects the first message, any other filter the second.
			if(TextUtils.isEmpty(mFilter)){
				((TextView) convertView.findViewById(R.id.not_result_text))
				.setText("你还没有好友哦！");
			}
			else{
				((TextView) convertView.findViewById(R.id.not_result_text))
				.setText("没有该好友哦！");
			}
		}

		return convertView;
	}

	/**
	 * Holder for one data row's child views, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewClass{
		public RecyclableImageView icon;
		public TextView name;
		public ImageView genderIcon;
		public TextView level;
		public TextView sharedCount;
		public TextView fansCount;
		public TextView flowerCount;
	}

}
