/*
 * Registers a new account from the email, nickname and password fields. The fields are checked
 * locally first. The request then runs on a ThreadedTask while a progress dialog shows. The reply
 * goes through the shared login handler, and its code picks the outcome. On -1 the login state is
 * set and the screen closes on the UI thread. Any other code goes to registerFailed, which looks
 * up a message through ErrorText. The dialog is built once in onCreate, shown before each request
 * and dismissed in the callback's onStop.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.DialogUtil;
import unnamed.ErrorText;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.LoginUtils;
import unnamed.ThreadedTask;
import unnamed.WindowToast;

/**
 * Registers an account with email, name and password (api/regist). The reply is a login reply, so
 * a successful registration also logs in; RESULT_OK then closes LoginActivity, which opened this
 * screen with request code 101.
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "RegisterActivity";

    private EditText mail_edit;
    private EditText name_edit;
    private EditText pwd_edit;
    private ProgressDialog progressDialog;
    /**
     * Holds the task of the latest submission; each call to register replaces it with a new one.
     */
    private ThreadedTask synHTTP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_act);
        // Built once and reused for every attempt: register shows it, and the callback's onStop
        // dismisses it.
        progressDialog = DialogUtil.createProgressDialog(this, getString(R.string.register_wait));
        mail_edit = (EditText) findViewById(R.id.mail_edit);
        name_edit = (EditText) findViewById(R.id.name_edit);
        pwd_edit = (EditText) findViewById(R.id.pwd_edit);
        findViewById(R.id.register_back).setOnClickListener(this);
        findViewById(R.id.register_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_back:
                finish();
                break;
            case R.id.register_btn:
                register();
                break;
        }
    }

    /**
     * The fields are checked in screen order, and the first bad one is named in a toast.
     */
    final void register() {
        final String mail = mail_edit.getText().toString().trim();
        String name = name_edit.getText().toString().trim();
        String pwd = pwd_edit.getText().toString();
        if (!CommonUtils.isValidEmail(mail)) {
            WindowToast.makeText(this, getText(R.string.input_mall_validate)).showForDuration(800L);
            return;
        }
        if (!CommonUtils.isValidUsername(name)) {
            WindowToast.makeText(this, getText(R.string.err_invalid_nickname)).showForDuration(800L);
            return;
        }
        // Only emptiness is checked here, so a password of a single space passes because it is not
        // trimmed.
        if (TextUtils.isEmpty(pwd)) {
            WindowToast.makeText(this, getText(R.string.input_pwd_validate)).showForDuration(800L);
            return;
        }
        // The analytics event is logged only after all three checks have passed.
        MobclickAgent.onEvent(this, "k_register_submit");
        progressDialog.show();
        HttpCallback callback = new HttpCallback(this) {
            @Override
            public void onResponse(HttpRequest request) {
                // Starting at 0 means an exception from the handler ends in registerFailed(0),
                // never in the success branch.
                int nCode = 0;
                try {
                    // -1 means success, as for a login.
                    nCode = LoginUtils.handleLoginResponse(RegisterActivity.this, request.getBody(), null, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (nCode == -1) {
                    // Prefills the login screen's email next time, as a login does.
                    KOKApplication.preference.putString("host_mail_old", mail);
                    // AsynNetProcessService reads this static flag before it asks for the unread
                    // notice count.
                    LoginActivity.isLogin = true;
                    LoginActivity.notifyLoginState(KOKApplication.context, true);
                    // onResponse is not on the UI thread, so the result and finish are posted, as
                    // in registerFailed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    registerFailed(nCode);
                }
            }

            @Override
            public void onStop(HttpRequest request) {
                // This single dismissal covers success, failure and the exception path alike.
                progressDialog.dismiss();
            }
        };
        HttpRequest request = new HttpRequest();
        // The request object is filled in by ApiRequests before it is handed to the task.
        ApiRequests.register(request, mail, name, pwd);
        synHTTP = new ThreadedTask(request, callback);
        synHTTP.performRequest();
    }

    /**
     * Called from the HTTP callback, so the toast is posted to the UI thread.
     */
    final void registerFailed(final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = ErrorText.getErrorMessage(RegisterActivity.this, code);
                // When ErrorText has no text for the code, the generic register_failed string is
                // shown.
                if (msg == null) {
                    msg = getString(R.string.register_failed);
                }
                WindowToast.makeText(RegisterActivity.this, msg).showForDuration(800L);
            }
        });
    }

    /**
     * The MobclickAgent pause and resume calls are paired so the analytics session follows this
     * screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
