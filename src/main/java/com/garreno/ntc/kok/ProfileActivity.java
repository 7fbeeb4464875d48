/*
 * Shows a profile screen, either for the signed-in host or for another user, as a header view of
 * user details above a paged feed list. It is the host's own profile when no user id is passed or
 * the id matches the stored host_id. onStart and the pull view's refresh callbacks drive loading
 * through fetchUserData and fetchFeedData. Every HTTP call runs as a ThreadedTask reporting to the
 * shared mHttpCallback, which routes on the request tag, parses the body and posts UI updates with
 * runOnUiThread. On its own profile the host can pick a camera or gallery image for the cover or
 * avatar, which UploadBgImageService uploads; isFinish gates repeat uploads and an UPLOAD_FINISH
 * broadcast reopens it. On another user's profile a bottom toolbar offers follow and unfollow.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garreno.ntc.kok.adapter.FeedListAdapter;
import com.garreno.ntc.kok.service.UploadBgImageService;
import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.HideableRelativeLayout;
import com.garreno.ntc.widget.MyListView;
import com.garreno.ntc.widget.PullToRefreshView;
import com.garreno.ntc.widget.RecyclableImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.DebugLog;
import unnamed.FeedListParser;
import unnamed.FooterRefreshListener;
import unnamed.HeaderRefreshListener;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ListLoadState;
import unnamed.MedalInfo;
import unnamed.MessageDialog;
import unnamed.ScrollListener;
import unnamed.ThreadedTask;
import unnamed.UserDataListener;
import unnamed.UserParser;
import unnamed.VisibilityListener;
import unnamed.WindowToast;

/**
 * Receives clicks for its own views and the header and footer refresh callbacks of the
 * PullToRefreshView.
 */
public class ProfileActivity extends Activity implements View.OnClickListener, FooterRefreshListener, HeaderRefreshListener {

    protected static final String TAG = "ProfileActivity";
    /**
     * When both extras are present, initWidget uses the parcelled UserData and ignores EXTRA_UID.
     */
    public static final String EXTRA_USERDATA = "extra_userdata";
    public static final String EXTRA_UID = "extra_uid";
    public static final int RESULT_CODE_MODIFIED = 1;
    public static final int RESULT_CODE_UNMODIFIED = 0;

    /**
     * Bundle keys put into the image parameters for avatar and badge icons, with the view id or
     * medal id as the value.
     */
    private static final String ACHIEVE_ID_TOKEN = "achieve_id";
    private static final String IMAGE_TOKEN = "image_token";
    /**
     * Tags set on each HttpRequest; mHttpCallback reads them back to pick the parser, the
     * follow-up UI update and the error text.
     */
    private static final int HTTP_TAG_GETUSERINFO = 0;
    private static final int HTTP_TAG_GETSONGLIST = 1;
    private static final int HTTP_TAG_GETFEEDDATA = 2;
    private static final int HTTP_TAG_ADDATTENTION = 3;
    private static final int HTTP_TAG_REMOVEATTENTION = 4;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECTCAMERA = 1;
    private static final int REQUEST_CODE_SELECTPHOTO = 2;
    private static final int REQUEST_CODE_MODIFYINFO = 3;

    /**
     * Given to ListLoadState at construction; fetchFeedData reads the page size from that helper,
     * not from this constant.
     */
    private static final int FETCH_MAX_FEED_COUNT = 50;

    private PullToRefreshView mPullView;
    /**
     * Inflated from one of two layouts depending on mIsMyProfile; all user detail widgets are
     * looked up inside it.
     */
    View mHeadView;

    private RecyclableImageView mProfileBgImage;

    private RecyclableImageView mUserIcon;
    private TextView mUserName;
    private TextView mUserId;
    private ImageView mSexIcon;
    private TextView mLevelText;
    private TextView mFansCount;
    private TextView mFlowerCount;
    private TextView mSongCount;

    private TextView mFriendsCount;
    private TextView mListenCount;
    private TextView mTitleView;
    private View mAddAttentionView;
    private View mRemoveAttentionView;
    private LinearLayout mBadgeListLayout;

    private View mMasterpieceLayout;
    private View mMasterpieceSongLayout;
    private TextView mMasterpieceSongName;
    private TextView mMasterpieceSongSingerName;
    private RecyclableImageView mMasterpieceSongIcon;

    /**
     * On another user's profile, scrolling shows and hides it; on the own profile it is GONE from
     * the start.
     */
    HideableRelativeLayout mToolbar;
    MyListView mListView;

    /**
     * Id of the profile being shown; on the own profile it is replaced by the stored host_id, in
     * initWidget and again in updateFeedListUI.
     */
    String mUid;
    /**
     * Set once in initWidget; chooses the layout, the receivers, the click targets and the data
     * source.
     */
    boolean mIsMyProfile = false;
    UserData mUserData;
    /**
     * Starts true, is set true by the login broadcast and is cleared when a feed response arrives;
     * onStart reloads everything while it is true and only the user data once it is false.
     */
    boolean mDataStale = true;
    /**
     * Guard against overlapping feed loads: a fetchFeedData call made while it is true returns at
     * once and is not queued; mHttpCallback.onStop clears it.
     */
    boolean mIsFetchingFeed = false;
    /**
     * Blocks further cover clicks for 500 ms after one is handled.
     */
    boolean mModifyingBg = false;

