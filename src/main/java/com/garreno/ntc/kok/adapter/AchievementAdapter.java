/*
 * Binds a list of MedalInfo objects to list rows, one row per medal. Each row shows the medal
 * picture, the description followed by the highlighted medal name, and the formatted creation
 * time. getView reads items through getItem, so a null list or an out-of-range position gives no
 * item, and the passed convertView is returned unchanged. setData only swaps the list reference
 * and does not call notifyDataSetChanged.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garreno.ntc.kok.R;
import com.garreno.ntc.widget.RecyclableImageView;

import java.util.List;

import unnamed.CommonUtils;
import unnamed.MedalInfo;

public class AchievementAdapter extends BaseAdapter {
    private static final String TAG = "AchievementAdapter";

    private static final String IMAGE_TOKEN = "image_token";

    private List achievementList;

    private Context context;

    public AchievementAdapter(Context context, List data) {
        this.achievementList = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.achievementList == null ? 0 : this.achievementList.size();
    }

    @Override
    public Object getItem(int position) {
        // Checking the size as well as null means a position past the end returns null instead of
        // reaching List.get.
        if (this.achievementList == null || this.achievementList.size() <= position) {
            return null;
        }

        return this.achievementList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MedalInfo medal = (MedalInfo) getItem(position);

        if (medal == null) {
            return convertView;
        }

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.record_list_item, null);
        }

        RecyclableImageView imageView = (RecyclableImageView) convertView.findViewById(R.id.album_cover);
        // The placeholder drawable is set first, so a recycled row never keeps the previous
        // medal's picture when this medal has no URL.
        imageView.setImageInfo(R.drawable.ic_custom_picture, null);
        if (!TextUtils.isEmpty(medal.picture.url)) {
            imageView.setImageInfo(medal.picture.url, null);
        }

        // highlight the medal name that follows the description
        int start = medal.description.length();
        // The span is offset past the two separating spaces. For description "abc" and name
        // "Gold", start is 3 and end is 6, so the span covers indices 5 to 9, which is exactly
        // "Gold" in "abc  Gold".
        int end = medal.medalName.length() + 2;
        ss = new SpannableString(medal.description + "  " + medal.medalName);
        ss.setSpan(new ForegroundColorSpan(0xffff6600), start + 2, start + end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView medalName = (TextView) convertView.findViewById(R.id.record_name);
        medalName.setText(ss);

        String createTime = CommonUtils.formatDateTime(context, medal.createTime);

        TextView desc = (TextView) convertView.findViewById(R.id.record_desc);
        desc.setText(createTime);

        return convertView;
    }

    /**
     * A single field shared by all rows and rebuilt on every getView call; each row's TextView
     * receives the instance built during its own bind.
     */
    SpannableString ss = null;

    public void setData(List data) {
        this.achievementList = data;
    }
}
