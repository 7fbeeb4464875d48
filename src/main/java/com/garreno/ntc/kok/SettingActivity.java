/*
 * Settings screen: onCreate inflates the layout, and initWidget looks up the views and attaches
 * one shared click listener that dispatches on the view id. The options are account binding or
 * login, feedback, cache clearing (ConfirmDialog, then GetSingerTask), update checking guarded by
 * a short-lived flag, about, the push toggle stored in preferences, login or logout
 * (ConfirmLogoutDialog), and a test-server toggle. onResume syncs the login label, the push
 * checkbox and the test checkbox from login state and preferences. The dialogs and the cache task
 * work on this activity through the package-private field mPendingProgressDlg and through
 * updataOAuthBtn and cancelUploadNotifications.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Map;

import unnamed.DebugLog;
import unnamed.LoginUtils;
import unnamed.UpdateManager;

/**
 * 设置
 */
public class SettingActivity extends Activity {

    /**
     * Written by onBtnTestClick and read by updateBtnTest with a default of false.
     */
    public static final String IS_USE_TEST_SERVER = "is_use_test_server"; // 是否使用测试服务器的key值
    /**
     * Read in updateMsgBtn with a default of true, so push counts as on until the user switches it
     * off.
     */
    public static final String KEY_MESSAGE_PUSH = "key_message_push";// 信息推送开关(开启)

    private View bind_on_account_btn; // 合并帐号
    private View feedback_btn; // 反馈
    private View clear_cache_btn; // 清除缓存
    private View version_detection_btn; // 版本检测
    private View about_btn; // 关于
    TextView oauth_btn_text; // OAuth 按钮上的文字 (登录/登出)
    CheckBox message_push_btn;// 推送功能开关

    FrameLayout setting_test_group;// 用于测试版本选择的组件（默认隐藏）
    public CheckBox btn_test;
    public Button btn_test_txt;

    /**
     * Shared with GetSingerTask: it is non-null from that task's onPreExecute until its
     * onPostExecute, and null otherwise.
     */
    ProgressDialog mPendingProgressDlg;// 进度条

    /**
     * Cleared by onResume and by delayed runnables (1500 ms after a tap), so repeated taps don't
     * start overlapping checks.
     */
    boolean isVersionDetected = false; // 是否已经检测了版本(在检测过程中为true值)