    FeedListAdapter mAdapter;

    /**
     * One task per request kind; starting a new request of a kind cancels the pending one of that
     * kind first.
     */
    private ThreadedTask mUserDataRRSynHttp;
    private ThreadedTask mFeedDataRRSynHttp;
    private ThreadedTask mAttentionRRSynHttp;

    ListLoadState mFeedPullHelper;

    /**
     * UPDATE_BG or UPDATE_HEAD, set by the click that opens the picker; onActivityResult maps it
     * to extra_image_type 0 or 1.
     */
    private String typePic;
    private final String UPDATE_HEAD = "update_head";
    private final String UPDATE_BG = "update_bg";
    /**
     * Path of the chosen image: the camera output file set before capture, or the gallery Uri
     * resolved to a file path. It is sent to the upload service as bgImagePath.
     */
    String bgImageUrl;
    /**
     * True when no upload is running. Starting the upload service sets it false; a rejected file
     * or the UPLOAD_FINISH broadcast sets it true again.
     */
    boolean isFinish = true;

    /**
     * Only builds the widgets; data loading starts in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_main);

        initWidget();
    }

    /**
     * Reads the target user from the intent, decides own profile or not, wires views and
     * listeners, then draws whatever data is already known. The returned true is ignored by
     * onCreate.
     */
    private boolean initWidget() {

        Intent intent = getIntent();
        mUserData = intent.getParcelableExtra(EXTRA_USERDATA);
        if (mUserData != null) {
            mUid = mUserData.userId;
        } else {
            mUid = intent.getStringExtra(EXTRA_UID);
        }

        // A missing id counts as the own profile. Swapping in hostUid lets later requests and the
        // adapter use the real id.
        String hostUid = KOKApplication.preference.getString("host_id");
        if (mUid == null || mUid.equals(hostUid)) {
            mIsMyProfile = true;
            mUid = hostUid;
        } else {
            mIsMyProfile = false;
        }

        // The receivers are registered only for the own profile, and onDestroy unregisters them
        // under the same condition, so the two checks must stay in step.
        if (mIsMyProfile) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.garreno.ntc.action_login");
            registerReceiver(mBroadcastReceiver, filter);

            IntentFilter filter1 = new IntentFilter();
            filter1.addAction("UPLOAD_FINISH");
            registerReceiver(feedListBroadcastReceiver, filter1);
        }

        // The two header layouts are not identical, which is why mFriendsCount, mListenCount and
        // mBadgeListLayout are null-checked before use.
        LayoutInflater inflater = getLayoutInflater();
        if (mIsMyProfile) {
            mHeadView = inflater.inflate(R.layout.musicbox_head, null);
        } else {
            mHeadView = inflater.inflate(R.layout.friend_profile_head, null);
        }
        mHeadView.setVisibility(View.VISIBLE);
        mListView = (MyListView) this.findViewById(R.id.feed_lv);
        mListView.addHeaderView(mHeadView);
        // When the list's visibility changes, the change is passed on to the detached header view
        // and the adapter is told to release its resources.
        mListView.setOnVisibleChangedListener(new VisibilityListener() {

            @Override
            public void OnVisibleChanged(int visibility, Object token) {
                mHeadView.dispatchWindowVisibilityChanged(visibility);
                mAdapter.releaseRes();
            }
        }, null);

        findViewById(R.id.back_btn).setOnClickListener(this);
        mTitleView = (TextView) findViewById(R.id.title_txt);
        mToolbar = (HideableRelativeLayout) findViewById(R.id.bottom_bar_list);
        mAddAttentionView = findViewById(R.id.add_friend_opt_btn);
        mAddAttentionView.setOnClickListener(this);
        mRemoveAttentionView = findViewById(R.id.post_detail_remove_friend_btn);
        mRemoveAttentionView.setOnClickListener(this);
        mBadgeListLayout = (LinearLayout) findViewById(R.id.badge_list);
        if (mBadgeListLayout != null) {
            mBadgeListLayout.setOnClickListener(this);
        }

        mPullView = (PullToRefreshView) findViewById(R.id.musicbox_pull_view);
        // Pull-down is blocked, yet a header refresh listener is still registered, so
        // onHeaderRefresh runs only if the pull view calls it some other way.
        mPullView.blockPullDown();
        mPullView.setOnHeaderRefreshListener(this);
        mPullView.setOnFooterRefreshListener(this);
        if (mIsMyProfile == false) {
            mPullView.setOnScrollListener(new ScrollListener() {
                @Override
                public void onScrolled(int dY) {
                    // Hysteresis of 20: a scroll of dY 25 shows the toolbar, -25 hides it, and
                    // anything from -20 to 20 leaves it as it is.
                    if (dY > 20) {
                        mToolbar.show();
                    } else if (dY < -20) {
                        mToolbar.hide();
                    }
                }
            });
        }

