/*
 * Feeds an endlessly repeating banner of advertisement images: getCount reports Integer.MAX_VALUE
 * and getView wraps the position onto the list given to setData, so each banner comes round again
 * as the user scrolls. Tapping a banner logs an analytics event and then, depending on the
 * banner's type, opens an album page, a game or a rules page.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garreno.ntc.kok.AlbumDetailActivity;
import com.garreno.ntc.kok.GameActivity;
import com.garreno.ntc.kok.GameRulerActivity;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.widget.RecyclableImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import unnamed.AdvertisementData;

public class ImageAdapter extends BaseAdapter {

    Context mContext;

    private LayoutInflater mInflater;
    
    private List advertisementDataList;

    public ImageAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Practically endless, so the banner can keep scrolling in one direction; getView reaches
        // the real entries with position % size.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Expects an index already inside the list; getView passes the wrapped index, not the raw
        // position.
        return advertisementDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // Wraps the position: e.g. with 3 banners, position 7 shows entry 7 % 3 = 1. setData must
        // have supplied a non-empty list before the first call.
        final AdvertisementData item = (AdvertisementData)getItem(position%advertisementDataList.size());
        if( item == null ){
            return view;
        }
        if (null == view) {
            view = mInflater.inflate(R.layout.image_item, null);
        }

        final RecyclableImageView v = (RecyclableImageView)view.findViewById(R.id.imageview);
        v.setImageInfo(item.headUrl, null);

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(mContext, "k_vod_banner");
                // Type 0 opens an album by id, type 1 a game by id and type 2 a fixed rules page;
                // any other type only logs the event.
                if( item.type == 0 ){
                    Intent intent = new Intent(mContext,
                            AlbumDetailActivity.class);
                    intent.putExtra("extra_type", 1);
                    intent.putExtra("extre_album", item.id);
                    mContext.startActivity(intent);
                }else if( item.type == 1){
                    Intent intent = new Intent(mContext,
                            GameActivity.class);
                    intent.putExtra("gameid", item.id);
                    intent.putExtra("extra_type_from", 1);
                    mContext.startActivity(intent);
                }else if( item.type == 2){
                    Intent intent = new Intent(mContext,
                            GameRulerActivity.class);
                    intent.putExtra("URL", "http://k.example/");
                    mContext.startActivity(intent);
                }
            }
        });

        return view;
    }
    
    public void setData(List list ){
        advertisementDataList = list;
    }

}
