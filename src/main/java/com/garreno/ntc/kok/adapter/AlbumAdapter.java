/*
 * Binds a list of AlbumData to rows that show a cover image and the album name. It inflates the
 * attention-list item layout only when the list view supplies no convertView to reuse. getCount
 * reports zero for a null list, and setData replaces the list without notifying, so the caller
 * must trigger the refresh.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.AlbumData;
import com.garreno.ntc.widget.RecyclableImageView;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    private static final String IMAGE_TOKEN = "image_token";

    private List albumList;

    private Context context;

    public AlbumAdapter(Context context, List data) {
        this.albumList = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.albumList == null ? 0 : this.albumList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.albumList == null ? null : (AlbumData) this.albumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AlbumData album = (AlbumData) getItem(position);

        // A null item returns convertView, which is itself null when no view is being recycled.
        if (album == null) {
            return convertView;
        }

        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.userprofile_attention_list_item, null);
        }

        RecyclableImageView rImageView = (RecyclableImageView) convertView.findViewById(R.id.osd_headicon);
        // Resetting to the application-wide default bitmap before the optional URL keeps a
        // recycled row from showing another album's cover when picUrl is empty.
        rImageView.setDefaultBitmap(KOKApplication.imageStorage.defaultBitmap);
        if (!TextUtils.isEmpty(album.picUrl)) {
            rImageView.setImageInfo(album.picUrl, null);
        }

        TextView tUserName = (TextView) convertView.findViewById(R.id.osd_username);
        tUserName.setText(album.name);

        return convertView;
    }

    public void setData(List data) {
        this.albumList = data;
    }

}
