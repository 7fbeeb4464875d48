/*
 * Feeds a list view with nearby users, showing all users, only gender 1 or only gender 2,
 * depending on the radio button id passed to setFilter. setData keeps the full list and splits it
 * into male and female lists, and getCount, getItem and getView all read the list that the filter
 * picks. When more than one user was loaded, one extra last position is counted as a footer:
 * getItem returns null there, getItemViewType gives it type 0, and getView inflates the load-more
 * layout for it. Every view handed out is remembered so that releaseRes can signal all of them as
 * hidden.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.RecyclableImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.CommonUtils;

public class NearbyUserAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
	
	private static final String TAG = "NearbyUserAdapter";

	private List userList;
	private List maleList;
	private List femaleList;

	/**
	 * Starts as the all-users button id; any id other than the female or male button selects the
	 * full list.
	 */
	private int filter = R.id.radio_btn_all;

	Context context;

	/**
	 * True only after setData received a list of more than one user; it adds one position to
	 * getCount.
	 */
	private boolean mEnableFooter = false;
	private boolean mHasMoreData = false;

	/**
	 * Every view returned by getView, kept so that releaseRes can reach views the list has since
	 * recycled; a recycled view that is bound again is held once.
	 */
	private Set mAllItemView = new HashSet();
	
	/**
	 * setData runs before context is assigned, and it does not read context.
	 */
	public NearbyUserAdapter(Context context, List users, boolean hasMoreData) {
		this.setData(users, hasMoreData);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Example: 5 users, 3 of gender 1, 1 of gender 2 and 1 of another value. With the male
		// filter and the footer on, the count is 3 + 1 = 4, and position 3 is the footer.
		int size = 0;
		if (userList != null) {
			switch (filter) {
			case R.id.radio_btn_female:
				size = femaleList == null ? 0 : femaleList.size();
				break;
			case R.id.radio_btn_male:
				size = maleList == null ? 0 : maleList.size();
				break;
			default:
				size = userList == null ? 0 : userList.size();
				break;
			}
		}
		if (mEnableFooter) {
			return size + 1;
		} else {
			return size;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end of the filtered list, which is how getItemViewType and getView
		// recognise the footer position.
		switch (filter) {
		case R.id.radio_btn_female:
			if (femaleList != null && position < femaleList.size()) {
				return femaleList.get(position);
			}
			break;
		case R.id.radio_btn_male:
			if (maleList != null && position < maleList.size()) {
				return maleList.get(position);
			}
			break;
		default:
			if (userList != null && position < userList.size()) {
				return userList.get(position);
			}
			break;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep user rows and the footer apart, so a recycled convertView always
		// carries the layout of its own kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		final UserData item = (UserData) getItem(position);
		return item == null ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NearbyUserViewHolder holder = null;
		final UserData item = (UserData) getItem(position);
		if (item != null) {
			if (convertView == null) {
				holder = new NearbyUserViewHolder(this);
				convertView = View.inflate(context,R.layout.nearby_user_item, null);
				holder.headImage = (RecyclableImageView) convertView.findViewById(R.id.user_avatar_container);
				
				holder.userName = (TextView) convertView.findViewById(R.id.userName);
				holder.userLevel = (TextView) convertView.findViewById(R.id.user_level);
				holder.userFuns = (TextView) convertView.findViewById(R.id.user_fun);
				holder.userDistance = (TextView) convertView.findViewById(R.id.user_distance);
				convertView.setTag(holder);
			} else {
				holder = (NearbyUserViewHolder) convertView.getTag();
			}
			
			// Rewritten on every bind, because a recycled holder may now show another position.
			holder.tag = "NearbyUserAdapter_@_" + position;
			// The listener is replaced on each bind so that a recycled avatar opens the profile of
			// the user bound now, not the one it first showed.
			holder.headImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					MobclickAgent.onEvent(context, "k_nearby_head");
					CommonUtils.openUserProfile(context, item);
				}
			});
			
			Bundle bundle = new Bundle();
			// The integer math multiplies before dividing: a ScreenDensity of 240 gives 240 * 54 /
			// 160 = 81.
			bundle.putInt("_kok_exp_width_", KOKApplication.ScreenDensity * 54 / 160);
			bundle.putBoolean("_round_bitmap_", true);
			holder.headImage.setDefaultBitmap(KOKApplication.imageStorage.defaultAvatar);
			if (!TextUtils.isEmpty(item.headUrl)) {
				holder.headImage.setImageInfo(CommonUtils.toSizedImageUrl(item.headUrl, 3), bundle);
			}
			holder.userName.setText(item.userName);
			int genderDrawableId = 0;
			// Gender 1 gets the male icon; every other value, including unknown ones, gets the
			// female icon.
			if (item.gender == 1) {
				genderDrawableId = R.drawable.kok_male_icon;
			} else {
				genderDrawableId = R.drawable.kok_female_icon;
			}
			holder.userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, genderDrawableId, 0);
			// The level and fans texts are a string resource prefix followed by the number.
			holder.userLevel.setText(new StringBuilder(context.getString(R.string.nearby_user_level)).append(item.level).toString());
			holder.userFuns.setText(new StringBuilder(context.getString(R.string.nearby_user_fun)).append(item.fansCount).toString());
			holder.userDistance.setText("距离" + item.distance + "km");
		} else if (mEnableFooter) {
			// The footer layout is inflated only when no recycled footer view is supplied.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.load_more, null);
			}
			final TextView loadMore = (TextView) convertView.findViewById(R.id.load_more_btn);
			// The load-more text is hidden while mHasMoreData is true and shown once setData
			// reports no more data.
			if (mHasMoreData) {
				loadMore.setVisibility(View.GONE);
			} else {
				loadMore.setVisibility(View.VISIBLE);
			}
		}
		// Marks the row as visible each time it is bound; releaseRes later sends GONE to the same
		// views.
		convertView.dispatchWindowVisibilityChanged(View.VISIBLE);
		mAllItemView.add(convertView);
		return convertView;
	}
	
	@Override
	public void onMovedToScrapHeap(View view) {
	}
	
	public void releaseRes() {
		// Views stay in the set, so a second call reaches the same views again.
		Iterator ir = mAllItemView.iterator();
		while(ir.hasNext()) {
			View view = (View) ir.next();
			view.dispatchWindowVisibilityChanged(View.GONE);
		}
	}

	/**
	 * A null list leaves the previous lists and flags untouched. The given list is kept by
	 * reference, while the male and female lists are rebuilt from scratch. Users whose gender is
	 * neither 1 nor 2 appear only under the all-users filter. Example: 2 users turn the footer on,
	 * and 1 user turns it off.
	 */
	public void setData(List userList, boolean hasMoreData) {
		if (userList != null) {
			this.userList = userList;
			maleList = new ArrayList();
			femaleList = new ArrayList();
			for (int i = 0; i < this.userList.size(); i++) {
				if (((UserData) this.userList.get(i)).gender == 1) {
					maleList.add(this.userList.get(i));
				} else if (((UserData) this.userList.get(i)).gender == 2) {
					femaleList.add(this.userList.get(i));
				} else if (((UserData) this.userList.get(i)).gender == 2) {
					femaleList.add(this.userList.get(i));
				}
			}
			mHasMoreData = hasMoreData;
			if (userList != null && userList.size() > 1) {
				mEnableFooter = true;
			} else {
				mEnableFooter = false;
			}
		}
	}

	/**
	 * Only changes which list is read; it does not call notifyDataSetChanged itself.
	 */
	public void setFilter(int id) {
		filter = id;
	}
}