    /** 设置界面初始化 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // Must follow setContentView, because initWidget's findViewById calls need the inflated
        // layout.
        initWidget(); // 初始化窗口
    }

    /** 设置界面各按钮的点击监听 */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        // Any id not matched below, for example the feedback or about views if their ids change,
        // falls to default and does nothing.
        public void onClick(View view) {
            switch (view.getId()) {
            // 关联合并帐号
            case R.id.setting_bind_on_account:
                MobclickAgent.onEvent(SettingActivity.this, "k_setting_bind");
                // A logged-in user goes straight to binding; otherwise the login screen opens
                // instead.
                if (LoginActivity.isLogin) {
                    Intent bind_intent = new Intent(SettingActivity.this,
                            BindAccountActivity.class);
                    startActivity(bind_intent);
                } else {
                    Intent bind_intent = new Intent(SettingActivity.this,
                            LoginActivity.class);
                    startActivity(bind_intent);
                }
                break;
            // 反馈帮助
            case R.id.setting_feedback:
                MobclickAgent.onEvent(SettingActivity.this, "k_setting_feedback");
                @SuppressWarnings("unused")
                FeedBackListener fbListener = new FeedBackListener() {
                    @Override
                    public void onResetFB(Activity activity,
                            Map<String, String> contactMap,
                            Map<String, String> remarkMap) {

                    }

                    @Override
                    public void onSubmitFB(Activity activity) {
                        EditText contentEdit = (EditText) activity
                                .findViewById(R.id.fb_content);
                        String content = contentEdit.getText().toString();

                        Map<String, String> remark = new HashMap<String, String>();
                        remark.put("email", content); // 电子邮件
                        UMFeedbackService.setRemarkMap(remark); // 用户定义描述，显示在反馈看板界面
                    }
                };

                // The back button is made visible before the feedback screen is opened with this
                // activity as its host.
                UMFeedbackService.setGoBackButtonVisible();
                UMFeedbackService.openUmengFeedbackSDK(SettingActivity.this);

                break;
            // 清除缓存
            case R.id.setting_clear_cache:
                MobclickAgent.onEvent(SettingActivity.this, "k_setting_clear");

                String message = "确定要清除缓存 ?";
                // The dialog shows itself; GetSingerTask runs only if the user confirms.
                new ConfirmDialog(SettingActivity.this, SettingActivity.this,
                        "提示", message);
                break;
            // 版本检测
            case R.id.setting_version_detection:
                MobclickAgent.onEvent(SettingActivity.this, "k_setting_update");

                // Example: a tap at 0 ms runs checkForUpdate and sets the flag, and a tap at 500
                // ms is skipped. The first runnable clears the flag at 1500 ms whatever later taps
                // posted, so a tap at 1600 ms checks again.
                if (!isVersionDetected) {
                    boolean ret = UpdateManager.getInstance().checkForUpdate(
                            SettingActivity.this, 0);
                    // The "checking" toast and DebugLog.clear happen only when checkForUpdate
                    // returns true.
                    if (ret) {
                        DebugLog.clear();
                        Toast.makeText(SettingActivity.this, "正在检测",
                                0).show();
                    }
                }
                isVersionDetected = true; // 标识正在检测
                // The Handler is created on the UI thread inside onClick, so the reset runs on the
                // main thread and needs no synchronisation.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isVersionDetected = false;
                    }

                }, 1500); // 1500毫秒后重置检测标识
                break;
            // 关于软件
            case R.id.setting_about:
                Intent about_intent = new Intent(SettingActivity.this,
                        AboutActivity.class);
                startActivity(about_intent);
                break;
            // 推送按钮
            case R.id.setting_message_push_btn:
                // A CheckBox toggles before its click listener runs, so isChecked is already the
                // new state. Only switching on sends the broadcast; switching off just stores
                // false.
                if (message_push_btn.isChecked() == true) {
                    MobclickAgent.onEvent(SettingActivity.this,
                            "k_setting_push_on");
                    KOKApplication.preference.putBoolean(KEY_MESSAGE_PUSH, true);
                    Intent mIntent = new Intent(
                            "com.garreno.ntc.calculate_newmsg");
                    sendBroadcast(mIntent);
                } else {
                    MobclickAgent.onEvent(SettingActivity.this,
                            "k_setting_push_off");
                    KOKApplication.preference.putBoolean(KEY_MESSAGE_PUSH, false);
                }
                break;
            // 登录或登出帐号操作
            case R.id.setting_oath_btn:
                // The label text, set by updataOAuthBtn, decides the branch: matching the logout
                // string means the user is treated as logged in.
                if (oauth_btn_text.getText().toString()
                        .equals(getString(R.string.setting_oauth_btn_logout))) {
                    MobclickAgent.onEvent(SettingActivity.this,
                            "k_setting_logout");
                    // Default message, replaced just below when a binding token is present.
                    String message1 = getString(R.string.setting_oauth_btn_message_null_binding);
                    // Grouping: the Renren, Sina and QQ tokens count only when the "LoginActivity"
                    // value from pageStorage.load equals "nothird". A Netease token alone is enough
                    // to choose the binding message.
                    if ((KOKApplication.pageStorage.load("LoginActivity").equals(
                            "nothird")
                            && (LoginUtils.getRrAccessToken() != null
                                    || LoginUtils.getSinaAccessToken() != null
                                    || LoginUtils.getQqAccessToken() != null))
                            || LoginUtils.getNeteaseAccessToken() != null) {
                        message1 = getString(R.string.setting_oauth_btn_message_binding);
                    }

                    // The dialog shows itself from its constructor and does not block. The upload
                    // notifications are cancelled by ConfirmLogoutDialog once the logout is confirmed.
                    new ConfirmLogoutDialog(SettingActivity.this,
                            SettingActivity.this,
                            getString(R.string.reminder), message1);// 显示登出确认框
                } else {
                    Intent oauth_intent = new Intent(SettingActivity.this,
                            LoginActivity.class);
                    startActivity(oauth_intent);
                }

                break;
            case R.id.setting_test_btn:
                onBtnTestClick();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 初始化按钮样式
     */
    private void initWidget() {
        bind_on_account_btn = findViewById(R.id.setting_bind_on_account);
        feedback_btn = findViewById(R.id.setting_feedback);
        clear_cache_btn = findViewById(R.id.setting_clear_cache);
        version_detection_btn = findViewById(R.id.setting_version_detection);
        about_btn = findViewById(R.id.setting_about);
        // The listener sits on the container view; the label it compares lives in the separate
        // TextView looked up a few lines below.
        findViewById(R.id.setting_oath_btn).setOnClickListener(onClickListener);

        message_push_btn = (CheckBox) findViewById(R.id.setting_message_push_btn);

        btn_test = (CheckBox) findViewById(R.id.setting_test_btn);

        oauth_btn_text = (TextView) findViewById(R.id.setting_oath_btn_text);

        btn_test_txt = (Button) findViewById(R.id.setting_test);
        // 监听器
        bind_on_account_btn.setOnClickListener(onClickListener);
        feedback_btn.setOnClickListener(onClickListener);
        clear_cache_btn.setOnClickListener(onClickListener);
        version_detection_btn.setOnClickListener(onClickListener);
        about_btn.setOnClickListener(onClickListener);
        message_push_btn.setOnClickListener(onClickListener);
        btn_test.setOnClickListener(onClickListener);

        setting_test_group = (FrameLayout) findViewById(R.id.setting_test_group);

        // An odd versionNumber shows and enables the test group, and an even one hides and
        // disables it. Example: 7 % 2 = 1 gives visible, 8 % 2 = 0 gives gone, and -7 % 2 = -1 is
        // still non-zero, so visible.
        if ((KOKApplication.versionNumber % 2) != 0)// 选择是否显示测试版的按钮
        {
            setting_test_group.setVisibility(View.VISIBLE);
            btn_test.setEnabled(true);
        } else {
            setting_test_group.setVisibility(View.GONE);
            btn_test.setEnabled(false);
        }
    }

    /**
     * Stores the checkbox state under IS_USE_TEST_SERVER, shows a toast, then kills this app's own
     * process. The kill is posted 1000 ms later on the checkbox's handler, so the toast is posted
     * before the process ends.
     */
    final void onBtnTestClick() {
        if (btn_test.isChecked()) {
            KOKApplication.preference.putBoolean(IS_USE_TEST_SERVER, true);
        } else {
            KOKApplication.preference.putBoolean(IS_USE_TEST_SERVER, false);
        }
        Toast.makeText(this, getString(R.string.test_server_toast), 0).show();
        btn_test.getHandler().postDelayed(new Runnable() {
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 1000);
    }

    /** 更新"登入/登出"按钮 */
    final void updataOAuthBtn() {
        // Called from onResume and after a confirmed logout; the text set here is what the click
        // handler compares against.
        if (LoginActivity.isLogin) {
            oauth_btn_text
                    .setText(getString(R.string.setting_oauth_btn_logout));
        } else {
            oauth_btn_text
                    .setText(getString(R.string.setting_oauth_btn_login));
        }
    }

    /** 登出后取消上传通知并清除计数 */
    final void cancelUploadNotifications() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification id 1 is cancelled on its own, before the two counted ranges.
        nm.cancel(1);

        final int recordNum = KOKApplication.preference
                .getInt("upload_record_count");
        // Cancels ids starting at 33010, one per stored record. Example: a count of 3 cancels
        // 33010, 33011 and 33012; a count of 0 or less cancels nothing.
        for (int i = 0; i < recordNum; i++) {
            nm.cancel(33010 + i);
        }
        // The count is read before preference.remove is called on the same key, so every id
        // in range is cancelled first.
        KOKApplication.preference
                .remove("upload_record_count");
        final int mvNum = KOKApplication.preference
                .getInt("upload_mv_count");
        for (int i = 0; i < mvNum; i++) {
            // Same scheme from 34010. Example: a count of 2 cancels 34010 and 34011, and then the
            // key is removed.
            nm.cancel(34010 + i);
        }
        KOKApplication.preference.remove("upload_mv_count");
    }

    /** 更新测试按钮状态 */
    private void updateBtnTest() {
        // Syncs only when initWidget made the group visible (odd version); otherwise the hidden
        // checkbox is left untouched.
        if (setting_test_group.getVisibility() == View.VISIBLE) {
            if (KOKApplication.preference.getBoolean(
                    IS_USE_TEST_SERVER, false)) {
                btn_test_txt.setText("test_server");
                btn_test.setChecked(true);
            } else {
                btn_test_txt.setText("online_server");
                btn_test.setChecked(false);
            }
        }
    }

    private void updateMsgBtn() {
        // Only a true value changes the checkbox. When the stored value is false, the checkbox
        // keeps whatever state it already has.
        if (KOKApplication.preference.getBoolean(
                KEY_MESSAGE_PUSH, true) == true) {
            message_push_btn.setChecked(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume, so each visible session of the screen is
        // reported.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a flag left set by a tap just before the user left the screen, so the first tap
        // after returning always checks.
        isVersionDetected = false;

        // onCreate has already run initWidget, so the widgets these refresh methods touch are set
        // up.
        updataOAuthBtn();
        updateMsgBtn();
        updateBtnTest();
        MobclickAgent.onResume(this);
    }

    /**
     * Configures the Umeng update agent to check on any network and to report through the listener
     * instead of popping up on its own, then starts the check with getParent() as the context
     * argument.
     */
    private void checkUpdate() {
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                    UpdateResponse updateInfo) {
                // Status 0 hands the response to Umeng's own update dialog, statuses 1 to 3 show a
                // toast, and any other status shows nothing. In every case the flag is cleared 200
                // ms later.
                switch (updateStatus) {
                case 0: // has update
                    UmengUpdateAgent.showUpdateDialog(SettingActivity.this,
                            updateInfo);
                    break;
                case 1: // has no update
                    Toast.makeText(SettingActivity.this,
                            getText(R.string.new_version_not_found),
                            0).show();
                    break;
                case 2: // none wifi
                    Toast.makeText(SettingActivity.this,
                            getText(R.string.new_version_wifi), Toast.LENGTH_SHORT).show();
                    break;
                case 3: // time out
                    Toast.makeText(SettingActivity.this,
                            getText(R.string.check_update_timeout),
                            0).show();
                    break;
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isVersionDetected = false;
                    }

                }, 200); // 200毫秒后重置检测标识
            }
        });
        UmengUpdateAgent.update(this.getParent());
    }
}
