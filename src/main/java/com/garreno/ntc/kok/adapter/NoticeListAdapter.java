/*
 * Binds a list of MessageData notices to rows of the kok_notice_list_row layout, showing the
 * sender avatar, a formatted time, HTML-styled message text and an unread marker. The text is
 * chosen by the notice type: types 1, 2 and 12 overwrite md.content with a localized string and
 * prefix the sender name in orange, types 9 and 10 prefix fixed text, and other types show the
 * content as is. setDeleteMode swaps each row's side line for a delete button whose click goes to
 * the hosting NoticeActivity's deleteItem with the row position. setData, setDeleteMode and
 * filterDeleted only change state; none of them refreshes the list view.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.NoticeActivity;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.widget.RecyclableImageView;

import java.util.Iterator;
import java.util.List;

import unnamed.CommonUtils;
import unnamed.MessageData;

public class NoticeListAdapter extends BaseAdapter {

	private static final String TAG = "NoticeListAdapter";
	/**
	 * Raw list expected to hold MessageData; null is treated as an empty list by getCount and
	 * getItem.
	 */
	private List noticeList;
	private Context context;
	private static final String POSITION = "position";

	private String mUid;

	private boolean mHasMoreData = false;
	private boolean mIsDeleteMode = false;

	/**
	 * Set only when the constructor's context is a NoticeActivity; otherwise delete-button clicks
	 * do nothing.
	 */
	NoticeActivity mNoticeActivity;

	public NoticeListAdapter(Context context, List noticeList) {
		this.noticeList = noticeList;
		this.context = context;
		if(context instanceof NoticeActivity){
			mNoticeActivity = (NoticeActivity) context;
		}
	}

	/**
	 * Parses each messageId as an int and removes only the first entry equal to mid, then stops;
	 * e.g. mid 42 over ids "7","42","42" removes the second entry only. A messageId that is not a
	 * decimal int makes Integer.valueOf throw.
	 */
	public void filterDeleted(long mid){
		Iterator iter = noticeList.iterator();
		while(iter.hasNext()){
			MessageData data = (MessageData)iter.next();
			int id = Integer.valueOf(data.messageId);
			if(mid == id){
				iter.remove();
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return noticeList == null ? 0 : noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null or position is at or past its end.
		return (noticeList == null || noticeList.size() <= position)? null : noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		MessageData md = (MessageData) getItem(position);
		// The id is the messageId parsed as a long, or -1 when there is no item at that position.
		return  (md == null) ? -1 : Long.valueOf(md.messageId);
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// getView relies on position being below getCount, so md is dereferenced without a null
		// check.
		MessageData md = (MessageData) getItem(position);

		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.kok_notice_list_row, null);
		}

		RecyclableImageView headPhotoView = (RecyclableImageView) view.findViewById(R.id.user_photo);
		TextView labelTime = (TextView) view.findViewById(R.id.label_time);
		TextView labelContent = (TextView) view.findViewById(R.id.label_content);
		RecyclableImageView noticeSideImage =  (RecyclableImageView) view.findViewById(R.id.notice_side);
		RecyclableImageView noticeOpBtn =  (RecyclableImageView) view.findViewById(R.id.notice_op);
		RecyclableImageView noticeSideLine = (RecyclableImageView)view.findViewById(R.id.notice_side_line);

		// The bundle travels with the image URL to RecyclableImageView: the row position, an
		// expected width and a request for a rounded bitmap.
		Bundle options = new Bundle();
		options.putInt(POSITION, position);
		options.putInt("_kok_exp_width_",
				KOKApplication.DefaultUserIconWidth);
		options.putBoolean("_round_bitmap_", true);

		// The default head bitmap is set on every bind; the remote picture is requested only when
		// md.picture is present.
		Bitmap defaultBmap = KOKApplication.imageStorage.defaultHeadBitmap;
		headPhotoView.setDefaultBitmap(defaultBmap);
		if(md.picture != null){
			headPhotoView.setImageInfo(md.picture.url,options);
		}

		labelTime.setText(CommonUtils.formatDateTime(context, md.createTime));

		// content is HTML rendered by Html.fromHtml, so for types 1, 2 and 12 a name "Ann" becomes
		// "<font color='#ff6600'>Ann</font>" followed by the localized text. Those branches also
		// write that text back into md.content on the list's own MessageData object.
		String content = "";
		if(md.type == 1){
			// someone recommended a record
			md.content = this.context.getString(R.string.record_recommended);
			content = "";
			if(!TextUtils.isEmpty(md.name)){
				content += "<font color='#ff6600'>" + md.name + "</font>";
			}
			content += md.content;
		}else if(md.type == 2){
			// someone recommended a song
			String songName = TextUtils.isEmpty(md.songName)? "song" : md.songName;
			md.content = this.context.getString(R.string.song_recommended, songName);
			content = "";
			if(!TextUtils.isEmpty(md.name)){
				content += "<font color='#ff6600'>" + md.name + "</font>";
			}
			content += md.content;
		}else if(md.type == 12){
			// someone sent a flower
			md.content =  this.context.getString(R.string.sent_flower_to_you);
			content = "";
			if(!TextUtils.isEmpty(md.name)){
				content += "<font color='#ff6600'>" + md.name + "</font>";
			}
			content += md.content;
		}else if(md.type == 0){
			// Type 0 and any unlisted type show md.content unchanged; types 9 and 10 prepend a
			// fixed phrase.
			content += md.content;
		}else if(md.type == 9){
			// rank reached
			content += "恭喜您获得了" + md.content;
		}else if(md.type == 10){
			// level up
			content += "恭喜您升级为" + md.content;
		}else{
			content += md.content;
		}

		labelContent.setText(Html.fromHtml(content));

		// unread marker
		if (md.isRead == 0) {
			noticeSideImage.setVisibility(View.VISIBLE);
		} else {
			noticeSideImage.setVisibility(View.GONE);
		}

		if(mIsDeleteMode){
			noticeSideLine.setVisibility(View.GONE);
			noticeOpBtn.setVisibility(View.VISIBLE);

			// A new listener is set on each bind, so a recycled row always deletes the position it
			// currently shows.
			noticeOpBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mNoticeActivity != null){
						mNoticeActivity.deleteItem(position);
					}
				}
			});
		}else{
			noticeOpBtn.setVisibility(View.GONE);
			noticeSideLine.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Stores the list reference as given, without copying.
	 */
	public void setData(List noticeList, boolean hasMoreData) {
		this.noticeList = noticeList;
		this.mHasMoreData = hasMoreData;
	}

	public void setUid(String uid){
		this.mUid = uid;
	}

	public void setDeleteMode(boolean deleteMode){
		mIsDeleteMode = deleteMode;
	}
}
