/*
 * Builds the screen in onCreate from the RecordData in the "current_record" extra and keeps one
 * 0/1 flag and one check icon for each of the four share platforms. The flags start at 0;
 * setShareCheck selects each platform that already has a token, clicks flip them through toggle,
 * and a successful binding selects the bound one. Pressing publish reads the four flags only at
 * that moment, hands them to UploadRecordService with the record, sets the result and closes. The
 * flag fields and the check icons must change together, which toggle does in one step.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garreno.ntc.kok.service.UploadRecordService;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.widget.RecyclableImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;

import unnamed.CommonUtils;
import unnamed.DataParser;
import unnamed.DebugLog;
import unnamed.LoginUtils;

/**
 * Publishes an audio recording, as PublishMVActivity does for an MV: the user picks the networks
 * to share to and UploadRecordService does the upload. Opened for a result from
 * RecordSuccessActivity, which closes on RESULT_PUBLISH_SUCCESS, and from SongRecordedAdapter. An
 * unbound network opens BindAccountActivity, which answers with the bound share_platform.
 */
public class PublishRecordActivity extends Activity {
    /**
     * Read from the intent in onCreate and changed in place by publishRecord before it is
     * uploaded; a missing extra leaves it null and onCreate fails on record.songData.
     */
    RecordData record;
    RecyclableImageView rrShare, sinaShare, qqShare, neteaseShare;
    RecyclableImageView rr_check, sina_check, qq_check, netease_check;

    /**
     * Passed as they are to UploadRecordService.uploadRecord, where 1 means share to that
     * platform.
     */
    int rrFlag = 0;
    int sinaFlag = 0;
    int qqFlag = 0;
    int neFlag = 0;

