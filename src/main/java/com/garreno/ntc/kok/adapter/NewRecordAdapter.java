/*
 * Lays out song records three to a row: row r shows records 3r, 3r+1 and 3r+2, which getView
 * fetches by passing those indexes to getItem. Each row is a LinearLayout that wraps the record
 * item layout, with its child views cached in a NewRecordViewHolder tag. Binding fills in names,
 * song titles, gender default images, MV flags and cover images. It also sets one click listener
 * that opens the play screen for the record in the tapped slot. Every view handed out is kept so
 * that releaseRes can signal all of them as hidden.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.PlaySongActivity15;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.widget.RecyclableImageView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.CommonUtils;

public class NewRecordAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
	private static final String TAG = "NewRecordAdapter";

	private List recordList;

	/**
	 * Bundle key holding the 1-based number of the last slot in the row that has a cover image.
	 */
	private static final String POSITION = "position";
	
	/**
	 * Every row view returned by getView; the set holds each view once, however often it is
	 * rebound.
	 */
	private Set mAllItemView = new HashSet();

	Context mContext;

	public NewRecordAdapter(Context context, List recordList) {
		this.recordList = recordList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		 // Rounds up so a partial last row is kept. For example, 8 records give 3 rows, covering
		 // records 0 to 7.
		 return recordList == null ? 0 : (recordList.size() + 2) / 3;
	}

	@Override
	public Object getItem(int position) {
		// Takes a record index, not a row index; getView does the row-to-record conversion.
		if (recordList != null && position < recordList.size()) {
			return recordList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NewRecordViewHolder holder;
		if (convertView == null) {
			
			// Wrapper row. The item layout added to it is MATCH_PARENT wide and ScreenWidth / 3 +
			// 1 high, so a screen 720 pixels wide gives rows 241 pixels high.
			convertView = new LinearLayout(mContext);
			
			holder = new NewRecordViewHolder(this);
			
			holder.tag = "NewRecordAdapter_@_" + position;
			convertView.setTag(holder);
			
			((ViewGroup)convertView).addView(View.inflate(mContext, R.layout.new_record_item, null), ViewGroup.LayoutParams.MATCH_PARENT, KOKApplication.ScreenWidth / 3 + 1);
			
			holder.view1 = (RecyclableImageView) convertView.findViewById(R.id.song_image1);
			holder.record1MvFlag = (RecyclableImageView) convertView
					.findViewById(R.id.record1MvFlag);
			holder.gender1 = (RecyclableImageView) convertView.findViewById(R.id.userGender);
			holder.view2 = (RecyclableImageView) convertView.findViewById(R.id.song_image2);
			holder.record2MvFlag = (RecyclableImageView) convertView
					.findViewById(R.id.record2MvFlag);
			holder.gender2 = (RecyclableImageView) convertView.findViewById(R.id.userGender1);
			holder.view3 = (RecyclableImageView) convertView.findViewById(R.id.song_image3);
			holder.record3MvFlag = (RecyclableImageView) convertView
					.findViewById(R.id.record3MvFlag);
			holder.gender3 = (RecyclableImageView) convertView.findViewById(R.id.userGender2);
		} else {
			holder = (NewRecordViewHolder) convertView.getTag();
			holder.tag = "NewRecordAdapter_@_" + position;
		}
		// All three gender images are reset first, so an empty slot at the end of the list keeps
		// the female default instead of a value left from the row this view showed before.
		holder.gender1.setDefaultBitmap(KOKApplication.imageStorage.defaultFemale);
		holder.gender2.setDefaultBitmap(KOKApplication.imageStorage.defaultFemale);
		holder.gender3.setDefaultBitmap(KOKApplication.imageStorage.defaultFemale);

		// A slot past the end of recordList gets null. Its texts and MV flag are then cleared.
		final RecordData item = (RecordData) getItem(position * 3);
		final RecordData item1 = (RecordData) getItem(position * 3 + 1);
		final RecordData item2 = (RecordData) getItem(position * 3 + 2);

		// 第一首歌
		if (item != null) {
			// For any row below getCount, 3r is below the list size, so this first slot is never
			// empty and needs no clearing branch. With 8 records, the last row 2 starts at record
			// 6.
			TextView song_name = (TextView) convertView
					.findViewById(R.id.song_name1);
			
			TextView user_name = (TextView) convertView.findViewById(R.id.user_name1);
			user_name.setText(item.userName);
			
			// Falls back to the literal "song" when there is no song data or its name is empty.
			if (item.songData != null) {
				if(!TextUtils.isEmpty(item.songData.songName) )
				{
					song_name.setText(item.songData.songName);
				}else
				{
					song_name.setText("song");
				}
				
			} else {
				song_name.setText("song");
			}
			
			if (item.gender == 1) {
				holder.gender1.setDefaultBitmap(KOKApplication.imageStorage.defaultMale);
			} else {
				holder.gender1.setDefaultBitmap(KOKApplication.imageStorage.defaultFemale);
			}
			
			// A shareType of 2 shows the MV flag; every other type hides it, which also clears a
			// flag left from an earlier bind.
			if (item.shareType == 2) {
				holder.record1MvFlag.setVisibility(View.VISIBLE);
			} else {
				holder.record1MvFlag.setVisibility(View.GONE);
			}
			
		}

		// 第二首歌
		if (item1 != null) {
			// Only the last row can have an empty second or third slot. For example, the row that
			// starts at record 6 of 8 has no third record, and the else branch then blanks that
			// slot's texts and hides its flag.
			TextView song_name1 = (TextView) convertView
					.findViewById(R.id.song_name2);
			
			TextView user_name1 = (TextView) convertView.findViewById(R.id.user_name2);
			user_name1.setText(item1.userName);
			
			if (item1.songData != null) {
				if(!TextUtils.isEmpty(item1.songData.songName) )
				{
					song_name1.setText(item1.songData.songName);
				}else
				{
					song_name1.setText("song");
				}
			} else {
				song_name1.setText("song");
			}
			
			if (item1.gender == 1) {
				holder.gender2.setDefaultBitmap(KOKApplication.imageStorage.defaultMale);
			} else {
				holder.gender2.setDefaultBitmap(KOKApplication.imageStorage.defaultFemale);
			}
			
			if (item1.shareType == 2) {
				holder.record2MvFlag.setVisibility(View.VISIBLE);
			} else {
				holder.record2MvFlag.setVisibility(View.GONE);
			}
		} else {
			((TextView) convertView.findViewById(R.id.user_name2)).setText("");
			((TextView) convertView.findViewById(R.id.song_name2)).setText("");
			holder.record2MvFlag.setVisibility(View.GONE);
		}

		// 第三首歌
		if (item2 != null) {
			TextView song_name2 = (TextView) convertView
					.findViewById(R.id.song_name3);
			
			TextView user_name2 = (TextView) convertView.findViewById(R.id.user_name3);
			user_name2.setText(item2.userName);
			
			if (item2.songData != null) {
				if(!TextUtils.isEmpty(item2.songData.songName) )
				{
					song_name2.setText(item2.songData.songName);
				}else
				{
					song_name2.setText("song");
				}
			} else {
				song_name2.setText("song");
			}
			
			if (item2.gender == 1) {
				holder.gender3.setDefaultBitmap(KOKApplication.imageStorage.defaultMale);
			} else {
				holder.gender3.setDefaultBitmap(KOKApplication.imageStorage.defaultFemale);
			}
			
			if (item2.shareType == 2) {
				holder.record3MvFlag.setVisibility(View.VISIBLE);
			} else {
				holder.record3MvFlag.setVisibility(View.GONE);
			}
		} else {
			((TextView) convertView.findViewById(R.id.user_name3)).setText("");
			((TextView) convertView.findViewById(R.id.song_name3)).setText("");
			holder.record3MvFlag.setVisibility(View.GONE);
		}

		// Slots with no record or no image keep an empty URL and are handed defaultCover with it.
		String url1 = "";
		String url2 = "";
		String url3 = "";
		Bundle bundle = new Bundle();
		// Each later slot that has an image overwrites POSITION, and the one bundle goes to all
		// three views. With images in slots 1 and 3, every view receives 3.
		if ((item != null) && (item.songImageDataList != null) && !item.songImageDataList.isEmpty()) {
			bundle.putInt(POSITION, 1);
			// Only the first image of each record is used.
			url1 = CommonUtils.toSizedImageUrl(((ImageData) item.songImageDataList.get(0)).url, 2);
		}
		if ((item1 != null) && (item1.songImageDataList != null) && !item1.songImageDataList.isEmpty()) {
			bundle.putInt(POSITION, 2);
			url2 = CommonUtils.toSizedImageUrl(((ImageData) item1.songImageDataList.get(0)).url, 2);
		}
		if ((item2 != null) && (item2.songImageDataList != null) && !item2.songImageDataList.isEmpty()) {
			bundle.putInt(POSITION, 3);
			url3 = CommonUtils.toSizedImageUrl(((ImageData) item2.songImageDataList.get(0)).url, 2);
		}

		if (holder.view1 != null) {
			holder.view1.setImageInfo(KOKApplication.imageStorage.defaultCover, 0, null, url1, bundle);
		}

		if (holder.view2 != null) {
			holder.view2.setImageInfo(KOKApplication.imageStorage.defaultCover, 0, null, url2, bundle);
		}
		if (holder.view3 != null) {
			holder.view3.setImageInfo(KOKApplication.imageStorage.defaultCover, 0, null, url3, bundle);
		}

		// One listener serves all three images and tells them apart by view id. It captures the
		// records of this bind, so it is created and set again each time a row is bound.
		View.OnClickListener onItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.song_image1:
					if (item != null) {
						Intent intent = new Intent(mContext, PlaySongActivity15.class);
						// REORDER_TO_FRONT brings a play screen already in the task to the front
						// instead of stacking a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						item.chk = 1;
						intent.putExtra("current_record", item);
						mContext.startActivity(intent);
					}
					break;
				case R.id.song_image2:
					if (item1 != null) {
						Intent intent = new Intent(mContext, PlaySongActivity15.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						item1.chk = 1;
						intent.putExtra("current_record", item1);
						mContext.startActivity(intent);
					}
					break;
				case R.id.song_image3:
					if (item2 != null) {
						Intent intent = new Intent(mContext, PlaySongActivity15.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						item2.chk = 1;
						intent.putExtra("current_record", item2);
						mContext.startActivity(intent);
					}
					break;
				}
			}
		};

		holder.view1.setOnClickListener(onItemClickListener);
		holder.view2.setOnClickListener(onItemClickListener);
		holder.view3.setOnClickListener(onItemClickListener);
		
		// Marks the row as visible on each bind; releaseRes later sends GONE to the same views.
		convertView.dispatchWindowVisibilityChanged(View.VISIBLE);
		
		mAllItemView.add(convertView);
		
		return convertView;
	}

	public void setData(List recordList) {
		// Swaps the list reference without notifying observers, so the caller must call
		// notifyDataSetChanged for the rows to be recounted.
		this.recordList = recordList;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		NewRecordViewHolder holder = (NewRecordViewHolder) view.getTag();
		if (holder != null) {
		}
	}
	
	public void releaseRes() {
		
		Iterator ir = mAllItemView.iterator();
		while(ir.hasNext()) {
			View view = (View) ir.next();
			view.dispatchWindowVisibilityChanged(View.GONE);
		}
	}
}