        // Clicks here open the masterpiece song in onClick.
        View view = findViewById(R.id.latest_music_layout);
        view.setOnClickListener(this);
        mProfileBgImage = (RecyclableImageView) findViewById(R.id.cover_photo_iv);

        mUserIcon = (RecyclableImageView) mHeadView.findViewById(R.id.post_owner_icon_iv);
        mUserName = (TextView) mHeadView.findViewById(R.id.post_owner_name_tv);
        mUserId = (TextView) mHeadView.findViewById(R.id.post_owner_id_tv);
        mSexIcon = (ImageView) mHeadView.findViewById(R.id.post_owner_sex_iv);
        mLevelText = (TextView) mHeadView.findViewById(R.id.post_owner_level_tv);
        mFansCount = (TextView) mHeadView.findViewById(R.id.friend_count);
        mFlowerCount = (TextView) mHeadView.findViewById(R.id.flower_count);
        mFriendsCount = (TextView) mHeadView.findViewById(R.id.friend_list_num);
        mListenCount = (TextView) mHeadView.findViewById(R.id.listen_num);
        mSongCount = (TextView) mHeadView.findViewById(R.id.song_count);

        mMasterpieceLayout = mHeadView.findViewById(R.id.what_sing_layout);
        mMasterpieceSongLayout = mHeadView.findViewById(R.id.latest_music_layout);
        mMasterpieceSongName = (TextView) mHeadView.findViewById(R.id.latest_song_name_tv);
        mMasterpieceSongSingerName = (TextView) mHeadView.findViewById(R.id.latest_song_singer_tv);
        mMasterpieceSongIcon = (RecyclableImageView) mHeadView.findViewById(R.id.cover_iv_music);
        // Own profile only: the toolbar is hidden and the friend, record, achievement, avatar,
        // edit and cover views become clickable.
        if (mIsMyProfile) {
            mToolbar.setVisibility(View.GONE);

            mHeadView.findViewById(R.id.song_friend_btn).setOnClickListener(this);
            mHeadView.findViewById(R.id.song_host_btn).setOnClickListener(this);
            mHeadView.findViewById(R.id.song_achievement_btn).setOnClickListener(this);

            mHeadView.findViewById(R.id.post_owner_icon_iv).setOnClickListener(this);
            mHeadView.findViewById(R.id.musicbox_edit).setOnClickListener(this);
            mProfileBgImage.setOnClickListener(this);
        }

        // The helper has to exist before updateUI, because updateFeedListUI reads its items to
        // build the adapter. At this point mUserData may still be null, so the header draws
        // placeholders.
        mFeedPullHelper = new ListLoadState(mPullView, FETCH_MAX_FEED_COUNT);
        updateUI();

