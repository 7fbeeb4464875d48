/*
 * Shows a ranked list of RecordData, one row per record with avatar, score, user name and song
 * name, followed by one footer row. Record rows use view type 0; the footer, whose position has no
 * item, uses type 1. Because getViewTypeCount returns 2, the list view recycles a view only into a
 * row of the same type, which keeps the tag cast in getView consistent. setData replaces the list
 * and the more-data flag together.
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

public class DayRankAdapter extends BaseAdapter {

    private static final String TAG = "DayRankAdapter";

    private static final String IMAGE_TOKEN = "image_token";

    private List recordList;

    private int mEachCount = 0;

    private boolean mHasMoreData = false;

    Context context;

    public DayRankAdapter(Context context, int eachCnt) {
        this.context = context;
        this.mEachCount = eachCnt;
    }

    @Override
    public int getCount() {
        // one extra row for the "load more" footer
        return this.recordList == null ? 1 : this.recordList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Any position at or past the list size yields null; given getCount, that is only the
        // footer position.
        if (this.recordList == null || this.recordList.size() <= position) {
            return null;
        }

        return this.recordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The type depends only on whether getItem finds a record, which matches the branch getView
     * takes.
     */
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item != null) {
            return 0;
        }

        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RecordData recordData = (RecordData) getItem(position);

        if (recordData != null) {
            ImageView msgflag;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.recordlistrank_listitem, null);
                msgflag = (ImageView) convertView.findViewById(R.id.list_item_framelayout);
                // The frame ImageView is cached as the tag, so reused rows skip the lookup.
                convertView.setTag(msgflag);
            } else {
                msgflag = (ImageView) convertView.getTag();
            }
            // set user head image
            RecyclableImageView czIcon = (RecyclableImageView) convertView.findViewById(R.id.list_item_osd_headicon);
            // The default avatar is applied first, so a recycled row never keeps another user's
            // head image when this record has none.
            czIcon.setDefaultBitmap(KOKApplication.imageStorage.defaultBitmap);

            if (!TextUtils.isEmpty(recordData.userHeadImage)) {
                Bundle opt = new Bundle();
                opt.putInt(IMAGE_TOKEN, position);
                // At density 480 this gives 40 * 480 / 160 = 120.
                opt.putInt("_kok_exp_width_", KOKApplication.ScreenDensity * 40 / 160);
                opt.putBoolean("_round_bitmap_", true);
                czIcon.setImageInfo(CommonUtils.toSizedImageUrl(recordData.userHeadImage, 3), opt);
            }

            // The first three positions get distinct frame drawables and all others a flat color.
            // Every branch sets the background, so a recycled top-three view does not carry its
            // frame to a lower rank.
            if (position == 0) {
                msgflag.setBackgroundResource(R.drawable.rank_list_frame_1);
            } else if (position == 1) {
                msgflag.setBackgroundResource(R.drawable.rank_list_frame_2);
            } else if (position == 2) {
                msgflag.setBackgroundResource(R.drawable.rank_list_frame_3);

            } else {
                msgflag.setBackgroundColor(context.getResources().getColor(R.color.dashline_black_color));
            }

            TextView frameCount = (TextView) convertView.findViewById(R.id.list_item_count);
            frameCount.setText(Integer.toString(recordData.score));

            TextView username = (TextView) convertView.findViewById(R.id.list_item_osd_username);
            username.setText(recordData.userName);
            username.setCompoundDrawablesWithIntrinsicBounds(0, 0, recordData.gender == 1 ? R.drawable.icon_male
                    : R.drawable.icon_female, 0);

            TextView mSongName = (TextView) convertView.findViewById(R.id.list_item_osd_songname);
            // When songData is missing, a fixed placeholder name is shown instead.
            mSongName.setText(recordData.songData == null ? "未知歌曲" : "" + recordData.songData.songName);

        } else {

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.recordlistrank_more_item, null);
            }

            TextView loadMoreText = (TextView) convertView.findViewById(R.id.load_more_text);
            // The footer text is hidden while more data is expected and shown once hasMoreData is
            // false.
            if (mHasMoreData) {
                loadMoreText.setVisibility(View.GONE);
            } else {
                loadMoreText.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setData(List data, boolean hasMoreData) {
        this.recordList = data;
        this.mHasMoreData = hasMoreData;
    }

}
