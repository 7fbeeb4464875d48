/*
 * Binds Comment objects to rows of a comment list. Each row shows an avatar, a reply-target line,
 * the user ID and name with a gender icon, the decoded comment text and a time label. Every bind
 * rewires the avatar click to open the commenter's profile through CommonUtils, so a recycled row
 * opens the user it currently shows. The reply icon and reply line are set visible or gone on
 * every bind, because recycled views keep whatever visibility the previous comment left.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.widget.RecyclableImageView;

import java.util.List;

import unnamed.Comment;
import unnamed.CommonUtils;
import unnamed.HtmlEntityDecoder;

public class CommentAdapter extends BaseAdapter {
    private static final String TAG = "CommentAdapter";

    private List commentList;

    private static final String IMAGE_TOKEN = "image_token";
    Context context;

    public CommentAdapter(Context context, List data) {
        this.commentList = data;

        this.context = context;
    }

    @Override
    public int getCount() {
        return this.commentList == null ? 0 : this.commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.commentList == null ? null : (Comment) this.commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Comment comment = (Comment) getItem(position);

        if (comment == null) {
            return convertView;
        }

        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.song_detail_comment_listitem, null);
        }

        RecyclableImageView rImageView = (RecyclableImageView) convertView.findViewById(R.id.comment_user_info_icon);
        // Comments written by the user stored under "host_id" in preferences hide the reply icon;
        // all others show it with the reply background.
        if (comment.userId.equals(KOKApplication.preference.getString("host_id"))) {
            rImageView.setVisibility(View.GONE);
        } else {
            rImageView.setVisibility(View.VISIBLE);
            rImageView.setBackgroundResource(R.drawable.comment_replay_bg);
            rImageView.setVisibility(View.VISIBLE);

        }

        RecyclableImageView imageView = (RecyclableImageView) convertView.findViewById(R.id.comment_user_info_image);
        // The image options carry the position as a token, an expected width scaled from screen
        // density, and a round-bitmap flag.
        Bundle opt = new Bundle();
        opt.putInt(IMAGE_TOKEN, position);
        // Multiplying before dividing keeps integer precision: at density 480 the width is 54 *
        // 480 / 160 = 162.
        opt.putInt("_kok_exp_width_", KOKApplication.ScreenDensity * 54 / 160);
        opt.putBoolean("_round_bitmap_", true);
        // The default avatar is set first, so a comment without headImage does not keep the
        // previous row's picture.
        imageView.setImageInfo(R.drawable.ic_header_avatar, opt);
        if (!TextUtils.isEmpty(comment.headImage)) {
            imageView.setImageInfo(CommonUtils.toSizedImageUrl(comment.headImage, 3), opt);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String userId = comment.userId;
                CommonUtils.openUserProfileById(context, userId);

            }
        });

        TextView replayUserInfo = (TextView) convertView.findViewById(R.id.comment_reply_content);
        // A replyUserId of "0" marks a comment that answers no one, so the reply line is hidden.
        if (!comment.replyUserId.equals("0")) {
            String replyYou = context.getString(R.string.reply_you);
            // Html.fromHtml renders the font tag, so only the replied user's name is colored,
            // followed by a colon.
            String replay = replyYou + "<font color='#ff6600'>" + comment.replyUserName + "</font>"
                    + ":";
            replayUserInfo.setVisibility(View.VISIBLE);
            replayUserInfo.setText(Html.fromHtml(replay));
        } else {
            replayUserInfo.setVisibility(View.GONE);
        }

        TextView tUserKokID = (TextView) convertView.findViewById(R.id.comment_user_info_name_kokid);
        tUserKokID.setText("ID:" + comment.userId);

        TextView tUserName = (TextView) convertView.findViewById(R.id.comment_user_info_name);
        tUserName.setText(comment.userName);
        // Gender 1 picks the male icon; any other value picks the female one.
        tUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, comment.gender == 1 ? R.drawable.icon_male
                : R.drawable.icon_female, 0);

        // Entities in the content are decoded and the result is set as plain text, not parsed as
        // HTML.
        String html = HtmlEntityDecoder.decodeHtmlEntities(comment.content);

        TextView replay = (TextView) convertView.findViewById(R.id.comment_replay_content);
        replay.setText(html);

        String description = null;
        // A ready-made timeDescription takes precedence; otherwise createTime is formatted
        // locally.
        if (comment.timeDescription != null) {
            description = comment.timeDescription;
        } else {
            description = CommonUtils.formatDateTime(this.context, comment.createTime);
        }

        TextView desc = (TextView) convertView.findViewById(R.id.comment_reply_createtime);
        desc.setText(description);

        return convertView;
    }

    public void setData(List data) {
        this.commentList = data;
    }
}