        return true;
    }

    private void releaseBitmap() {
    }

    /**
     * force only affects the user data; the feed always reloads from index 0 going forward.
     */
    private void updateData(boolean force) {
        fetchUserData(force);
        fetchFeedData(0, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsMyProfile) {
            unregisterReceiver(mBroadcastReceiver);
            unregisterReceiver(feedListBroadcastReceiver);
        }
        if (mAttentionRRSynHttp != null) {
            mAttentionRRSynHttp.cancel();
            mAttentionRRSynHttp = null;
        }

        if (mUserDataRRSynHttp != null) {
            mUserDataRRSynHttp.cancel();
            mUserDataRRSynHttp = null;
        }
        if (mFeedDataRRSynHttp != null) {
            mFeedDataRRSynHttp.cancel();
            mFeedDataRRSynHttp = null;
        }

        releaseBitmap();
    }

    /**
     * On login the data is marked stale so the next onStart reloads everything. When the new host
     * id differs from the shown mUid, paging is reset and the list scrolls to the top;
     * updateFeedListUI then picks up the new id.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.garreno.ntc.action_login")) {
                String hostId = KOKApplication.preference.getString("host_id");
                mDataStale = true;
                if (mIsMyProfile && !hostId.equals(mUid)) {
                    mFeedPullHelper.reset();
                    mListView.setSelection(0);
                }

            }

        }

    };

    /**
     * Reopens the upload gate once the upload service reports it has finished, so the cover dialog
     * can be shown again.
     */
    private BroadcastReceiver feedListBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("UPLOAD_FINISH")) {
                isFinish = true;
            }
        }
    };

    /**
     * Shows the remove button when attentionState is 1 and the add button otherwise. Both are then
     * hidden when the shown user is the host, e.g. when host_id equals mUserData.userId. Does
     * nothing on the own profile.
     */
    final void updateFriendAttentionUI() {
        if (mIsMyProfile) {
            return;
        }

        if (mUserData != null) {
            if (mUserData.attentionState == 1) {
                mAddAttentionView.setVisibility(View.GONE);
                mRemoveAttentionView.setVisibility(View.VISIBLE);
            } else {
                mAddAttentionView.setVisibility(View.VISIBLE);
                mRemoveAttentionView.setVisibility(View.GONE);
            }

            String hostId = KOKApplication.preference.getString("host_id");
            if (TextUtils.isEmpty(hostId) == false && hostId.equals(mUserData.userId)) {
                mAddAttentionView.setVisibility(View.GONE);
                mRemoveAttentionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With data, fills every header widget. Without data and while mDataStale is set, only the
     * default cover and the default avatar bitmap are set.
     */
    final void updateUserInfoUI() {
        if (mUserData != null) {
            if (!TextUtils.isEmpty(mUserData.bgUrl)) {
                // Shows the loading drawable while the cover URL loads; when there is no URL the
                // default cover is used.
                mProfileBgImage.setImageInfo(null, R.drawable.profile_bg_loading, null, mUserData.bgUrl, null);
            } else {
                mProfileBgImage.setImageInfo(R.drawable.profile_bg_default, null);
            }

            Bundle params = new Bundle();
            params.putInt(IMAGE_TOKEN, mUserIcon.getId());
            // An expected width of 75 dp converted to pixels, e.g. ScreenDensity 320 gives 75 *
            // 320 / 160 = 150; _round_bitmap_ asks for a round avatar.
            params.putInt("_kok_exp_width_", 75 * KOKApplication.ScreenDensity / 160);
            params.putBoolean("_round_bitmap_", true);
            mUserIcon.setDefaultBitmap(KOKApplication.imageStorage.defaultBitmap);
            if (!TextUtils.isEmpty(mUserData.headUrl)) {
                mUserIcon.setImageInfo(CommonUtils.toSizedImageUrl(mUserData.headUrl, 2), params);
            }
            mUserName.setText(mUserData.userName);
            mUserId.setText("ID:" + mUserData.userId);
            // gender 2 selects icon_sex_g, 1 selects icon_sex_b, and any other value hides the
            // icon.
            if (mUserData.gender == 2) {
                mSexIcon.setImageResource(R.drawable.icon_sex_g);
                mSexIcon.setVisibility(View.VISIBLE);
            } else if (mUserData.gender == 1) {
                mSexIcon.setImageResource(R.drawable.icon_sex_b);
                mSexIcon.setVisibility(View.VISIBLE);
            } else {
                mSexIcon.setVisibility(View.GONE);
            }

            // TextUtils.isEmpty is also true for null, so a null title is stored back as "" and
            // level 5 shows "Lv.5 " rather than "Lv.5 null".
            if (TextUtils.isEmpty(mUserData.rankTitle)) {
                mUserData.rankTitle = "";
            }
            String levelInfo = "Lv." + mUserData.level + " " + mUserData.rankTitle;
            mLevelText.setText(levelInfo);
            // Counts are turned into strings because TextView.setText(int) would treat a number as
            // a string resource id.
            mFansCount.setText(""+mUserData.fansCount);
            mFlowerCount.setText(""+mUserData.flowerCount);
            if (mFriendsCount != null) {
                mFriendsCount.setText(""+mUserData.totalFocus);
            }
            if (mListenCount != null) {
                mListenCount.setText(""+mUserData.totalListen);
            }

            // A masterpiece needs both the record and its songData. The default cover is set
            // first, then the first image URL when the image list is not empty.
            if (mUserData.masterpiece != null && mUserData.masterpiece.songData != null) {
                mMasterpieceSongName.setText(mUserData.masterpiece.songData.songName);
                mMasterpieceSongSingerName.setText(mUserData.masterpiece.songData.singer);
                mMasterpieceSongSingerName.setVisibility(View.VISIBLE);

                mMasterpieceSongIcon.setImageInfo(R.drawable.video_item_default, null);
                if (mUserData.masterpiece.songImageDataList != null && mUserData.masterpiece.songImageDataList.size() > 0) {
                    mMasterpieceSongIcon.setImageInfo(((ImageData) mUserData.masterpiece.songImageDataList.get(0)).url, null);
                }
                mMasterpieceSongLayout.setVisibility(View.VISIBLE);
                mMasterpieceLayout.setVisibility(View.VISIBLE);
            } else {
                mMasterpieceSongSingerName.setVisibility(View.GONE);
                mMasterpieceSongLayout.setVisibility(View.GONE);

                // Without a masterpiece the song row is hidden and the name view shows a prompt,
                // with different text for the own profile and for a friend's.
                if (mIsMyProfile) {
                    mMasterpieceSongName.setText(getString(R.string.profile_masterpiece_message));
                } else {
                    mMasterpieceSongName.setText(getString(R.string.profile_friend_masterpiece_message));
                }
            }

            // The own profile shows the shared song count; another user's profile shows the name
            // as title, the follow buttons and the badge row.
            if (mIsMyProfile) {
                mSongCount.setText(""+mUserData.sharedCount);
            } else {
                mTitleView.setText(mUserData.userName);
                updateFriendAttentionUI();

                if (mBadgeListLayout != null) {
                    // The badge row is rebuilt on every call; clearing it first keeps repeated
                    // updates from adding duplicate badges.
                    mBadgeListLayout.removeAllViews();

                    ArrayList<MedalInfo> medalList = mUserData.achievements;
                    if (medalList != null) {
                        LayoutInflater inflater = LayoutInflater.from(this);
                        for (MedalInfo info : medalList) {
                            View holder = inflater.inflate(R.layout.medal_item, mBadgeListLayout, false);
                            holder.setVisibility(View.VISIBLE);
                            RecyclableImageView badgeIcon = (RecyclableImageView) holder.findViewById(R.id.badge_iv);
                            // Each badge view is tagged with its medal id.
                            holder.setTag(info.id);
                            mBadgeListLayout.addView(holder);

                            Bundle params2 = new Bundle();
                            params2.putInt(IMAGE_TOKEN, mBadgeListLayout.getId());
                            params2.putLong(ACHIEVE_ID_TOKEN, info.id);
                            // A medal without a picture gets an empty URL, so only the
                            // badge_default placeholder set just before remains.
                            String icon = "";
                            if (info.picture != null) {
                                icon = info.picture.url;
                            }
                            badgeIcon.setImageInfo(R.drawable.badge_default, params2);
                            badgeIcon.setImageInfo(icon, params2);
                        }
                    }
                }
            }
        }
        else if (mDataStale) {
            if (mUserData != null && !TextUtils.isEmpty(mUserData.bgUrl)) {
                mProfileBgImage.setImageInfo(R.drawable.profile_bg_loading, null);
            } else {
                mProfileBgImage.setImageInfo(R.drawable.profile_bg_default, null);
            }

            Bundle params = new Bundle();
            params.putInt("_kok_exp_width_", KOKApplication.DefaultUserIconWidth);
            params.putBoolean("_round_bitmap_", true);
            mUserIcon.setDefaultBitmap(KOKApplication.imageStorage.defaultBitmap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled, so a cancelled pick leaves isFinish as it was.
        if (resultCode == RESULT_OK) {
            // The upload gate closes when an upload service is started. It reopens when a picked
            // file is rejected or the UPLOAD_FINISH broadcast arrives.
            switch (requestCode) {
                // The camera writes to the file given with EXTRA_OUTPUT, so the path saved in
                // bgImageUrl before launch is used and the returned intent is not read.
                case REQUEST_CODE_SELECTCAMERA:
                    Bundle bundle = new Bundle();
                    // 设置上传图片路径
                    bundle.putString("bgImagePath", bgImageUrl);
                    // 设置上传类型：更新背景、或者更新头像图片
                    if (typePic.equals(UPDATE_BG)) {
                        bundle.putInt("extra_image_type", 0);
                    } else if (typePic.equals(UPDATE_HEAD)) {
                        bundle.putInt("extra_image_type", 1);
                    }
                    Intent uploadIntent = new Intent(ProfileActivity.this,
                            UploadBgImageService.class);
                    uploadIntent.putExtras(bundle);
                    isFinish = false;
                    startService(uploadIntent);// 启动服务
                    break;
                case REQUEST_CODE_SELECTPHOTO:
                    // A gallery Uri is resolved to a file path. A path that is not an image is
                    // cleared, a toast is shown, the gate reopens and the method returns; a path
                    // that cannot be resolved shows the same toast through runOnUiThread.
                    Uri uri = intent.getData();
                    if (uri != null) {
                        bgImageUrl = CommonUtils.getRealPathFromUri(this, uri);
                        if (bgImageUrl != null) {
                            if (!CommonUtils.isImageFile(bgImageUrl)) {
                                bgImageUrl = null;
                                Toast.makeText(this, "请选择图片文件", Toast.LENGTH_SHORT).show();
                                isFinish = true;
                                return;
                            }
                            bundle = new Bundle();
                            bundle.putString("bgImagePath", bgImageUrl);
                            if (typePic.equals(UPDATE_BG)) {
                                bundle.putInt("extra_image_type", 0);
                            } else if (typePic.equals(UPDATE_HEAD)) {// 判断是否在修改头像
                                bundle.putInt("extra_image_type", 1);
                            }
                            uploadIntent = new Intent(ProfileActivity.this,
                                    UploadBgImageService.class);
                            uploadIntent.putExtras(bundle);
                            isFinish = false;
                            startService(uploadIntent);// 启动服务
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ProfileActivity.this, "请选择图片文件", Toast.LENGTH_SHORT)
                                            .show();
                                    isFinish = true;
                                }
                            });
                        }

                    }
                    break;
                case REQUEST_CODE_MODIFYINFO:
                    if (requestCode == RESULT_CODE_MODIFIED) {
                        // update user data;
                        fetchUserData(true);
                    }
                    break;
            }
        }

    }

    /**
     * Shows a two-icon dialog: the left icon starts camera capture into a new file, the right one
     * opens a gallery chooser. Both dismiss the dialog and deliver their result to
     * onActivityResult under their request code.
     */
    private void fetchBgPhoto(final Activity context,String des) {

        final MessageDialog dialog = new MessageDialog(context, des);
        dialog.show();
        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.left_icon:// 拍摄

                        Intent intent = null;
                        try {
                            // Names the file after the current time to the second, inside the
                            // image storage path, and adds a .jpg suffix.
                            String imageName = DateFormat.format("yyyyMMddhhmmss",
                                    new Date()).toString();
                            String photoPath = KOKApplication.imageStorage
                                    .getImagePath(imageName);
                            bgImageUrl = photoPath + ".jpg";
                            File file = new File(bgImageUrl);
                            // Creates the parent directories so the camera app has somewhere to
                            // write the file.
                            if (!file.exists()) {
                                file.getParentFile().mkdirs();
                            }
                            Uri uri = Uri.fromFile(file);
                            intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            context.startActivityForResult(intent,
                                    REQUEST_CODE_SELECTCAMERA);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                        break;

                    case R.id.right_icon:// 相册选取
                        Intent i = new Intent();
                        i.setType("image/*");
                        i.setAction(Intent.ACTION_GET_CONTENT);
                        Intent wrapper = Intent.createChooser(i, "选择图片");
                        context.startActivityForResult(wrapper,
                                REQUEST_CODE_SELECTPHOTO);
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        dialog.getLeftIcon().setOnClickListener(click);
        dialog.getRightIcon().setOnClickListener(click);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn: {
                finish();
            }
                break;

            case R.id.add_friend_opt_btn: {
                // Follow and unfollow are ignored on the own profile, where those buttons are not
                // wired to a visible toolbar.
                if (mIsMyProfile) {
                    return;
                }
                setFriendAttentionEnable(true);
            }
                break;

            case R.id.post_detail_remove_friend_btn: {
                if (mIsMyProfile) {
                    return;
                }
                setFriendAttentionEnable(false);
            }
                break;

            case R.id.song_friend_btn: {
                if (mIsMyProfile) {
                    MobclickAgent.onEvent(this, "k_profile_friend");
                }
                Intent intent = new Intent(this, SongFriendActivity.class);
                startActivity(intent);
            }
                break;

            case R.id.song_host_btn: {
                if (mIsMyProfile) {
                    MobclickAgent.onEvent(this, "k_profile_record");
                }
                Log.d("MyProfileActivity", "song_host_btn");
                Intent intent = new Intent(this, SongRecordedActivity.class);
                intent.putExtra("extra_type_from", 0);
                intent.putExtra("record_state", 2);
                startActivity(intent);
            }
                break;

            case R.id.song_achievement_btn: {
                if (mIsMyProfile) {
                    MobclickAgent.onEvent(this, "k_profile_achievement");
                }
                Intent intent = new Intent(this, AchievementActivity.class);
                intent.putExtra("extra_userdata", mUserData);
                startActivity(intent);
            }
                break;
            // The edit button and the cover image share this branch. mModifyingBg is set first, so
            // a second tap within the 500 ms reset posted below is ignored. While an upload is
            // running a toast replaces the picker dialog.
            case R.id.musicbox_edit:
            case R.id.cover_photo_iv:{
                    if (!mModifyingBg) {
                        mModifyingBg = true;
                        typePic = UPDATE_BG;
                        if (mIsMyProfile){
                            MobclickAgent.onEvent(this, "k_profile_background");
                        }
                        if (isFinish) {
                            fetchBgPhoto(this, "封面设置");
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WindowToast.makeText(ProfileActivity.this, "封面正在上传，请稍等！").showForDuration(800);
                                }
                            });
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mModifyingBg = false;
                            }
                        }, 500);
                    }
                }
                break;

            // The avatar path uses neither the debounce nor the isFinish gate; it only sets
            // typePic before opening the picker.
            case R.id.post_owner_icon_iv:{
                    if (mIsMyProfile){
                        MobclickAgent.onEvent(this, "k_profile_head");
                    }
                    typePic = UPDATE_HEAD;
                    fetchBgPhoto(ProfileActivity.this, "头像设置");
                }

                break;

            case R.id.latest_music_layout: {
                // Needs loaded user data with a masterpiece; otherwise the click does nothing.
                if (mUserData == null || mUserData.masterpiece == null)
                    break;
                if (!mIsMyProfile){
                    MobclickAgent.onEvent(this, "k_friend_master");
                }
                Intent intent = new Intent(this, PlaySongActivity15.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // This sets chk on the same masterpiece object that mUserData holds before
                // passing it on.
                mUserData.masterpiece.chk = 1;
                intent.putExtra("current_record", mUserData.masterpiece);
                startActivity(intent);
            }
                break;

            default:
                break;
        }
    }

    /**
     * Builds an add or delete attention request for mUid, cancels any pending attention task and
     * starts a new one. mHttpCallback applies the result under HTTP_TAG_ADDATTENTION or
     * HTTP_TAG_REMOVEATTENTION.
     */
    private void setFriendAttentionEnable(boolean isAdd) {
        Log.v(TAG, "enter setFriendAttention(), enable:" + isAdd);
        HttpRequest request = new HttpRequest();
        if (isAdd) {
            MobclickAgent.onEvent(this, "k_profile_fans");
            request.setTag(HTTP_TAG_ADDATTENTION);
            ApiRequests.addAttention(request, mUid);
        } else {
            request.setTag(HTTP_TAG_REMOVEATTENTION);
            ApiRequests.deleteAttention(request, mUid);
        }
        Log.v(TAG, "the request url: " + request.getUrl());
        if (mAttentionRRSynHttp != null) {
            mAttentionRRSynHttp.cancel();
        }
        mAttentionRRSynHttp = new ThreadedTask(request, mHttpCallback);
        mAttentionRRSynHttp.performRequest();

    }

    /**
     * The own profile reads from userDataManager, passing force through, and then posts a header
     * update. Another user's profile requests the info by id, and mHttpCallback parses the reply.
     */
    private void fetchUserData(boolean force) {
        Log.v(TAG, "enter fetchUserData()");
        if (mIsMyProfile) {
            mUserData = KOKApplication.userDataManager.getUserData(force);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateUserInfoUI();
                }
            });
        } else {
            HttpRequest request = new HttpRequest();
            request.setTag(HTTP_TAG_GETUSERINFO);
            if (mIsMyProfile) {
                ApiRequests.loadUserInfo(request);
            } else {
                ApiRequests.loadUserInfoById(request, mUid);
            }
            Log.v(TAG, "the request url: " + request.getUrl());
            if (mUserDataRRSynHttp != null) {
                mUserDataRRSynHttp.cancel();
            }
            mUserDataRRSynHttp = new ThreadedTask(request, mHttpCallback);
            mUserDataRRSynHttp.performRequest();
        }
    }

    /**
     * index is 0 for a refresh and 1 for the footer. onLoadResult is told the index and direction
     * before getCount and getPageSize are read, so the request uses the helper's state after that
     * call.
     */
    private void fetchFeedData(int index, boolean isForward) {
        if (mIsFetchingFeed) {
            return;
        }
        mIsFetchingFeed = true;
        Log.v(TAG, "enter fetchFeedData()");
        HttpRequest request = new HttpRequest();
        request.setTag(HTTP_TAG_GETFEEDDATA);
        mFeedPullHelper.onLoadResult(index, isForward);
        if (mIsMyProfile) {
            ApiRequests.loadMyFeeds(request, mFeedPullHelper.getCount(),mFeedPullHelper.getPageSize());
        } else {
            ApiRequests.loadFriendFeeds(request, mUid, mFeedPullHelper.getCount(),
                    mFeedPullHelper.getPageSize());
        }
        Log.v(TAG, "the request url: " + request.getUrl());
        if (mFeedDataRRSynHttp != null) {
            mFeedDataRRSynHttp.cancel();
        }
        mFeedDataRRSynHttp = new ThreadedTask(request, mHttpCallback);
        mFeedDataRRSynHttp.performRequest();
    }

    /**
     * One callback for every task in this class; it runs off the UI thread, so all view work is
     * posted with runOnUiThread.
     */
    private HttpCallback mHttpCallback = new HttpCallback(this) {

        @Override
        public void onFailed(HttpRequest request, Exception e) {
            // Timeouts are silent. A null exception, as passed from onResponse, is not a timeout
            // and goes on to the error toast.
            if (e instanceof SocketTimeoutException) {
                // do nothing
                return;
            }

            // Tags that have no message here, such as HTTP_TAG_GETSONGLIST, leave errTips empty,
            // so no toast is shown.
            int tag = (Integer) request.getTag();
            String errTips = "";
            switch (tag) {
                case HTTP_TAG_GETUSERINFO:
                    errTips = getString(R.string.get_userinfo_faild);
                    break;

                case HTTP_TAG_GETFEEDDATA:
                    errTips = getString(R.string.get_friend_feeds_failed);
                    break;

                case HTTP_TAG_ADDATTENTION:
                    errTips = getString(R.string.add_attention_failed);
                    break;

                case HTTP_TAG_REMOVEATTENTION:
                    errTips = getString(R.string.remove_attention_failed);
                    break;

            }
            final String tips = errTips;
            if (!TextUtils.isEmpty(errTips)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        WindowToast.makeText(ProfileActivity.this, tips).showForDuration(1600);
                    }
                });
            }

        }

        @Override
        public void onResponse(HttpRequest request) {
            Log.d(TAG, "enter onResponse()");
            Log.d(TAG, "url is + " + request.getUrl() + ", tag is " + request.getTag()
                    + ", response is " + request.getBody());
            int tag = (Integer) request.getTag();
            // User info and feed bodies are parsed directly. The "error" substring check further
            // down is reached only by the attention tags. A user info parse failure is sent to
            // onFailed, which shows the user info error toast.
            if (tag == HTTP_TAG_GETUSERINFO) {
                UserParser parser = new UserParser();
                try {
                    mUserData = parser.parseUserJson(request.getBody());
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateUserInfoUI();

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailed(request, e);
                }

            } else if (HTTP_TAG_GETFEEDDATA == (Integer) request.getTag()) {
                // Any feed response clears the stale flag. The items go into the helper before the
                // list is redrawn, because updateFeedListUI reads them from there.
                mDataStale = false;
                FeedListParser parser = new FeedListParser();

                List feedDataList = (List) parser.parser(request.getBody());
                mFeedPullHelper.updateItems(feedDataList);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateFeedListUI();
                    }
                });
            } else if (request.getBody().contains("error")) {
                onFailed(request, null);
            } else if (HTTP_TAG_ADDATTENTION == (Integer) request.getTag()) {
                // The new state is stored before updateFriendAttentionUI runs, since that method
                // reads attentionState to choose which button to show.
                if (mUserData != null) {
                    mUserData.attentionState = 1;
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateFriendAttentionUI();
                        Toast.makeText(ProfileActivity.this, "添加关注成功", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (HTTP_TAG_REMOVEATTENTION == (Integer) request.getTag()) {
                mUserData.attentionState = 0;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateFriendAttentionUI();
                        Toast.makeText(ProfileActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }

        // For feed requests, clears the overlap guard. If the host is no longer logged in and this
        // is the own profile, the activity finishes and MainActivity opens at page 0; otherwise a
        // feed request also tells the helper, on the UI thread, that the pending load is over.
        @Override
        public void onStop(HttpRequest request) {
            DebugLog.info("enter onStop()");

            int requestType = (Integer) request.getTag();
            if (HTTP_TAG_GETFEEDDATA == requestType) {
                mIsFetchingFeed = false;
            }

            if (!LoginActivity.isLogin && mIsMyProfile) {
                finish();
                Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                // 设置标志位（可选）,防止多次进入同一个activity，提交intent即可
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("extra_pageindex", 0);
                startActivity(intent);
            } else {
                if (HTTP_TAG_GETFEEDDATA == (Integer) request.getTag()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mFeedPullHelper.finishPendingLoad();
                        }
                    });
                }
            }
        }

    };

    /**
     * Redraws the header and the feed list from the current fields without any network access.
     */
    private void updateUI() {
        updateUserInfoUI();
        updateFeedListUI();
    }

    /**
     * Loads the next page of the feed.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        fetchFeedData(1, true);
    }

    /**
     * Reloads the user data with force and the feed from the start.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        updateData(true);
    }

    /**
     * Creates the adapter on the first call and also makes it the list's recycler listener; later
     * calls only pass in new items and the current mUid.
     */
    final void updateFeedListUI() {
        List feedDataList = (List) mFeedPullHelper.getItems();
        if (mAdapter == null) {
            String userId = mUid;
            mAdapter = new FeedListAdapter(this, feedDataList, mIsMyProfile, userId);
            mListView.setAdapter(mAdapter);
            mListView.setRecyclerListener(mAdapter);
        } else {
            // Re-reads host_id on the own profile so that, after a login change, the adapter gets
            // the new host's id.
            if (mIsMyProfile) {
                mUid = KOKApplication.preference.getString("host_id");
            }

            mAdapter.setData(feedDataList, mUid);
        }

        // The footer is enabled only for more than one item: 5 items call footerEnable(true, ...),
        // while 0 or 1 call footerEnable(false, ...). In both cases the helper's hasMoreItems is
        // passed along.
        int dataCount = feedDataList != null ? feedDataList.size() : 0;
        if (dataCount > 1) {
            mAdapter.footerEnable(true, mFeedPullHelper.hasMoreItems());
        } else {
            mAdapter.footerEnable(false, mFeedPullHelper.hasMoreItems());
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Registered with userDataManager in onStart and removed in onStop, only for the own profile.
     * Pushed user data replaces mUserData and redraws the header.
     */
    UserDataListener mUserDataUpdateListener = new UserDataListener() {

        @Override
        public void onUpdate(Object userData) {
            if (mIsMyProfile) {
                mUserData = (UserData) userData;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUserInfoUI();
                    }
                });
            }
        }

        @Override
        public void onFailed(String err) {
            if (mIsMyProfile) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String errTips = getString(R.string.get_userinfo_faild);
                        if (!TextUtils.isEmpty(errTips)) {
                            WindowToast.makeText(ProfileActivity.this, errTips).showForDuration(1600);
                        }
                    }
                });
            }
        }
    };

    /**
     * While the data is stale, loads both the user data and the feed; after that, only refreshes
     * the user data. Posts a clear of the shared image cache to run 1 second later.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mIsMyProfile) {
            KOKApplication.userDataManager.addListener(mUserDataUpdateListener);
        }

        if (mDataStale) {
            updateData(true);
        } else {
            fetchUserData(true);
        }

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                KOKApplication.imageStorage.clearCache();
            }
        }, 1 * 1000);

    }

    /**
     * Removes the user data listener to match the addListener in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mIsMyProfile) {
            KOKApplication.userDataManager.removeListener(mUserDataUpdateListener);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * Consumes the MainActivity.isLoginJump flag once, resetting it and sliding out the sidebar
     * menu.
     */
    @Override
    protected void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
        if (MainActivity.isLoginJump) {
            MainActivity.isLoginJump = false;
            MainActivity.sidebar.setMenuOut();
        }
    }

}