    /**
     * Lets onActivityResult answer only the binding screen opened by unBoundProcess.
     */
    private static final int BIND_REQUEST_CODE = 10002;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Each share row toggles its platform when a token exists, opens binding when none
            // does, and opens login when logged out. Platform codes are 1 qq, 2 rr, 3 sina, 4 ne.
            switch (view.getId()) {
            case R.id.publish_record_back:
                finish();
                break;
            case R.id.publish_record_btn:
                publishRecord();
                break;
            case R.id.publish_record_rr:
                if (checkLogin()) {
                    if (LoginUtils.getRrAccessToken() == null) {
                        unBoundProcess(2);
                    } else {
                        rrFlag = toggle(rr_check, rrFlag);
                    }
                }
                break;
            case R.id.publish_record_sina:
                if (checkLogin()) {
                    if (LoginUtils.getSinaAccessToken() == null) {
                        unBoundProcess(3);
                    } else {
                        sinaFlag = toggle(sina_check, sinaFlag);
                    }
                }
                break;
            case R.id.publish_record_qq:
                if (checkLogin()) {
                    if (LoginUtils.getQqAccessToken() == null) {
                        unBoundProcess(1);
                    } else {
                        qqFlag = toggle(qq_check, qqFlag);
                    }
                }
                break;
            case R.id.neteaseshare:
                if (checkLogin()) {
                    if (LoginUtils.getNeteaseAccessToken() == null) {
                        unBoundProcess(4);
                    } else {
                        neFlag = toggle(netease_check, neFlag);
                    }
                }
                break;
            }
        }
    };

    /**
     * When logged out it opens the login screen and returns false, so the calling row leaves its
     * flag and icon unchanged.
     */
    final boolean checkLogin() {
        if (!LoginActivity.isLogin) {
            startActivity(new Intent(this, LoginActivity.class));
            return false;
        }
        return true;
    }

    /**
     * Flips a platform flag between 0 and 1 together with its check icon, and returns the new
     * flag.
     */
    final int toggle(RecyclableImageView check, int flag) {
        // Called with 0 it always selects, which is how setShareCheck and onActivityResult force a
        // platform on without knowing its current state.
        if (flag == 0) {
            check.setImageInfo(R.drawable.ic_choose, null);
            return 1;
        }
        check.setImageInfo(R.drawable.uncheck, null);
        return 0;
    }

    /**
     * The extras ask BindAccountActivity to finish once bound and to report the platform code,
     * which comes back in onActivityResult under BIND_REQUEST_CODE.
     */
    final void unBoundProcess(int platform) {
        Intent intent = new Intent(this, BindAccountActivity.class);
        intent.putExtra(BindAccountActivity.FINISH_AFTER_BIND, BindAccountActivity.FINISH_AFTER_BIND_VALUE);
        intent.putExtra(BindAccountActivity.SHARE_PLATFORM, platform);
        intent.putExtra(BindAccountActivity.JUMP_TO_ACTIVITY, BindAccountActivity.JUMP_TO_ACTIVITY_PUBLISH_RECORD);
        startActivityForResult(intent, BIND_REQUEST_CODE);
    }

    /**
     * Preselects every platform that already has a token.
     */
    private void setShareCheck() {
        if (LoginUtils.getRrAccessToken() != null) {
            rrFlag = toggle(rr_check, 0);
        }
        if (LoginUtils.getSinaAccessToken() != null) {
            sinaFlag = toggle(sina_check, 0);
        }
        if (LoginUtils.getQqAccessToken() != null) {
            qqFlag = toggle(qq_check, 0);
        }
        if (LoginUtils.getNeteaseAccessToken() != null) {
            neFlag = toggle(netease_check, 0);
        }
    }

    /**
     * When logged in, stamps the host user on the record. A recording not yet saved (state 1) is
     * first renamed and saved as RecordSuccessActivity's save does, so the next recording cannot
     * overwrite the file while it uploads. When logged out, it offers the login screen.
     */
    final void publishRecord() {
        // The event is logged on every press, whether or not the user is logged in.
        MobclickAgent.onEvent(this, "k_precord_publish");
        if (LoginActivity.isLogin) {
            record.userName = KOKApplication.preference.getString("host_name");
            record.userId = KOKApplication.preference.getString("host_id");
            // A record already in state 1 skips the rename and the insert, so publishing it again
            // adds no second row; a null songUrl skips them too.
            if (record.songUrl != null && record.state != 1) {
                File file = new File(record.songUrl);
                if (file.exists()) {
                    // Keeps the folder up to and including the last '/' and adds songName, the
                    // millisecond clock and ".mp4"; for "/a/rec/x.tmp", songName "Hi" and a clock
                    // of 1000 it gives "/a/rec/Hi1000.mp4".
                    String url = record.songUrl.substring(0, record.songUrl.lastIndexOf('/') + 1)
                            + record.songData.songName + new Date().getTime() + "." + "mp4";
                    // When the rename fails, songUrl keeps the old path, but the record is still
                    // marked saved and inserted below.
                    if (file.renameTo(new File(url))) {
                        record.songUrl = url;
                    } else {
                        DebugLog.info("rename failed: " + url);
                    }
                }
                record.state = 1;
                // Stored in seconds, unlike the millisecond clock used in the file name.
                record.time = new Date().getTime() / 1000;
                record.shareType = 1;
                KOKApplication.sqlDataBase.insertRecord(record);
            }
            // 4 shows the record as uploading in the recordings list until the service ends.
            KOKApplication.stateMap.put(record.songUrl, 4);
            UploadRecordService.uploadRecord(this, record, rrFlag, sinaFlag, qqFlag, neFlag);
            // Set before finish so the opener sees RESULT_PUBLISH_SUCCESS.
            setResult(RecordSuccessActivity.RESULT_PUBLISH_SUCCESS);
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.need_auth_confirm);
            builder.setTitle(R.string.kok);
            builder.setPositiveButton(R.string.go_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(PublishRecordActivity.this, LoginActivity.class);
                    // Passes the record, not yet stamped with a user, on to the login screen.
                    intent.putExtra("current_record", record);
                    startActivity(intent);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled binding, another request or a missing intent leaves every flag as it was.
        if (requestCode != BIND_REQUEST_CODE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // A missing extra yields 0, which matches no case.
        switch (data.getIntExtra(BindAccountActivity.SHARE_PLATFORM, 0)) {
        case 1:
            // The flag check keeps toggle from turning off a platform the user had already
            // selected.
            if (LoginUtils.getQqAccessToken() != null && qqFlag == 0) {
                qqFlag = toggle(qq_check, 0);
            }
            break;
        case 2:
            if (LoginUtils.getRrAccessToken() != null && rrFlag == 0) {
                rrFlag = toggle(rr_check, 0);
            }
            break;
        case 3:
            if (LoginUtils.getSinaAccessToken() != null && sinaFlag == 0) {
                sinaFlag = toggle(sina_check, 0);
            }
            break;
        case 4:
            if (LoginUtils.getNeteaseAccessToken() != null && neFlag == 0) {
                neFlag = toggle(netease_check, 0);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        record = (RecordData) getIntent().getParcelableExtra("current_record");
        // The layout must be set before the views below are looked up.
        setContentView(R.layout.publish_record);

        rrShare = (RecyclableImageView) findViewById(R.id.publish_record_rr_img);
        sinaShare = (RecyclableImageView) findViewById(R.id.publish_record_sina_img);
        qqShare = (RecyclableImageView) findViewById(R.id.publish_record_qq_img);
        neteaseShare = (RecyclableImageView) findViewById(R.id.publish_record_netease_img);
        rr_check = (RecyclableImageView) findViewById(R.id.publish_record_rr_check);
        sina_check = (RecyclableImageView) findViewById(R.id.publish_record_sina_check);
        qq_check = (RecyclableImageView) findViewById(R.id.publish_record_qq_check);
        netease_check = (RecyclableImageView) findViewById(R.id.publish_record_netease_check);

        ((TextView) findViewById(R.id.publish_record_name)).setText("《" + record.songData.songName + "》");
        ((TextView) findViewById(R.id.tv_song_time)).setText(DataParser.formTime(record.duration));

        findViewById(R.id.publish_record_back).setOnClickListener(onClickListener);
        findViewById(R.id.publish_record_btn).setOnClickListener(onClickListener);
        findViewById(R.id.publish_record_rr).setOnClickListener(onClickListener);
        findViewById(R.id.publish_record_sina).setOnClickListener(onClickListener);
        findViewById(R.id.publish_record_qq).setOnClickListener(onClickListener);
        findViewById(R.id.neteaseshare).setOnClickListener(onClickListener);
        // Runs after the check icons are found, since it draws on them.
        setShareCheck();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so the share icons are redrawn after coming back from the login or
        // binding screen.
        CommonUtils.updateLoginIcons(rrShare, sinaShare, qqShare, neteaseShare);
    }
}
