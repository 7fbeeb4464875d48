/*
 * Shows local songs as list rows, of which at most one at a time is expanded to show sing and MV
 * buttons. mSingPos holds that row: tapping a row's select image toggles it, and each getView
 * draws a row expanded or collapsed by comparing its position with mSingPos. The sing and MV
 * buttons start their screen with the song marked as local and collapse the row again.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garreno.ntc.kok.KOKActivity;
import com.garreno.ntc.kok.MVActivity;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.SongData;
import com.garreno.ntc.widget.RecyclableImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import unnamed.CommonUtils;

public class LocalSongAdapter extends BaseAdapter {

    private List mSongList;

    Context context;

    /**
     * Position of the expanded row, or -1 when no row is expanded.
     */
    public int mSingPos = -1;

    ListView mListView;
    
    public LocalSongAdapter(Context mContext, List localSongList,
            ListView listView) {
        this.mSongList = localSongList;
        context = mContext;
        mListView = listView;
    }

    @Override
    public int getCount() {
        if (null == mSongList) {
            return 0;
        } else {
            return mSongList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        if (mSongList != null && position < mSongList.size()) {
            return mSongList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The item and position are captured by the listeners below, which are replaced on every
        // bind, so they act on the song this row shows now.
        final SongData item = (SongData) getItem(position);
        View view;
        if (null == convertView) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.activity_song_library_item, null);
        } else {
            view = convertView;
        }

        final TextView songnameTv = (TextView) view.findViewById(R.id.songname);
        final TextView singerTv = (TextView) view.findViewById(R.id.singer);
        final RecyclableImageView singVideo = (RecyclableImageView) view
                .findViewById(R.id.selectsong);
        final RecyclableImageView startSingIv = (RecyclableImageView) view
                .findViewById(R.id.begin_sing);
        final RecyclableImageView startMvIv = (RecyclableImageView) view
                .findViewById(R.id.begin_mv);
        songnameTv.setText(item.songName);
        singerTv.setText(item.singer);

        // Icon and both buttons are set on every bind, because a recycled view may still show
        // another row's expanded state.
        if (mSingPos == position) {
            singVideo.setImageInfo(R.drawable.selectsong_pop, null);
            startSingIv.setVisibility(View.VISIBLE);
            startMvIv.setVisibility(View.VISIBLE);
        } else {
            singVideo.setImageInfo(R.drawable.selectsong, null);
            startSingIv.setVisibility(View.INVISIBLE);
            startMvIv.setVisibility(View.INVISIBLE);
        }

        singVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "k_localsong_sing");
                // Toggle: tapping the expanded row collapses it, and tapping another row moves the
                // expansion there, e.g. from 2 to 5, so row 2 draws collapsed once it is rebound.
                if (mSingPos != position) {
                    mSingPos = position;
                } else {
                    mSingPos = -1;
                }
                CommonUtils.restoreListPosition(mListView);
            }
        });

        startSingIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Collapses this row's views at once and clears mSingPos after launching, so no
                // row is drawn expanded when the list rebinds.
                singVideo.setImageInfo(R.drawable.selectsong, null);
                startSingIv.setVisibility(View.INVISIBLE);
                startMvIv.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(context, KOKActivity.class);
                intent.putExtra("extra_song_data", item);
                intent.putExtra("IS_LOCAL", true);
                context.startActivity(intent);
                mSingPos = -1;
            }
        });

        startMvIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same steps as the sing button, but opens the MV screen.
                singVideo.setImageInfo(R.drawable.selectsong, null);
                startSingIv.setVisibility(View.INVISIBLE);
                startMvIv.setVisibility(View.INVISIBLE);

                    Intent intent = new Intent(context, MVActivity.class);
                    intent.putExtra("extra_song_data", item);
                    intent.putExtra("IS_LOCAL", true);
                    context.startActivity(intent);
               
                mSingPos = -1;
            }
        });
        return view;
    }

    public void setData(List list) {
        mSongList = list;
    }

}
