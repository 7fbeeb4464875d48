/*
 * Shows a just-recorded MV for review and lets the user replay it, save it locally, upload it, or
 * go back to re-record. The record arrives as an intent extra and is shared by every action.
 * Tapping a sharing platform either toggles its flag or, when no token exists, starts an
 * authorization chain that runs from bindHandler to getPrfileHandler to mBindCallback and ends in
 * bindSuccess or bindFailed. uploadMV hands the four flags to UploadMVService. A broadcast
 * receiver, registered in onResume and released in onPause, keeps the playback time label current.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garreno.ntc.kok.service.UploadMVService;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.widget.NtcVideoView;
import com.garreno.ntc.widget.RecyclableImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;

import org.json.JSONException;

import unnamed.DebugLog;
import unnamed.DialogUtil;
import unnamed.ErrorText;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.LoginUtils;
import unnamed.CommonUtils;
import unnamed.WindowToast;

public class PublishMVActivity extends Activity {
    /**
     * Null whenever no receiver is registered; initReceiver and releaseReceiver use that null
     * check to avoid registering twice or unregistering once too often.
     */
    BroadcastReceiver musicReceiver = null;
    /**
     * Set in onCreate from the "current_record" extra and used by every action afterwards; the
     * save and upload paths rewrite its paths, state and time in place.
     */
    RecordData record;
    TextView mvTime;
    /**
     * Platform tiles that take the clicks and whose icons CommonUtils.updateLoginIcons refreshes;
     * the *_check views below hold the selected or unselected mark for each tile.
     */
    RecyclableImageView rrShare, sinaShare, qqShare, neteaseShare;
    RecyclableImageView rr_check, sina_check, qq_check, netease_check;
    private TextView mvName;

    private NtcVideoView videoView;
    private RecyclableImageView cover;
    private AlertDialog finishDialog = null;


    // 分享的媒体平台
    boolean isQQBind = false;
    // 1表示选中状态，0表示未选中
    int rrFlag = 0;
    int sinaFlag = 0;
    int neFlag = 0;
    int qqFlag = 0;

    /**
     * Shortest recording that may be uploaded: 60 * 1000 = 60000 ms, so a 59000 ms record is
     * refused while a 60000 ms one passes.
     */
    final int MIN_RECORD_MS = 60 * 1000;
    
    private static final String TAG = PublishMVActivity.class.getSimpleName();

    /**
     * Only results with this request code are read in onActivityResult.
     */
    private static final int BIND_REQUEST_CODE = 10002;
    /**
     * Shared click handler for the finish, upload, save and replay buttons and for all four
     * platform tiles.
     */
    private View.OnClickListener onClickLisener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.finish: {
                finishConfirm();
                break;
            }
            // All four platform cases follow the same steps: log an analytics event, send a
            // logged-out user to LoginActivity without changing anything, start binding when the
            // platform has no token, and otherwise flip the flag between 0 and 1 along with its
            // icon.
            case R.id.rr_share_parent:
                MobclickAgent.onEvent(PublishMVActivity.this, "k_pmv_renren");
                if (!LoginActivity.isLogin) {
                    startActivity(new Intent(PublishMVActivity.this, LoginActivity.class));
                    break;
                }
                if (LoginUtils.getRrAccessToken() == null) {
                    unBoundProcess(2);
                } else {
                    // Toggle example: rrFlag 0 becomes 1 with the ic_choose icon, and a second tap
                    // sets it back to 0 with the uncheck icon.
                    if (rrFlag == 0) {
                        rr_check.setImageInfo(R.drawable.ic_choose, null);
                        rrFlag = 1;
                    } else if (rrFlag == 1) {
                        rr_check.setImageInfo(R.drawable.uncheck, null);
                        rrFlag = 0;
                    }
                }
                break;
            case R.id.sina_parent:
                MobclickAgent.onEvent(PublishMVActivity.this, "k_pmv_weibo");
                if (!LoginActivity.isLogin) {
                    startActivity(new Intent(PublishMVActivity.this, LoginActivity.class));
                    break;
                }
                if (LoginUtils.getSinaAccessToken() == null) {
                    unBoundProcess(3);
                } else {
                    if (sinaFlag == 0) {
                        sina_check.setImageInfo(R.drawable.ic_choose, null);
                        sinaFlag = 1;
                    } else if (sinaFlag == 1) {
                        sina_check.setImageInfo(R.drawable.uncheck, null);
                        sinaFlag = 0;
                    }
                }
                break;
            case R.id.netease_parent:
                MobclickAgent.onEvent(PublishMVActivity.this, "k_pmv_qq");
                if (!LoginActivity.isLogin) {
                    startActivity(new Intent(PublishMVActivity.this, LoginActivity.class));
                    break;
                }
                if (LoginUtils.getNeteaseAccessToken() == null) {
                    unBoundProcess(4);
                } else {
                    if (neFlag == 0) {
                        netease_check.setImageInfo(R.drawable.ic_choose, null);
                        neFlag = 1;
                    } else if (neFlag == 1) {
                        netease_check.setImageInfo(R.drawable.uncheck, null);
                        neFlag = 0;
                    }
                }
                break;
            case R.id.qq_share_parent:
                MobclickAgent.onEvent(PublishMVActivity.this, "k_pmv_qq");
                if (!LoginActivity.isLogin) {
                    startActivity(new Intent(PublishMVActivity.this, LoginActivity.class));
                    break;
                }
                if (LoginUtils.getQqAccessToken() == null) {
                    unBoundProcess(1);
                } else {
                    if (qqFlag == 0) {
                        qq_check.setImageInfo(R.drawable.ic_choose, null);
                        qqFlag = 1;
                    } else if (qqFlag == 1) {
                        qq_check.setImageInfo(R.drawable.uncheck, null);
                        qqFlag = 0;
                    }
                }
                break;
            // Too-short recordings get a toast and return before uploadMV, so nothing is renamed,
            // stored or sent.
            case R.id.upload:
                if (record.duration < MIN_RECORD_MS) {
                    Toast.makeText(PublishMVActivity.this,
                            getString(R.string.please_not_less_then_1_min), Toast.LENGTH_SHORT).show();
                    return;
                }
                uploadMV();
                break;
            case R.id.save:
                saveMV();
                break;
            case R.id.replay_mv:
                reMV();
                break;
            }
        }
    };

    /**
     * Created in initWidget and cancelable; the bind handlers and callback show and dismiss it
     * across the authorization and token steps.
     */
    ProgressDialog progressDialog;

    /**
     * Platform key ("rr", "sina", "qq" or "ne") set by unBoundProcess and then read by every later
     * step of the bind chain, so only one binding can be in flight at a time.
     */
    String mSearchType;

    /**
     * Playback strings from broadcasts, joined as "current/total" in mvTime.
     */
    String currentTime = null;
    String totalTime = null;

    /**
     * Undoes a failed binding by clearing the stored token and logging out of the matching OAuth
     * client, then refreshes the platform icons and shows the message on the UI thread, because it
     * can be reached from an HTTP callback.
     */
    final void bindFailed(String type, String msg) {
        DebugLog.debug("bindFailed");
        // A null message, as passed after a JSONException, falls back to the generic binding error
        // text.
        if (msg == null) {
            msg = getString(R.string.binding_error);
        }
        if ("rr".equals(type)) {
            LoginUtils.clearRr();
            LoginActivity.rrOAuth.logout(null);
        } else if ("sina".equals(type)) {
            LoginUtils.clearSina();
            LoginActivity.sinaOAuth.logout(null);
        }

        // Only one of these checks can match a given key, so exactly one platform is cleared for a
        // known key, and none for an unknown one.
        if ("qq".equals(type)) {
            LoginUtils.clearQq();
            LoginActivity.qqOAuth.logout(null);
        } else if ("ne".equals(type)) {
            LoginUtils.clearNetease();
            LoginActivity.netOAuth.logout((Handler) null);
        }
        final String finalMessage = msg;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.updateLoginIcons(rrShare, sinaShare, qqShare, neteaseShare);
                WindowToast.makeText(PublishMVActivity.this, finalMessage).showForDuration(1600L);
            }
        });
    }

    /**
     * Receives the outcome of an OAuth authorize call: what 1 means authorization went through, so
     * the token is refreshed with getPrfileHandler as the next step; what 2 to 4 only close the
     * progress dialog.
     */
    Handler bindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DebugLog.debug("OAuth.Message:" + msg.what);

            switch (msg.what) {
            case 1: {
                progressDialog.show();
                LoginUtils.refreshToken(mSearchType, getPrfileHandler);
                break;
            }
            case 2:
            case 3:
            case 4: {
                DebugLog.debug("OAuth.COMPLETE");
                progressDialog.dismiss();
                break;
            }
            }
        }
    };

    /**
     * Second step of binding: on what 1 the refreshed token is posted to the server with
     * mBindCallback; on what 2 to 4 the dialog closes and the stored data for mSearchType is
     * cleared, so no half-bound state is left.
     */
    Handler getPrfileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DebugLog.debug("getPrfileHandler.Msg:" + msg.what);
            switch (msg.what) {
            case 1:
                LoginUtils.sendPostRequest(mBindCallback, mSearchType);
                break;
            case 2:
            case 3:
            case 4:
                progressDialog.dismiss();
                LoginUtils.clearPlatform(mSearchType);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Last step of binding: parses the server reply for mSearchType and routes it to bindSuccess
     * or bindFailed; a transport failure only closes the dialog.
     */
    HttpCallback mBindCallback = new HttpCallback(this) {
        @Override
        public void onFailed(HttpRequest request, Exception ex) {
            DebugLog.debug("HTTPData:" + request + ", Exception:" + ex);
            progressDialog.dismiss();
        }

        @Override
        public void onResponse(HttpRequest request) {
            DebugLog.debug("mBindCallback.onResponse");
            DebugLog.debug("url:" + request.getUrl() + ", response:" + request.getBody());
            progressDialog.dismiss();
            try {
                int errCode = LoginUtils.handleLoginResponse(PublishMVActivity.this, request.getBody(),
                        mSearchType, false);
                DebugLog.debug("parserLoginResponse code: " + errCode);
                // An error code of -1 means success. Any other code is turned into a message and
                // undoes the binding. A JSONException is printed and undoes the binding with the
                // generic message.
                if (errCode != -1) {
                    bindFailed(mSearchType, ErrorText.getErrorMessage(PublishMVActivity.this, errCode));
                } else {
                    bindSuccess(mSearchType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                bindFailed(mSearchType, null);
            }
        }
    };

    /**
     * Runs on the UI thread, shows a success toast, refreshes the icons and selects the newly
     * bound platform, so it will be shared without a second tap.
     */
    final void bindSuccess(final String type) {
        DebugLog.debug("bindSuccess");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PublishMVActivity.this, getString(R.string.binding_to_the_current_sns_succeeded),
                        Toast.LENGTH_LONG).show();
                CommonUtils.updateLoginIcons(rrShare, sinaShare, qqShare, neteaseShare);
                // The key is compared against literals; an unmatched key leaves every flag
                // unchanged.
                if (type.equals("rr")) {
                    rr_check.setImageInfo(R.drawable.ic_choose, null);
                    rrFlag = 1;
                } else if (type.equals("qq")) {
                    qq_check.setImageInfo(R.drawable.ic_choose, null);
                    qqFlag = 1;
                } else if (type.equals("sina")) {
                    sina_check.setImageInfo(R.drawable.ic_choose, null);
                    sinaFlag = 1;
                } else if (type.equals("ne")) {
                    netease_check.setImageInfo(R.drawable.ic_choose, null);
                    neFlag = 1;
                }
            }
        });
    }

    /**
     * Builds the leave-confirmation dialog once and reuses it; "sure" finishes the activity and
     * "cancel" only closes the dialog.
     */
    final void finishConfirm() {
        if (finishDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.finish_confirm);
            builder.setTitle(R.string.kok);
            builder.setPositiveButton(R.string.sure,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    });

            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // 用户按“取消”按钮
                        }
                    });
            finishDialog = builder.create();
        }
        // Checking isShowing keeps repeated taps or back presses from stacking a second copy of
        // the same dialog.
        if (!finishDialog.isShowing()) {
            finishDialog.show();
        }
    }

    /**
     * Looks up the views, fills in the title and wires the clicks; it reads record.songData, so
     * record must already be set.
     */
    private void initWidget() {
        // The same dialog serves every bind step.
        progressDialog = DialogUtil.createProgressDialog(this, getString(R.string.logining2));
        progressDialog.setCancelable(true);

        cover = (RecyclableImageView) findViewById(R.id.record_cover);
        cover.setImageInfo(R.drawable.defalut_bg, null);
        cover.setVisibility(View.INVISIBLE);

        rrShare = (RecyclableImageView) findViewById(R.id.rr_share_parent);
        sinaShare = (RecyclableImageView) findViewById(R.id.sina_parent);
        qqShare = (RecyclableImageView) findViewById(R.id.qq_share_parent);
        neteaseShare = (RecyclableImageView) findViewById(R.id.netease_parent);

        rr_check = (RecyclableImageView) findViewById(R.id.rr_share_check);
        sina_check = (RecyclableImageView) findViewById(R.id.sina_check);
        qq_check = (RecyclableImageView) findViewById(R.id.qq_check);
        netease_check = (RecyclableImageView) findViewById(R.id.netease_check);

        mvName = (TextView) findViewById(R.id.mv_mvName);
        mvTime = (TextView) findViewById(R.id.mv_mvTime);
        videoView = (NtcVideoView) findViewById(R.id.mvplayer);
        videoView.setCurMode(1);

        // Wraps the song name in 《》, e.g. "Song" is shown as "《Song》".
        mvName.setText("《" + record.songData.songName + "》");

        rrShare.setOnClickListener(onClickLisener);
        sinaShare.setOnClickListener(onClickLisener);
        qqShare.setOnClickListener(onClickLisener);
        neteaseShare.setOnClickListener(onClickLisener);

        findViewById(R.id.finish).setOnClickListener(onClickLisener);
        findViewById(R.id.upload).setOnClickListener(onClickLisener);
        findViewById(R.id.save).setOnClickListener(onClickLisener);
        findViewById(R.id.replay_mv).setOnClickListener(onClickLisener);
    }

    /**
     * Stops playback, returns to MVActivity with the same song, and closes this screen; CLEAR_TOP
     * with SINGLE_TOP brings back an existing MVActivity instead of stacking a new one.
     */
    final void reMV() {
        MobclickAgent.onEvent(this, "k_pmv_repeat");
        videoView.stopPlayback();
        Intent intent = new Intent(this, MVActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_song_data", record.songData);
        startActivity(intent);
        finish();
    }

    /**
     * Saves the MV locally by renaming the video and cover to names built from the song title and
     * stored in the database.
     */
    final void saveMV() {
        // The player is stopped, released and cleared before its files are renamed, then pointed
        // at the new paths once renaming is done.
        videoView.toggleButton.setChecked(false);
        videoView.releasePlayer();
        videoView.clearVideoPath();
        MobclickAgent.onEvent(this, "k_pmv_save");
        // State 1 or 2 is treated as already saved, so only a toast is shown and no file or row is
        // touched.
        if (record.state == 1 || record.state == 2) {
            Toast.makeText(this, getText(R.string.you_video_already_saved_to_local), Toast.LENGTH_SHORT).show();
        } else {
            String url = record.songUrl;
            File file = new File(url);
            if (file.exists()) {
                // New name keeps the folder and adds the song name and a millisecond time, e.g.
                // "/a/b/rec.mp4" with song "Song" at 123456 ms becomes "/a/b/Song123456.mp4".
                int index = url.lastIndexOf('/');
                url = url.substring(0, index + 1) + record.songData.songName + (new Date().getTime()) + "."
                        + "mp4";
                File to = new File(url);
                if (file.renameTo(to)) {
                    DebugLog.info("rename success: " + url);
                    record.songUrl = url;
                    // State, time and share type are set only after a successful rename, and only
                    // when no row exists yet for the new path. insertRecord below runs either way.
                    if (KOKApplication.sqlDataBase.queryRecord(url) == null) {
                        record.state = 1;
                        record.time = new Date().getTime() / 1000;
                        record.shareType = 2;
                    } else {
                        Toast.makeText(this, getText(R.string.old_record_not_exit), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    DebugLog.info("rename failed: " + url);
                }
            }

            // The cover is renamed the same way with a ".jpg" suffix; when the rename fails, the
            // old path is kept.
            url = record.mvCoverImage;
            file = new File(url);
            if (file.exists()) {
                int index = url.lastIndexOf('/');
                url = url.substring(0, index + 1) + record.songData.songName + (System.currentTimeMillis()) + "."
                        + "jpg";
                if (file.renameTo(new File(url))) {
                    record.mvCoverImage = url;
                }
            }
            videoView.setShotUrl(record.mvCoverImage);
            videoView.setRecordUrl(record.songUrl);
            // The record is inserted even when the video rename failed or its file was missing,
            // and it then keeps its old path and state.
            KOKApplication.sqlDataBase.insertRecord(record);
            Toast.makeText(this, getText(R.string.video_saved), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Preselects every platform that already has a token, so by default the upload is shared to
     * all bound accounts.
     */
    private void setShareCheck() {
        if (LoginUtils.getRrAccessToken() != null) {
            rr_check.setImageInfo(R.drawable.ic_choose, null);
            rrFlag = 1;
        }
        if (LoginUtils.getSinaAccessToken() != null) {
            sina_check.setImageInfo(R.drawable.ic_choose, null);
            sinaFlag = 1;
        }
        if (LoginUtils.getQqAccessToken() != null) {
            qq_check.setImageInfo(R.drawable.ic_choose, null);
            qqFlag = 1;
        }
        if (LoginUtils.getNeteaseAccessToken() != null) {
            netease_check.setImageInfo(R.drawable.ic_choose, null);
            neFlag = 1;
        }
    }

    /**
     * Maps the platform code (1 qq, 2 rr, 3 sina, 4 ne) to mSearchType and asks the user to
     * confirm binding; on confirm it calls the matching OAuth authorize with bindHandler.
     */
    final void unBoundProcess(int platform) {
        DebugLog.debug("unBoundProcess: " + platform);
        switch (platform) {
        case 2:
            mSearchType = "rr";
            break;
        case 3:
            mSearchType = "sina";
            break;
        case 1:
            mSearchType = "qq";
            break;
        case 4:
            mSearchType = "ne";
            break;
        // Any other code returns before a dialog is built.
        default:
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.query_user_webservice);
        builder.setTitle(R.string.kok);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if ("rr".equals(mSearchType)) {
                    LoginActivity.rrOAuth.authorize(PublishMVActivity.this, bindHandler);
                } else if ("sina".equals(mSearchType)) {
                    LoginActivity.sinaOAuth.authorize(PublishMVActivity.this, bindHandler);
                } else if ("ne".equals(mSearchType)) {
                    LoginActivity.netOAuth.authorize(PublishMVActivity.this, bindHandler);
                } else if ("qq".equals(mSearchType)) {
                    // Marks that a QQ authorization was started, which makes onResume skip its
                    // icon refresh.
                    isQQBind = true;
                    LoginActivity.qqOAuth.authorize(PublishMVActivity.this, bindHandler);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Uploads the MV for a logged-in user; otherwise offers to go to login and carries the record
     * along.
     */
    final void uploadMV() {
        MobclickAgent.onEvent(this, "k_pmv_publish");
        DebugLog.clear();
        if (LoginActivity.isLogin) {
            DebugLog.clear();
            String name = KOKApplication.preference.getString("host_name");
            String id = KOKApplication.preference.getString("host_id");
            record.userName = name;
            record.userId = id;
            DebugLog.clear();
            // Files are renamed and a row is written only for a record with a path that is not in
            // state 1; a record already saved keeps its paths.
            if (record.songUrl != null && record.state != 1) {
                String url = record.songUrl;
                int index = url.lastIndexOf('/');
                File file = new File(record.songUrl);
                if (file.exists()) {
                    url = url.substring(0, index + 1) + record.songData.songName + (new Date().getTime()) + "."
                            + "mp4";
                    if (file.renameTo(new File(url))) {
                        record.songUrl = url;
                    }
                }

                url = record.mvCoverImage;
                file = new File(url);
                if (file.exists()) {
                    index = url.lastIndexOf('/');
                    url = url.substring(0, index + 1) + record.songData.songName + (System.currentTimeMillis()) + "."
                            + "jpg";
                    if (file.renameTo(new File(url))) {
                        record.mvCoverImage = url;
                    }
                }
                // Time is kept in seconds: 5000 ms becomes 5.
                record.time = new Date().getTime() / 1000;
                record.state = 1;
                record.shareType = 2;
                KOKApplication.sqlDataBase.insertRecord(record);
            }
            // Marks the record by its final path, taken after any rename, with state 4 in the
            // shared map before the service gets it, then closes the screen.
            KOKApplication.stateMap.put(record.songUrl, 4);
            // The four flags say which platforms the upload is shared to; 1 means selected.
            UploadMVService.uploadMV(this, record, rrFlag, sinaFlag, qqFlag, neFlag);
            finish();
        } else {
            DebugLog.clear();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.need_auth_confirm);
            builder.setTitle(R.string.kok);
            builder.setPositiveButton(R.string.go_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(PublishMVActivity.this, LoginActivity.class);
                    intent.putExtra("current_record", record);
                    PublishMVActivity.this.startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Registers a receiver for playback broadcasts, but only when none is registered yet.
     */
    void initReceiver() {
        if (musicReceiver == null) {
            musicReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals("com.garreno.ntc.musicCurrentTime")) {
                        currentTime = intent.getExtras().getString("currentTimeString");
                        mvTime.setText(currentTime + "/" + totalTime);
                        // When playback reaches the end, e.g. "03:20/03:20", the label is reset to
                        // "00:00/03:20".
                        if (currentTime.equals(totalTime)) {
                            currentTime = "00:00";
                            mvTime.setText(currentTime + "/" + totalTime);
                        }
                        if (mvTime.getVisibility() == View.INVISIBLE) {
                            mvTime.setVisibility(View.VISIBLE);
                        }
                    } else if (action.equals("com.garreno.ntc.musicDuration")) {
                        // The total is taken only from the first duration broadcast, so later ones
                        // cannot change it until totalTime is cleared.
                        if (TextUtils.isEmpty(totalTime)) {
                            totalTime = intent.getExtras().getString("durationString");
                        }
                    } else if (action.equals("com.garreno.ntc.playFinish")) {
                        currentTime = "00:00";
                        mvTime.setText(currentTime + "/" + totalTime);
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.garreno.ntc.musicCurrentTime");
            intentFilter.addAction("com.garreno.ntc.musicDuration");
            intentFilter.addAction("com.garreno.ntc.recordFinish");
            intentFilter.addAction("com.garreno.ntc.playFinish");

            registerReceiver(musicReceiver, intentFilter);
        }
    }

    /**
     * Handles the return from a bind request: for platform codes 1 to 4 (qq, rr, sina, ne) it
     * selects the platform only when a token now exists; any other result code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case BIND_REQUEST_CODE:
            // A missing extra reads as 0, which falls to default and changes nothing.
            int platform = data.getIntExtra("share_platform", 0);
            switch (platform) {
            case 1:
                if (LoginUtils.getQqAccessToken() != null) {
                    qq_check.setImageInfo(R.drawable.ic_choose, null);
                    qqFlag = 1;
                }
                break;
            case 2:
                if (LoginUtils.getRrAccessToken() != null) {
                    rr_check.setImageInfo(R.drawable.ic_choose, null);
                    rrFlag = 1;
                }
                break;
            case 3:
                if (LoginUtils.getSinaAccessToken() != null) {
                    sina_check.setImageInfo(R.drawable.ic_choose, null);
                    sinaFlag = 1;
                }
                break;
            case 4:
                if (LoginUtils.getNeteaseAccessToken() != null) {
                    netease_check.setImageInfo(R.drawable.ic_choose, null);
                    neFlag = 1;
                }
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Back goes through the same confirmation as the finish button rather than closing at once.
     */
    @Override
    public void onBackPressed() {
        finishConfirm();
    }

    /**
     * Keeps the screen on during review, loads the record, builds the views and points the player
     * at the recorded video and cover.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        KOKApplication.imageStorage.clearCache();
        // Must run before initWidget, which reads record.songData.
        record = (RecordData) getIntent().getParcelableExtra("current_record");
        setContentView(R.layout.record_record_share);
        initWidget();
        mvTime.setVisibility(View.INVISIBLE);
        videoView.clearVideoPath();
        videoView.setShotUrl(record.mvCoverImage);
        videoView.setRecordUrl(record.songUrl);
        setShareCheck();
        KOKApplication.imageStorage.clearCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unregistering here pairs with registering in onResume, so broadcasts reach the label only
     * while the screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        releaseReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Refreshes the platform icons on every resume unless a QQ authorization was started from
        // this screen.
        if (!isQQBind) {
            CommonUtils.updateLoginIcons(rrShare, sinaShare, qqShare, neteaseShare);
        }

        initReceiver();
    }

    /**
     * Unregisters and nulls the receiver, so a later initReceiver can register it again.
     */
    void releaseReceiver() {
        if (musicReceiver != null) {
            unregisterReceiver(musicReceiver);
            musicReceiver = null;
        }
    }
}
