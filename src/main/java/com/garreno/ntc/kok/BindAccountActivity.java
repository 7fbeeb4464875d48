/*
 * Lets the user link or unlink the app account with four social platforms, keyed by the codes
 * "rr", "sina", "qq" and "ne". A button tap either opens an unbind confirmation, when the platform
 * already has an access token, or starts that platform's OAuth authorize. After authorize,
 * loginHandler requests the profile, getProfileHander posts the bind request, and responseParser
 * chooses between failure cleanup, a success toast, or returning a result and finishing. The
 * static fields bind_mode, progressDialog and mActivity carry state from the tap to these later
 * callbacks. Button labels are rebuilt from saved preference names on resume and after each bind
 * or unbind.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogUtil;
import unnamed.ErrorText;
import unnamed.ApiRequests;
import unnamed.DebugLog;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.LoginUtils;
import unnamed.NetworkUtils;
import unnamed.SongInfo;
import unnamed.ThreadedTask;
import unnamed.WindowToast;

public class BindAccountActivity extends Activity {
	private static final String TAG = "BindAccountActivity";
	
	/**
	 * Intent extra key; when its value equals FINISH_AFTER_BIND_VALUE, a successful bind finishes
	 * this screen with a result instead of showing a toast.
	 */
	public static final String FINISH_AFTER_BIND = "finish_window_after_bind";
	public static final int FINISH_AFTER_BIND_VALUE = 1004;

	/**
	 * Static copy of the FINISH_AFTER_BIND extra, overwritten in each onCreate; it is 0 when the
	 * extra is absent, so the screen stays open after binding.
	 */
	private static int finish_after_bind = 0;

	public static final String SHARE_PLATFORM = "share_platform";
	/**
	 * JUMP_TO_ACTIVITY values choose which publish screen class goes into the result intent;
	 * SHARE_PLATFORM is passed through into that intent unchanged.
	 */
	public static final String JUMP_TO_ACTIVITY = "jump_to_activity";
	public static final int JUMP_TO_ACTIVITY_PUBLISH_MV = 2001;
	public static final int JUMP_TO_ACTIVITY_PUBLISH_RECORD = 2002;

	private int share_platform = 0;
	private int jump_to_activity = 0;

	Button bind_renren_btn;
	Button bind_sina_btn;
	Button bind_ne_btn;//网易微博
	Button bind_qq_btn;
	
	/**
	 * Holds the most recent bind or unbind request; each new request replaces it.
	 */
	private ThreadedTask synHTTP;

	/**
	 * Platform code of the authorization in progress. The handlers receive only a message code, so
	 * they read this to know which account to fetch, bind or clear. It is static, so it is shared
	 * by all instances.
	 */
	static String bind_mode;

	/**
	 * Set in onCreate and cleared in onDestroy, but only by the same instance; bindSuccess, being
	 * static, reaches the screen through it.
	 */
	static Activity mActivity;

	/**
	 * Back finishes the screen; each bind button passes its platform code to bind.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_bind_back:
				finish();
				break;
			case R.id.bind_renren_btn:
				bind("rr");
				break;
			case R.id.bind_sina_btn:
				bind("sina");
				break;
			case R.id.bind_qq_btn:
				bind("qq");
				break;
			case R.id.bind_ne_btn:
				bind("ne");
			default:
				break;
			}
		}
	};

	/**
	 * Nothing else runs when the network type is 1. A platform with a stored token offers
	 * unbinding rather than rebinding: tapping sina with a saved Sina token opens the confirmation
	 * and never calls authorize. An unknown mode does nothing.
	 */
	final void bind(String mode) {
		int type = NetworkUtils.getNetworkType(this);
		// 1: no network connection
		if (type == 1) {
			Toast.makeText(this, getText(R.string.login_fail_message), Toast.LENGTH_SHORT).show();
		} else if ("rr".equals(mode)) {
			if (LoginUtils.getRrAccessToken() != null) {
				new UnbindDialog(this, this, "解除绑定提示", "确定要解除人人帐号绑定?", mode);
			} else {
				// Must be set before authorize, since loginHandler reads it when the OAuth result
				// arrives.
				bind_mode = mode;
				LoginActivity.rrOAuth.authorize(this, loginHandler);
			}
		} else if ("sina".equals(mode)) {
			if (LoginUtils.getSinaAccessToken() != null) {
				new UnbindDialog(this, this, "解除绑定提示", "确定要解除新浪微博帐号绑定?", mode);
			} else {
				bind_mode = mode;
				LoginActivity.sinaOAuth.authorize(this, loginHandler);
			}
		} else if ("qq".equals(mode)) {
			if (LoginUtils.getQqAccessToken() != null) {
				new UnbindDialog(this, this, "解除绑定提示", "确定要解除QQ帐号绑定?", mode);
			} else {
				bind_mode = mode;
				LoginActivity.qqOAuth.authorize(this, loginHandler);
			}
		}else if("ne".equals(mode)){
			if (LoginUtils.getNeteaseAccessToken() != null) {
				new UnbindDialog(this, this, "解除绑定提示", "确定要解除网易微博帐号绑定?", mode);
			} else {
				bind_mode = mode;
				LoginActivity.netOAuth.authorize(this, loginHandler);//网易微博
			}
		}
	}
	
	

	/**
	 * Posts the account from info to the bind URL for type, on a worker via ThreadedTask. A
	 * response goes to responseParser. A JSON error or a transport failure both go to bindFailed
	 * with no detail, which clears that platform's login. onStop hides the progress dialog on the
	 * UI thread.
	 */
	final void bindAccount(SongInfo info, final String type) {
		final HttpCallback callback = new HttpCallback(this) {

			@Override
			public void onResponse(HttpRequest request) {
				String body = request.getBody();
				DebugLog.debug(TAG, "绑定" + type + "信息：" + body);

				try {
					responseParser(body, type);
				} catch (JSONException e) {
					bindFailed(type, null);
				}
			}

			@Override
			public void onFailed(HttpRequest request, Exception e) {
				super.onFailed(request, e);
				bindFailed(type, null);
			}

			@Override
			public void onStop(HttpRequest request) {
				BindAccountActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
					}
				});
			}
		};

		HttpRequest request = new HttpRequest();
		request.setMethod("POST");
		request.setUrl(ApiRequests.getBindUrl(info, type));
		synHTTP = new ThreadedTask(request, callback);
		synHTTP.performRequest();
		
	}

	/**
	 * Builds "bind_fail text: detail" when errorMessage is given, else just the bind_fail text,
	 * and shows it on the UI thread for 1600 ms. It then clears the cached login for type and logs
	 * out of that platform's OAuth, so the next tap starts a fresh authorize. Any other type only
	 * shows the message.
	 */
	final void bindFailed(final String type, final String errorMessage) {
		String error = BindAccountActivity.this.getString(R.string.bind_fail);
		final String message = errorMessage == null ? error : error + ": " + errorMessage;
		BindAccountActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WindowToast.makeText(BindAccountActivity.this, message).showForDuration(1600L);
			}
		});

		if ("rr".equals(type)) {
			LoginUtils.clearRr();// 清除人人状态缓存
			LoginActivity.rrOAuth.logout(null);
		} else if ("sina".equals(type)) {
			LoginUtils.clearSina();//清除新浪状态缓存
			LoginActivity.sinaOAuth.logout(null);
		}
		if("qq".equals(type)){
			LoginUtils.clearQq();       //清除qq状态缓存
			LoginActivity.qqOAuth.logout(null);
		}else if("ne".equals(type)){//网易微博
			LoginUtils.clearNetease();       //清除网易状态缓存
			LoginActivity.netOAuth.logout((Handler) null);
		}
	}

	/**
	 * Does nothing when no instance is registered in mActivity.
	 */
	private static void bindSuccess(final String type) {
		// Called from the bind request's thread, so the toast is posted to the UI thread.
		final Activity activity = mActivity;
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, activity.getString(R.string.bind_success), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Receives the OAuth outcome. what 1 is treated as authorized: it asks for the profile using
	 * the platform numbers qq 1, rr 2, sina 3, ne 4, then shows the progress dialog. Codes 2 to 4
	 * only hide the dialog; other codes are ignored.
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DebugLog.info(msg.what + "");
			switch (msg.what) {
			case 1:
				if ("rr".equals(bind_mode)) {
					LoginActivity.getProfile(2, getProfileHander);
				} else if ("sina".equals(bind_mode)) {
					LoginActivity.getProfile(3, getProfileHander);
				} else if ("qq".equals(bind_mode)) {
					LoginActivity.getProfile(1, getProfileHander);
				}else if("ne".equals(bind_mode)){
					LoginActivity.getProfile(4, getProfileHander);
				}
				if (progressDialog != null) {
					progressDialog.show();
				}
				break;
			case 2:
			case 3:
			case 4:
				dismissProgress();
				break;
			}
		}
	};

	/**
	 * Receives the profile outcome. what 1 binds the account now cached for bind_mode. Codes 2 to
	 * 4 hide the dialog and drop that platform's cached state, so its button stays unbound.
	 */
	Handler getProfileHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DebugLog.info(msg.what + "");
			switch (msg.what) {
			case 1:
				if ("rr".equals(bind_mode)) {
					bindAccount(LoginUtils.getRrAccount(), "rr");
				} else if ("sina".equals(bind_mode)) {
					bindAccount(LoginUtils.getSinaAccount(), "sina");
				} else if ("qq".equals(bind_mode)) {
					bindAccount(LoginUtils.getQqAccount(), "qq");
				}else if("ne".equals(bind_mode)){
					bindAccount(LoginUtils.getNeteaseAccount(),"ne");
				}
				break;
			case 2:
			case 3:
			case 4:
				dismissProgress();

				if ("sina".equals(bind_mode))
					LoginUtils.clearSina();
				else if ("rr".equals(bind_mode))
					LoginUtils.clearRr();
				else if ("qq".equals(bind_mode)) {
					LoginUtils.clearQq();
				}else if("ne".equals(bind_mode)){
					LoginUtils.clearNetease();//清除ne 状态
				}
				break;
			}
		}
	};

	/**
	 * Static so the static dismissProgress can reach it; created in initWidget and nulled in
	 * onDestroy. Null checks make dismissal harmless before creation or after destroy.
	 */
	static ProgressDialog progressDialog;

	private static void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void initWidget() {
		progressDialog = DialogUtil.createProgressDialog(this, getString(R.string.try_loggin));
		// Cancelable, so back can close it while a request is running.
		progressDialog.setCancelable(true);
		// 返回
		View btn = findViewById(R.id.btn_bind_back);
		btn.setOnClickListener(onClickListener);

		// 绑定按钮
		bind_renren_btn = (Button) findViewById(R.id.bind_renren_btn);
		bind_sina_btn = (Button) findViewById(R.id.bind_sina_btn);
		bind_qq_btn = (Button) findViewById(R.id.bind_qq_btn);
		bind_ne_btn = (Button) findViewById(R.id.bind_ne_btn);
		bind_renren_btn.setOnClickListener(onClickListener);
		bind_sina_btn.setOnClickListener(onClickListener);
		bind_qq_btn.setOnClickListener(onClickListener);
		bind_ne_btn.setOnClickListener(onClickListener);
	}

	/**
	 * Runs from the bind request callback. handleLoginResponse yields -1 for success; any other
	 * code is turned into text by ErrorText and passed to bindFailed. On success with
	 * finish_after_bind at 1004, the result is RESULT_OK (-1) with share_platform, aimed at the
	 * publish screen named by jump_to_activity. Any other jump value finishes with no result set.
	 * Buttons are refreshed in every case.
	 */
	final void responseParser(String content, String type) throws JSONException {

		dismissProgress();

		int code = LoginUtils.handleLoginResponse(this, content, type, false);
		// -1: success
		if (code != -1) {
			bindFailed(type, ErrorText.getErrorMessage(this, code));
		} else {
			if (finish_after_bind == FINISH_AFTER_BIND_VALUE) {
				if (jump_to_activity == JUMP_TO_ACTIVITY_PUBLISH_MV) {
					Intent intent = new Intent(this, PublishMVActivity.class);
					intent.putExtra(SHARE_PLATFORM, share_platform);
					setResult(-1, intent);
				}else if (jump_to_activity == JUMP_TO_ACTIVITY_PUBLISH_RECORD) {
					Intent intent = new Intent(this, PublishRecordActivity.class);
					intent.putExtra(SHARE_PLATFORM, share_platform);
					setResult(-1, intent);
				}

				finish();
			} else {
				bindSuccess(type);
			}
		}

		updateBindBtn();
	}

	/**
	 * Posted to the UI thread so request callbacks may call it. A platform with a non-empty saved
	 * name shows that name in dark grey (0xff6f6f6f). A null or empty name shows not_bind in light
	 * grey (0xffafafaf). All four checks treat null and "" alike.
	 */
	final void updateBindBtn() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String rrName = KOKApplication.preference.getString("rr_name");
				String sinaName = KOKApplication.preference.getString("sina_name");
				String qqName = KOKApplication.preference.getString("qq_name");
				String neteaseName = KOKApplication.preference.getString("netease_name");
				
				DebugLog.debug(TAG, "rr: " + rrName + "; sina: " + sinaName + "; qq: " + qqName
						+ ";");
				if (rrName != null && !"".equals(rrName)) {
					bind_renren_btn.setText(rrName);
					bind_renren_btn.setTextColor(0xff6f6f6f);
				} else {
					bind_renren_btn.setText(getString(R.string.not_bind));
					bind_renren_btn.setTextColor(0xffafafaf);
				}
				if (sinaName != null && !"".equals(sinaName)) {
					bind_sina_btn.setText(sinaName);
					bind_sina_btn.setTextColor(0xff6f6f6f);
				} else {
					bind_sina_btn.setText(getString(R.string.not_bind));
					bind_sina_btn.setTextColor(0xffafafaf);
				}
				if (TextUtils.isEmpty(neteaseName)) {
					// 网易微博
					bind_ne_btn.setText(getString(R.string.not_bind));
					bind_ne_btn.setTextColor(0xffafafaf);
				} else {
					// 网易微博
					bind_ne_btn.setText(neteaseName);
					bind_ne_btn.setTextColor(0xff6f6f6f);
				}
				if (qqName != null && !"".equals(qqName)) {
					bind_qq_btn.setText(qqName);
					bind_qq_btn.setTextColor(0xff6f6f6f);
				} else {
					bind_qq_btn.setText(getString(R.string.not_bind));
					bind_qq_btn.setTextColor(0xffafafaf);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before anything else so bindSuccess can find this instance.
		mActivity = this;

		setContentView(R.layout.bind_layout);
		//获取状态
		Intent intent = getIntent();
		// All three extras default to 0, so a plain launch keeps the screen open and sets no
		// result.
		finish_after_bind = intent.getIntExtra(FINISH_AFTER_BIND, 0);
		share_platform = intent.getIntExtra(SHARE_PLATFORM, 0);
		jump_to_activity = intent.getIntExtra(JUMP_TO_ACTIVITY, 0);

		initWidget();
	}

	@Override
	protected void onDestroy() {
		// Of the OAuth helpers, only the QQ one is released here.
		LoginActivity.qqOAuth.release();
		// Only the registered instance clears the shared statics. An older instance destroyed
		// after a newer one was created leaves the newer one's dialog and reference intact.
		if (mActivity == this) {
			mActivity = null;
			dismissProgress();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes labels on every resume, so binding changes made while away are shown.
		updateBindBtn();
		MobclickAgent.onResume(this);
	}

	/**
	 * Sends the unbind request with the stored access_token. If the JSON body has an "error"
	 * object, its code's ErrorText message is shown, falling back to unbind_failed when that is
	 * null, and local state is kept. Without it, the platform is logged out and cleared, then
	 * success is shown and the buttons are refreshed. Unparseable JSON shows unbind_failed. A null
	 * type sends nothing.
	 */
	public void unbind(final String type) {
		if (null == type) {
			return;
		}
		
		HttpCallback callback = new HttpCallback(this){
			@Override
			public void onFailed(HttpRequest request, Exception e) {
				DebugLog.error(e.toString());
				super.onFailed(request, e);
			}
			@Override
			public void onResponse(HttpRequest request) {
				String body = request.getBody();
				DebugLog.debug(TAG, "解除绑定" + type + "信息：" + body);
				try {
					JSONObject jsonResult = new JSONObject(body);
					JSONObject jo = jsonResult.optJSONObject("error");
					if(jo != null){
						// A missing code becomes 0.
						int code = jo.optInt("code", 0);
						String errorStr = ErrorText.getErrorMessage(BindAccountActivity.this, code);
						if (errorStr == null) {
							errorStr = BindAccountActivity.this.getString(R.string.unbind_failed);
						}
						final String error =errorStr;
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(BindAccountActivity.this, error, Toast.LENGTH_SHORT).show();
							}
						});
					}else{
					if (type.equals("sina")) {
						LoginActivity.sinaOAuth.logout(null);
						LoginUtils.clearSina();
					}else if(type.equals("qq")) {
						LoginActivity.qqOAuth.logout(null);
						LoginUtils.clearQq();
					}else if (type.equals("rr")) {
						LoginActivity.rrOAuth.logout(null);
						LoginUtils.clearRr();
					}else if(type.equals("ne")){
						LoginActivity.netOAuth.logout((Handler) null);
						LoginUtils.clearNetease();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(BindAccountActivity.this, R.string.unbind_success,
									Toast.LENGTH_SHORT).show();
							updateBindBtn();
						}
						});
					}  
					} catch (JSONException e) {
						DebugLog.debug(TAG, e.getMessage());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(BindAccountActivity.this, R.string.unbind_failed,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			@Override
			public void onStop(HttpRequest request) {
			}
			
			};
			String accessToken = KOKApplication.preference.getString("access_token");
			HttpRequest request = new HttpRequest();
			ApiRequests.unbindAccount(request, accessToken, type);
			
			synHTTP = new ThreadedTask(request, callback);
			synHTTP.performRequest();
			}
	/**
	 * Constructing one is enough: the constructor builds and shows an AlertDialog with the given
	 * title and message, and this code never shows the Dialog object itself. OK calls unbind for
	 * the platform; Cancel only dismisses.
	 */
	class UnbindDialog extends Dialog {
		private Context context;
		private final BindAccountActivity activity;

		public UnbindDialog(BindAccountActivity activity, Context mContext, String title, String message,
				final String type) {
			super(mContext);
			this.activity = activity;
			context = mContext;
			initWidgt(title, message, type);
		}

		private void initWidgt(String title, String message, final String type) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message);
			builder.setTitle(title);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setPositiveButton(activity.getText(R.string.btn_text_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					activity.unbind(type);
				}
			});
			builder.setNegativeButton(activity.getText(R.string.btn_text_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
}
