/*
 * Runs the login screen, which signs in either with an email and password over HTTP or through one
 * of four OAuth clients (qqOAuth, rrOAuth, sinaOAuth, netOAuth), chosen by login_mode 1 to 4. A
 * third-party click sets login_mode and starts that client with loginHandler. An authorization
 * grant leads to getProfile, which verifies with getProfileHandler, and a verified profile leads
 * to bindAccount, whose reply goes through responseParser. The four clients are static and stay
 * null until iniLogin creates them, so iniLogin has to run before any click, logout or
 * clearLoginData. The other shared static state is login_mode, isLogin, mContext and
 * progressDialog, and every handler switches on login_mode to pick which client to verify or
 * clear.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garreno.ntc.widget.RecyclableImageView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.DebugLog;
import unnamed.DialogUtil;
import unnamed.ErrorText;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.HttpTask;
import unnamed.LoginUtils;
import unnamed.NeteaseOAuth;
import unnamed.NetworkUtils;
import unnamed.QqAuthManager;
import unnamed.RenrenShare;
import unnamed.SongInfo;
import unnamed.ThreadedTask;
import unnamed.WeiboShare;
import unnamed.WindowToast;

public class LoginActivity extends Activity {

    /**
     * Set in onCreate to the newest instance. The static helpers bindAccount and responseParser
     * use it, and so does loginFailed, to build toasts and look up strings, so they depend on
     * onCreate having run.
     */
    static Activity mContext;
    /**
     * Created in initWidget and shared by both paths. It is shown by login() and by loginHandler
     * when authorization is granted, and dismissed by getProfileHandler and by the login
     * callbacks.
     */
    static ProgressDialog progressDialog;

    private static final String TAG="LoginActivity";

    // 登录方式
    // 0-未登录 1-QQ 2-人人 3-新浪微博 4-网易
    public static int login_mode = 0;

    // 标记是否已经登录
    public static boolean isLogin = false;

    // 用于标记已等待授权回调
    public static boolean isThirdPressed = false;

    /**
     * One listener is registered on every clickable widget in initWidget, and it dispatches on the
     * view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.login_close_keyboard_btn:
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    break;
                case R.id.login_sina_btn:
                case R.id.login_sina_text:
                    // Each third-party branch runs the same steps: log the analytics event, check
                    // the network, record "third" in pageStorage, raise isThirdPressed and set
                    // login_mode, then start the client. login_mode must be set before startLogin
                    // because loginHandler reads it when the reply arrives.
                    if (!isThirdPressed) {
                        MobclickAgent.onEvent(LoginActivity.this, "k_login_weibo");
                        if(checkNetwork()){
                            KOKApplication.pageStorage.save("LoginActivity", "third");
                            isThirdPressed = true;
                            login_mode = 3;
                            sinaOAuth.startLogin(LoginActivity.this, loginHandler);
                        }
                    }
                    break;
                case R.id.login_rr_btn:
                case R.id.login_rr_text:
                    if (!isThirdPressed) {
                        MobclickAgent.onEvent(LoginActivity.this, "k_login_renren");
                        if(checkNetwork()){
                            KOKApplication.pageStorage.save("LoginActivity", "third");
                            isThirdPressed = true;
                            login_mode = 2;
                            rrOAuth.startLogin(LoginActivity.this, loginHandler);
                        }
                    }
                    break;
                case R.id.login_qq_btn:
                case R.id.login_qq_text:
                    if (!isThirdPressed) {
                        MobclickAgent.onEvent(LoginActivity.this, "k_login_qq");
                        if(checkNetwork()){
                            KOKApplication.pageStorage.save("LoginActivity", "third");
                            isThirdPressed = true;
                            login_mode = 1;
                            qqOAuth.startLogin(LoginActivity.this, loginHandler);
                        }
                    }
                    break;
                case R.id.register_text:
                // Request code 101 is matched in onActivityResult, which closes this screen when
                // registration returns RESULT_OK.
                case R.id.login_register_btn: {
                    MobclickAgent.onEvent(LoginActivity.this, "k_login_register");
                    Intent intent = new Intent(LoginActivity.this,
                            RegisterActivity.class);
                    KOKApplication.pageStorage.save("LoginActivity", "nothird");
                    startActivityForResult(intent, 101);
                    break;
                }
                case R.id.login_login_btn:
                    // Records "nothird" so pageStorage tells the password path apart from the
                    // "third" value saved by the OAuth branches.
                    KOKApplication.pageStorage.save("LoginActivity", "nothird");
                    login();
                    break;

                case R.id.cancel_btn:  //返回按钮
                        finish();
                    break;

                // This branch logs the same analytics key as the sina branch, but it selects
                // login_mode 4 and starts netOAuth.
                case R.id.login_weixin_text:
                    if (!isThirdPressed) {
                        MobclickAgent.onEvent(LoginActivity.this, "k_login_weibo");
                        if(checkNetwork()){
                            KOKApplication.pageStorage.save("LoginActivity", "third");
                            isThirdPressed = true;
                            login_mode = 4;
                            netOAuth.startLogin(LoginActivity.this, loginHandler);
                        }
                    }
                    break;
            }
        }
    };

    // 四大授权登录回调
    Handler loginHandler = new Handler() {
        // Every reply resets isThirdPressed, so the buttons work again. what 1 means authorization
        // was granted: the profile is then fetched for the current login_mode and the progress
        // dialog is shown on the UI thread. what 2, 3 and 4 clear the stored client data for modes
        // 1 to 3; mode 4 has no case here, so nothing is cleared for it.
        public void handleMessage(android.os.Message msg) {

            DebugLog.debug(TAG, msg.obj.toString());
            isThirdPressed = false;

            // 四大授权return codes
            switch (msg.what) {

                case 1: // 获得授权
                    // For example, a QQ click sets login_mode to 1, so this call reads
                    // "qq_open_id" and calls qqOAuth.verify, which answers on getProfileHandler.
                    getProfile(login_mode, getProfileHandler);
                    // 显示进度框
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run(){
                            progressDialog.show();
                        }
                    });
                    break;

                case 2: {
                    switch (login_mode) {
                        case 1: { // QQ登录
                            qqOAuth.clear(null);
                            LoginUtils.clearQq();
                            break;
                        }
                        case 2: { // RenRen登录
                            rrOAuth.clear(null);
                            LoginUtils.clearRr();
                            break;
                        }
                        case 3: { // SinaWeibo
                            sinaOAuth.clear(null);
                            LoginUtils.clearSina();
                            break;
                        }
                    }
                    break;
                }
                case 3:
                // Codes 3 and 4 do the same cleanup as code 2.
                case 4: {
                    switch (login_mode) {
                        case 1: {
                            qqOAuth.clear(null);
                            LoginUtils.clearQq();
                            break;
                        }
                        case 2: {
                            rrOAuth.clear(null);
                            LoginUtils.clearRr();
                            break;
                        }
                        case 3: {
                            sinaOAuth.clear(null);
                            LoginUtils.clearSina();
                            break;
                        }
                    }
                    break;
                }
            }

        }
    };

    // 获取第三方资料后的回调
    Handler getProfileHandler = new Handler() {
        // what 1 means the profile was verified: the account is bound under the type string for
        // login_mode ("qq", "rr", "sina" or "ne"), the dialog is dismissed and the activity
        // finishes right after bindAccount returns. The bind result is reported later through
        // responseParser using the static mContext. what 2 to 4 dismiss the dialog and clear modes
        // 1 to 3 only.
        public void handleMessage(android.os.Message msg) {
            isThirdPressed = false;
            switch (msg.what) {
                case 1: {
                    switch (login_mode) {
                        case 1:{
                            bindAccount(LoginUtils.getQqAccount(), "qq");
                            break;
                        }
                        case 2:{
                            bindAccount(LoginUtils.getRrAccount(), "rr");
                            break;
                        }
                        case 3:{
                            bindAccount(LoginUtils.getSinaAccount(), "sina");
                            break;
                        }
                        case 4:{
                            bindAccount(LoginUtils.getNeteaseAccount(), "ne");
                            break;
                        }
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    LoginActivity.this.finish();
                    break;
                }
                case 2:
                case 3:
                case 4: {
                    progressDialog.dismiss();
                    switch (login_mode){
                        case 1: {
                            qqOAuth.clear(null);
                            LoginUtils.clearQq();
                            break;
                        }
                        case 2: {
                            rrOAuth.clear(null);
                            LoginUtils.clearRr();
                            break;
                        }
                        case 3: {
                            sinaOAuth.clear(null);
                            LoginUtils.clearSina();
                            break;
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Sends a POST to ApiRequests.getBindUrl(info, type) on an HttpTask. The reply goes to
     * responseParser with third set to type and bindAccount set to true. A JSONException shows the
     * login_failed toast, and onStop does nothing, so this path never touches progressDialog.
     */
    static void bindAccount(SongInfo info, final String type){
        HttpCallback callback = new HttpCallback(mContext){
            @Override
            public void onResponse(HttpRequest request) {
                String response = request.getBody();
                DebugLog.debug(TAG, "绑定"+type+"信息：" + response);
                try {
                    responseParser(response, type, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    WindowToast.makeText(mContext, mContext.getString(R.string.login_failed))
                            .showForDuration(800L);
                }
            }

            @Override
            public void onFailed(HttpRequest request, Exception error) {
                DebugLog.error(error.toString());
                // Logs the error, then leaves failure handling to the base HttpCallback.
                super.onFailed(request, error);
            }

            @Override
            public void onStop(HttpRequest request) {
            }
        };
        HttpRequest request = new HttpRequest();
        request.setMethod("POST");
        request.setUrl(ApiRequests.getBindUrl(info,type));
        new HttpTask(request,callback).start();
    }

    /**
     * When NetworkUtils.getNetworkType returns 1, this posts the network_exception toast to the UI
     * thread and returns false so the caller does not start a login. Any other value returns true.
     */
    final boolean checkNetwork(){
        if (NetworkUtils.getNetworkType(this) == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WindowToast.makeText(LoginActivity.this, getText(R.string.network_exception)).showForDuration(800L);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Looks at every client's stored access token, whatever login_mode is. It clears the client
     * and the stored data only where the token is non-empty, and it treats null and "" the same
     * for all four.
     */
    private static void clearLoginData(){

        String access_token_rr = LoginUtils.getRrAccessToken();
        String access_token_sina = LoginUtils.getSinaAccessToken();
        String access_token_qq = LoginUtils.getQqAccessToken();
        String access_token_ne = LoginUtils.getNeteaseAccessToken();

        if (access_token_rr != null && !"".equals(access_token_rr)) {
            rrOAuth.clear(null);
            LoginUtils.clearRr();
        }
        if (access_token_sina != null && !"".equals(access_token_sina)) {
            sinaOAuth.clear(null);
            LoginUtils.clearSina();
        }
        if (access_token_qq != null && !"".equals(access_token_qq)) {
            qqOAuth.clear(null);
            LoginUtils.clearQq();
        }
        if (!TextUtils.isEmpty(access_token_ne)) {
            netOAuth.clear((Handler) null);
            LoginUtils.clearNetease();
        }
    }

    public static void finLogin(){
    }

    /**
     * Reads the stored uid for the mode from preferences ("qq_open_id", "rr_uid", "sina_uid",
     * "netease_uid") and passes it to that client's verify along with hnr. Any mode outside 1 to 4
     * does nothing, so hnr never gets a message.
     */
    public static void getProfile(int mode, Handler hnr){

        switch (mode) {
            case 1: { // QQ
                String open_id = KOKApplication.preference.getString("qq_open_id");
                qqOAuth.verify(open_id, hnr);
                break;
            }
            case 2: { // Renren
                String renren_uid = KOKApplication.preference.getString("rr_uid");
                rrOAuth.verify(renren_uid, hnr);
                break;
            }
            case 3: { // sina
                String sina_uid = KOKApplication.preference.getString("sina_uid");
                sinaOAuth.verify(sina_uid, hnr);
                break;
            }
            case 4: { // 网易
                String netease_uid = KOKApplication.preference.getString("netease_uid");
                netOAuth.verify(netease_uid, hnr);
                break;
            }
        }

    }

    /**
     * Builds the four clients with the given context. If a non-empty "access_token" is stored, it
     * restores login_mode from "login_mode_old", using the same type strings as bindAccount (for
     * example "ne" gives 4). An unknown string leaves login_mode as it was. It then marks the user
     * logged in and broadcasts the login.
     */
    public static void iniLogin(Context context) {

        rrOAuth = new RenrenShare(context);
        sinaOAuth = new WeiboShare(context);
        qqOAuth = new QqAuthManager(context);
        netOAuth = new NeteaseOAuth(context);

        if (!TextUtils.isEmpty(KOKApplication.preference
                .getString("access_token"))) {
            String mode = KOKApplication.preference.getString("login_mode_old");
            if ("rr".equals(mode)) {
                login_mode = 2;
            } else if ("sina".equals(mode)) {
                login_mode = 3;
            } else if ("qq".equals(mode)) {
                login_mode = 1;
            }else if("ne".equals(mode)){
                login_mode = 4;
            }
            isLogin = true;
            notifyLoginState(context, true);
        }

    }

    /**
     * Looks up every view, registers onClickListener on the clickable ones and prefills the email
     * field.
     */
    private void initWidget() {
        progressDialog = DialogUtil.createProgressDialog(this,
                getString(R.string.login_wait));

        register_text = (TextView) findViewById(R.id.register_text);

        mail_edit = (EditText) findViewById(R.id.login_mail_input);
        pwd_edit = (EditText) findViewById(R.id.login_pwd_input);

        rrOAuth_btn = (Button) findViewById(R.id.login_rr_btn);
        rrOAuth_text = (TextView) findViewById(R.id.login_rr_text);

        qqOAuth_btn = (Button) findViewById(R.id.login_qq_btn);
        qqOAuth_text = (TextView) findViewById(R.id.login_qq_text);

        sinaOAuth_btn = (Button) findViewById(R.id.login_sina_btn);
        sinaOAuth_text = (TextView) findViewById(R.id.login_sina_text);

        login_btn = (Button) findViewById(R.id.login_login_btn);
        netOAuth_text = (TextView) findViewById(R.id.login_weixin_text);


        ImageView mClose = (ImageView)findViewById(R.id.cancel_btn);
        View mClose_window = findViewById(R.id.login_close_keyboard_btn);

        mClose_window.setOnClickListener(onClickListener);

        //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>设置头像>>>>>>>>>>>>>>>>>>>>>>>>>
        RecyclableImageView mAvatar = (RecyclableImageView)findViewById(R.id.user_avatar);
        int avatarResId = R.drawable.blank_avatar;
        // The avatar always shows the blank_avatar drawable here; no user image is loaded.
        mAvatar.setImageInfo(avatarResId, null);
        //<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<设置头像<<<<<<<<<<<<<<<<<<<<<<<<<<<

        //获取上次的邮箱地址作为默认填入项
        String str = KOKApplication.preference.getString("host_mail_old");

        // Fills in the last email that was sent, stored by login() under "host_mail_old", and puts
        // the cursor at its end.
        if(!TextUtils.isEmpty(str)){
            mail_edit.setText(str);
            mail_edit.setSelection(mail_edit.length());
        }

        mClose.setOnClickListener(onClickListener);


        register_text.setOnClickListener(onClickListener);
        login_btn.setOnClickListener(onClickListener);
        rrOAuth_btn.setOnClickListener(onClickListener);
        rrOAuth_text.setOnClickListener(onClickListener);
        sinaOAuth_btn.setOnClickListener(onClickListener);
        sinaOAuth_text.setOnClickListener(onClickListener);
        qqOAuth_btn.setOnClickListener(onClickListener);
        qqOAuth_text.setOnClickListener(onClickListener);
        netOAuth_text.setOnClickListener(onClickListener);
    }

    /**
     * Checks run in order. If both fields are empty it returns silently. An invalid email shows
     * input_mall_validate. An empty password with a valid email shows input_pwd_validate. For
     * example, a valid email with an empty password passes the first two checks and stops at the
     * third, with no request sent.
     */
    final void login() {
        mail = mail_edit.getText().toString();
        pwd = pwd_edit.getText().toString();
        if (TextUtils.isEmpty(mail) && TextUtils.isEmpty(pwd)) {
            return;
        }
        if (!CommonUtils.isValidEmail(mail)) {
            WindowToast.makeText(this, getText(R.string.input_mall_validate))
                    .showForDuration(800L);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            WindowToast.makeText(this, getText(R.string.input_pwd_validate))
                    .showForDuration(800L);
            return;
        }

        // The email is saved before the request, so the next visit prefills it even if this login
        // fails.
        KOKApplication.preference.putString("host_mail_old",mail);

        progressDialog.show();
        HttpCallback callback = new HttpCallback(this) {
            @Override
            public void onResponse(HttpRequest request) {
                try {
                    String response = request.getBody();
                    // handleLoginResponse returns -1 on success and an error code otherwise. Any
                    // exception while handling the reply is reported as code 0.
                    int nCode = LoginUtils.handleLoginResponse(LoginActivity.this, response, null, true);
                    if (nCode != -1) {
                        loginFailed(nCode);
                    } else {
                        LoginActivity.this.loginSuccess();
                    }
                } catch (Exception ex) {
                    loginFailed(0);
                }
            }

            @Override
            public void onFailed(HttpRequest request, Exception error) {
                // The dialog is dismissed both here and in onStop. The null check covers the
                // static field being unset.
                super.onFailed(request, error);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onStop(HttpRequest request) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        };
        HttpRequest request = new HttpRequest();
        ApiRequests.login(request, mail, pwd);
        // The task is kept in synHTTP after performRequest is called.
        synHTTP = new ThreadedTask(request, callback);
        synHTTP.performRequest();

    }

    /**
     * For modes 1 to 4 the active client is cleared first, then clearLoginData clears every client
     * that still has a token, so the active one can be cleared twice. Afterwards the host session
     * is cleared and isLogin set to false. login_mode itself is not reset.
     */
    public static void logout(Context context) {
        switch (login_mode) {
            case 0:
                clearLoginData();
                break;
            case 1: { // QQ登录
                qqOAuth.clear(null);
                clearLoginData();
                break;
            }
            case 2: { // RenRen登录
                rrOAuth.clear(null);
                clearLoginData();
                break;
            }
            case 3: { // SinaWeibo
                sinaOAuth.clear(null);
                clearLoginData();
                break;
            }
            case 4: { // 网易登录
                netOAuth.clear((Handler) null);
                clearLoginData();
                break;
            }
        }

        LoginUtils.clearHostSession();
        isLogin = false;
        notifyLoginState(context, false);
    }

    /**
     * Notify KOK user login state changed
     *
     * @param context
     * @param login
     *
     */
    public static void notifyLoginState(Context context, boolean login) {

        // On login it refreshes user data with getUserData(true) and broadcasts
        // "com.garreno.ntc.action_login". On logout it clears user data, sets
        // KOKApplication.newOpen and broadcasts "com.garreno.ntc.action_logout".
        DebugLog.debug(TAG, "enter notifyLoginState(), login:" + login);

        Intent intent;
        if (login) {
            KOKApplication.userDataManager.getUserData(true);
            intent = new Intent("com.garreno.ntc.action_login");
        } else {
            KOKApplication.userDataManager.clearUserData();
            KOKApplication.newOpen = true;
            intent = new Intent("com.garreno.ntc.action_logout");
        }
        context.sendBroadcast(intent);
    }

    /**
     * Uses the same -1 success convention as login(). An error code becomes an ErrorText message,
     * or login_failed when there is none. Success sets isLogin and broadcasts through mContext.
     */
    static void responseParser(String response, String third, boolean bindAccount) throws JSONException{
        int nCode = LoginUtils.handleLoginResponse(mContext, response, third, bindAccount);
        if (nCode != -1) {
                    String msg = ErrorText.getErrorMessage(
                            mContext,nCode);
                    if (msg == null) {
                        msg = mContext.getString(R.string.login_failed);
                    }
                    WindowToast.makeText(mContext, msg)
                            .showForDuration(800L);
        } else {
            isLogin = true;
            notifyLoginState(mContext, true);
        }
    }

    /**
     * Copies the code into a final local for the Runnable and shows the toast on the UI thread,
     * since it is called from the HTTP callback.
     */
    public void loginFailed(int ncode){
        final int nCode = ncode;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = ErrorText.getErrorMessage(
                        mContext,nCode);
                if (msg == null) {
                    msg = mContext.getString(R.string.login_failed);
                }
                WindowToast.makeText(mContext, msg)
                        .showForDuration(800L);
            }
        });
    }

    /**
     * Broadcasts through KOKApplication.context instead of this activity, then closes the screen.
     */
    public void loginSuccess(){
        isLogin = true;
        notifyLoginState(KOKApplication.context, true);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK){
            this.finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        mContext = this;
        initWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen as soon as it returns to the foreground while isLogin is set, for
        // example when iniLogin found a stored access_token.
        if(isLogin){
            finish();
        }

    }

//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 变量定义 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    private Button login_btn;
    private EditText mail_edit;
    private Button qqOAuth_btn;
    private Button rrOAuth_btn;
    private Button sinaOAuth_btn;
    private TextView netOAuth_text;

    private TextView qqOAuth_text;
    private TextView register_text;
    private EditText pwd_edit;
    private TextView rrOAuth_text;
    private TextView sinaOAuth_text;
    private ThreadedTask synHTTP;

    private String mail;
    private String pwd;

    /**
     * Static clients are shared with the static helpers. They are assigned only in iniLogin.
     */
    public static WeiboShare sinaOAuth;
    public static RenrenShare rrOAuth;
    public static QqAuthManager qqOAuth;
    public static NeteaseOAuth netOAuth;
}
