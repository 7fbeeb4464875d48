/*
 * Supplies the list rows for recorded songs (RecordData), filling each row's name, date, score,
 * cover and, when mFromType is 1, a publish button or review-status label. The record list is held
 * by reference: setRecords swaps it and filterDeleted removes from it, and setDeleteMode switches
 * off the status labels. None of these calls notifyDataSetChanged, so the host must trigger the
 * redraw. Upload progress comes from the shared KOKApplication.stateMap, keyed by record id.
 * Tapping the cover opens PlaySongActivity15, and tapping the publish button opens a publish
 * screen.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.PlaySongActivity15;
import com.garreno.ntc.kok.PublishMVActivity;
import com.garreno.ntc.kok.PublishRecordActivity;
import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.widget.RecyclableImageView;
import com.garreno.ntc.kok.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

import unnamed.CommonUtils;
import unnamed.DebugLog;

public class SongRecordedAdapter extends BaseAdapter {
	Context mContext;
	private List mRecordList;
	private static final String TAG = SongRecordedAdapter.class.getSimpleName();
	private LayoutInflater li;
	private static final String POSITION = "position";

	/**
	 * When true, getView hides the status label in the fromType 1 area instead of showing it. It
	 * takes effect on the next redraw.
	 */
	private boolean mIsDeleteMode;
	private int mRecordState = 0;
	/**
	 * Only the value 1 enables the publish button, the status labels and the publish click
	 * handler.
	 */
	private int mFromType;

	public SongRecordedAdapter(Context context, List recordList, int recordState, int fromType) {
		mContext = context;
		mRecordList = recordList;
		mRecordState = recordState;
		mFromType = fromType;
		li = LayoutInflater.from(mContext);
	}

	/**
	 * Removes only the first record whose id matches, so a duplicate id stays in the list. The
	 * list is the one the caller passed in, so the caller's list shrinks too. The id must not be
	 * null, because id.equals is called on it.
	 */
	public void filterDeleted(String id) {
		Iterator iterator = mRecordList.iterator();
		while (iterator.hasNext()) {
			RecordData data = (RecordData) iterator.next();
			if (id.equals(data.id)) {
				iterator.remove();
				break;
			}
		}
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return (mRecordList == null) ? 0 : mRecordList.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check here, so this relies on the ListView asking only for positions
		// below getCount.
		return (mRecordList == null) ? null : mRecordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Recycled rows keep the visibility they were given last time, which is why every
			// branch below sets its visibility explicitly.
			view = li.inflate(R.layout.song_recorded_item, null);
		}
		final RecordData item = (RecordData) getItem(position);
		ImageView videoView = (ImageView) view.findViewById(R.id.song_recorded_mv);
		TextView songNameView = (TextView) view.findViewById(R.id.song_recorded_name);
		TextView dataView = (TextView) view.findViewById(R.id.song_recorded_datetime);
		TextView scoreView = (TextView) view.findViewById(R.id.song_recorded_score);
		final TextView stateView = (TextView) view.findViewById(R.id.song_recorded_published);

		ImageView publishView = (ImageView) view.findViewById(R.id.song_recorded_list_arrow);
		final View layoutView = view.findViewById(R.id.song_recorded_list_arrow);

		RecyclableImageView coverImageView = (RecyclableImageView) view.findViewById(R.id.song_recorded_img);
		// Only fromType 1 adapters show the publish and status area. Local records (item state
		// 1) show the publish button. Other records show a label picked by chk 0, 2 or 1.
		if (this.mFromType == 1) {
			if (item.state == 1) {
				publishView.setBackgroundResource(R.drawable.kok_45_45sendit);
				stateView.setVisibility(8);
				layoutView.setVisibility(0);
				// A stateMap value of 4 for this id hides the publish button and shows the
				// uploading label. For example, if id "a" maps to 4, the row shows that label, but
				// in delete mode the button and the label are both gone.
				if ((KOKApplication.stateMap.get(item.id) != null)
						&& (((Integer) KOKApplication.stateMap.get(item.id)).intValue() == 4)) {
					layoutView.setVisibility(8);
					if (!this.mIsDeleteMode) {
						stateView.setText("上传中");
						stateView.setVisibility(0);
					}
				}
			} else if (item.chk == 0) {
				layoutView.setVisibility(8);
				if (!this.mIsDeleteMode) {
					stateView.setText("审核中");
					stateView.setVisibility(0);
				} else {
					stateView.setVisibility(8);
				}
			} else if (item.chk == 2) {
				layoutView.setVisibility(8);
				if (!this.mIsDeleteMode) {
					stateView.setText("未通过审核");
					stateView.setVisibility(0);
				} else {
					stateView.setVisibility(8);
				}
			} else if (item.chk == 1) {
				layoutView.setVisibility(8);
				if (!this.mIsDeleteMode) {
					stateView.setText("已发布");
					stateView.setVisibility(0);
				} else {
					stateView.setVisibility(8);
				}
			}
		}
		// Visibility 0 and 8 are View.VISIBLE and View.GONE. shareType 2 records are the ones sent
		// to PublishMVActivity, and they show the song_recorded_mv marker.
		if (item.shareType == 2) {
			videoView.setVisibility(0);
		} else {
			videoView.setVisibility(8);
		}

		// Falls back to "song" when songData is null or its name is empty.
		if (item.songData != null) {
			if (!TextUtils.isEmpty(item.songData.songName)) {
				songNameView.setText(item.songData.songName);
			} else {
				songNameView.setText("song");
			}
		} else {
			songNameView.setText("song");
		}
		dataView.setText(CommonUtils.formatDateTime(mContext, item.time));
		scoreView.setText(String.valueOf(item.score));
		// Resets to the default cover first so a recycled row never keeps the previous record's
		// image. After that, only the first entry's url is loaded, with the row position and the
		// expected width passed in the bundle.
		coverImageView.setImageInfo(R.drawable.common_songcover, null);
		if ((item.songImageDataList != null) && (!item.songImageDataList.isEmpty())) {
			Bundle bundle = new Bundle();
			bundle.putInt(POSITION, position);
			bundle.putInt("_kok_exp_width_", KOKApplication.DefaultUserIconWidth);
			coverImageView.setImageInfo(((ImageData) item.songImageDataList.get(0)).url, bundle);
		}
		coverImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.state == 1) {
					// Local records carry their own id as localId into the player.
					item.localId = item.id;
				}
				Intent intent = new Intent(mContext, PlaySongActivity15.class);
				// 131072 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing
				// PlaySongActivity15 forward instead of stacking a new one.
				intent.setFlags(131072);
				intent.putExtra("current_record", item);
				// Every record that is not state 2 is marked local.
				intent.putExtra("IS_LOCAL", item.state != 2);
				DebugLog.info("chk:" + item.chk);
				// A server record (state 2) that is a video and has not passed review gets a short
				// toast instead of playback. For example, shareType 2, state 2, chk 0 shows the
				// toast, while the same record with chk 1 plays.
				if ((item.shareType == 2) && (item.chk != 1)
						&& (item.state == 2)) {
					Toast.makeText(mContext, mContext.getString(R.string.video_not_audited_toast), 0).show();
				} else {
					mContext.startActivity(intent);
				}
			}
		});
		if (this.mFromType == 1) {
			// Every getView call sets a new listener, which replaces the one a recycled row held
			// for its earlier record.
			layoutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext, "k_record_publish");

					// Only local records can be published. The row switches to the uploading label
					// before the publish screen even opens. shareType 1 goes to
					// PublishRecordActivity and shareType 2 goes to PublishMVActivity.
					if (item.state == 1) {
						layoutView.setVisibility(8);
						stateView.setText("上传中");
						stateView.setVisibility(0);
						if (item.shareType == 1) {
							Intent intent = new Intent(mContext, PublishRecordActivity.class);
							item.localId = item.id;
							intent.putExtra("current_record", item);
							mContext.startActivity(intent);
						} else if (item.shareType == 2) {
							Intent intent = new Intent(mContext, PublishMVActivity.class);
							item.localId = item.id;
							intent.putExtra("current_record", item);
							mContext.startActivity(intent);
						}
					}
				}
			});
		}

		return view;
	}

	/**
	 * Takes effect only when the rows are rebuilt.
	 */
	public void setDeleteMode(boolean mode) {
		mIsDeleteMode = mode;
	}

	/**
	 * Swaps the reference without copying it or redrawing.
	 */
	public void setRecords(List recordList) {
		mRecordList = recordList;
	}
}
