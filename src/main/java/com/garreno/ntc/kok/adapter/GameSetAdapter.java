/*
 * Shows matches as rows with a cover image and a status line, always followed by one footer row.
 * getCount adds that row (1 when matchList is null), getItem returns null for it, and
 * getItemViewType gives it its own recycle group. For a match whose status is not 1, getView calls
 * calGameEndTime, which splits the time left into units and passes them to setGameStateContent.
 * That method writes the shared gameStateContent field, which getView reads right afterwards, so
 * the call must come first.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.MatchData;
import com.garreno.ntc.widget.RecyclableImageView;

import java.util.Calendar;
import java.util.List;

import unnamed.CommonUtils;

public class GameSetAdapter extends BaseAdapter {
    private Context context;
    private List matchList;
    private boolean mHasMoreData;
    /**
     * Scratch output of setGameStateContent, valid only right after calGameEndTime.
     */
    private String gameStateContent;
    private static final String IMAGE_TOKEN = "image_token";

    public GameSetAdapter(Context c) {
        context = c;
    }

    /**
     * Takes effect at the next getView; there is no notify call here.
     */
    public void setData(List matchData, boolean hasMoreData) {
        matchList = matchData;
        mHasMoreData = hasMoreData;
    }

    /**
     * Once one unit is nonzero, every smaller unit is printed even when it is 0. Years 0, days 2,
     * hours 0, minutes 5, seconds 0 give "距离结束还有2天0小时5分0秒". All zero gives the ended message. A
     * past end time gives negative parts, which also give the ended message.
     */
    private void setGameStateContent(long year, long day, long hour, long minute, long second) {
        gameStateContent = "距离结束还有";
        boolean contains = false;
        if (year != 0) {
            contains = true;
            gameStateContent += year + "年";
        }
        if (day != 0 || contains == true) {
            contains = true;
            gameStateContent += day + "天";
        }
        if (hour != 0 || contains == true) {
            contains = true;
            gameStateContent += hour + "小时";
        }
        if (minute != 0 || contains == true) {
            contains = true;
            gameStateContent += minute + "分";
        }
        if (second != 0 || contains == true) {
            contains = true;
            gameStateContent += second + "秒";
        }
        if (contains == false || year < 0 || day < 0 || hour < 0 || minute < 0 || second < 0) {
            gameStateContent = "比赛已结束，点击查看结果";
        }
    }

    /**
     * endTime must be epoch milliseconds as a decimal string; Long.parseLong throws
     * NumberFormatException for anything else, null included.
     */
    public void calGameEndTime(String endTime) {

        long endLongTime = Long.parseLong(endTime);
        Calendar nowTime = Calendar.getInstance();
        long nowTimeSi = nowTime.getTime().getTime();
        // Reuses the same Calendar, so endTimeSi ends up equal to endLongTime.
        nowTime.setTimeInMillis(endLongTime);
        long endTimeSi = nowTime.getTime().getTime();
        long diff = endTimeSi - nowTimeSi;

        // Java division truncates, so each unit is what the larger ones leave: diff 90,061,000
        // gives 1 day, 1 hour, 1 minute and 1 second. A negative diff gives zero or negative
        // parts.
        long days = diff / (1000 * 60 * 60 * 24);

        long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
                * (1000 * 60 * 60))
                / (1000 * 60);
        long second = (diff - days * (1000 * 60 * 60 * 24) - hours
                * (1000 * 60 * 60) - minutes * (1000 * 60))
                / 1000;
        long milliSecond = (diff - days * (1000 * 60 * 60 * 24) - hours
                * (1000 * 60 * 60) - minutes * (1000 * 60))
                % 1000;
        long years = 0;
        gameStateContent = "";
        // Days beyond a year fold into 365-day years: 400 days gives 1 year and 35 days.
        if (days >= 365) {
            years = days / 365;
            days = days % 365;
        }
        setGameStateContent(years, days, hours, minutes, second);
    }

    @Override
    public int getCount() {
        if (matchList != null) {
            return matchList.size() + 1;
        }
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Any position at or past the list end, the footer included, gives null.
        if (matchList != null && matchList.size() > position) {
            return matchList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Match rows are type 0 and the footer is type 1.
        return (getItem(position) != null) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MatchData data = (MatchData) getItem(position);

        if (data != null) {
            View v;
            if (convertView == null) {
                v = View.inflate(context, R.layout.item_match, null);
            } else {
                v = convertView;
            }
            final RecyclableImageView coverImg = (RecyclableImageView) v.findViewById(R.id.cover_img);
            ViewGroup.LayoutParams lp = coverImg.getLayoutParams();
            lp.width = KOKApplication.ScreenWidth;
            // Keeps a 640:222 shape at screen width: a width of 1080 gives a height of 374.
            lp.height = 222 * KOKApplication.ScreenWidth / 640;
            coverImg.setLayoutParams(lp);
            TextView stateText = (TextView) v.findViewById(R.id.state_text);

            Bundle imageConfig = new Bundle();
            imageConfig.putInt(IMAGE_TOKEN, position);
            // An image loads only when picUrl is non-empty; the row position goes along under
            // IMAGE_TOKEN.
            if (!TextUtils.isEmpty(data.picUrl)) {
                coverImg.setImageInfo(CommonUtils.toSizedImageUrl(data.picUrl, KOKApplication.ScreenWidth), imageConfig);
            }

            // Status 1 shows the ended text; any other status computes a countdown from overTime
            // at bind time, so the text changes only when the row is bound again.
            if (data.status == 1) {
                stateText.setText("比赛已结束，点击查看结果>>");
            } else {
                calGameEndTime(((MatchData) matchList.get(position)).overTime);
                stateText.setText(gameStateContent);
            }
            return v;

        } else {
            View v;
            if (convertView == null) {
                v = View.inflate(context, R.layout.listview_footer, null);
            } else {
                v = convertView;
            }
            final TextView loadMoreView = (TextView) v.findViewById(R.id.footer_text);
            // The footer text is hidden while more data may come and shown once there is none.
            if (mHasMoreData) {
                loadMoreView.setVisibility(View.GONE);
            } else {
                loadMoreView.setVisibility(View.VISIBLE);
            }
            return v;
        }
    }

}
