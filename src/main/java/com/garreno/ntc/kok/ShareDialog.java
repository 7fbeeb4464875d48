/*
 * Builds and runs a full-screen share dialog that posts the edited text to a share id on the
 * platforms the user ticks: rr, sina, qq and ne. Each platform button toggles a 0/1 flag when that
 * platform has an access token. If it has none, it starts a bind chain instead: a confirm dialog,
 * then OAuth authorize reporting to bindHandler, then a token refresh reporting to
 * getPrfileHandler, then a post answered by mBindCallback, which ends in bindSuccess or
 * bindFailed. That chain shares mSearchType and progressDialog. The Context must be an Activity,
 * because callbacks cast it to post toasts and icon updates onto the UI thread.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garreno.ntc.widget.RecyclableImageView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.DebugLog;
import unnamed.DialogUtil;
import unnamed.ErrorText;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.LoginUtils;
import unnamed.NetworkUtils;
import unnamed.ThreadedTask;

public class ShareDialog {

	/**
	 * Shown while a platform bind is in flight; created in initWidget, so every handler and
	 * callback relies on the constructor having run first.
	 */
	ProgressDialog progressDialog;
	private static final String TAG = "ShareDialog";
	 View rootView;
	 RecyclableImageView rr_btn, sina_btn, qq_btn, netease_btn;
	RecyclableImageView rr_check,sina_check,qq_check,netease_check;
	Button share_btn;
	EditText content;
	ImageView back_btn;
	Dialog dlg;
	Context ctx;
	/**
	 * Per-platform selection flags, 0 for not ticked and 1 for ticked; the share button includes
	 * exactly the platforms whose flag is 1.
	 */
	int rrFlag=0,sinaFlag=0,qqFlag=0,neFlag=0;
	/**
	 * Identifier passed unchanged to ApiRequests.activeShare when the user shares.
	 */
	String mShareId;
	
	/**
	 * Image URL for the preview; when null or empty the preview keeps its default drawable.
	 */
	private String shareImageUrl;
	/**
	 * Initial text placed in the editable content field; the user may change it before sharing.
	 */
	private String shareContent;
	private String mSongName;
	View.OnClickListener onClickListener = null;
	/**
	 * Bitmaps and image views cleared by releaseBitmap; nothing in this class adds to them, so
	 * they only empty what other code may have put there.
	 */
	private List mUsedBitmapList = new ArrayList();
	private List mUsedViewList = new ArrayList();
	
    /**
     * Stores the arguments before building anything, because initWidget reads shareContent and
     * shareImageUrl and initHandler needs ctx for the callback.
     */
    public ShareDialog(Context context, String imgUrl, String content, String shareId,
    		String songName) {
    	ctx = context;
    	shareImageUrl = imgUrl;
    	shareContent = content;
    	mShareId = shareId;
    	mSongName = songName;
    	
    	initWidget();
        initHandler();
    }
    
    /**
     * Platform key ("rr", "sina", "qq" or "ne") of the bind in progress, set by unBoundProcess;
     * the handlers and callbacks read it when they run, not when the chain started.
     */
    String mSearchType;
    // 1: authorization started; 2, 3, 4: authorization finished
    Handler bindHandler = new Handler() {
        public void handleMessage(Message msg) {
            DebugLog.debug("OAuth.Message:" + msg.what);
            switch (msg.what) {
                case 1: {
                    // Keeps the progress dialog up across the refresh and the bind post; it is
                    // dismissed on any of codes 2 to 4 here, on a refresh failure, or when the
                    // bind request answers.
                    progressDialog.show();
                    LoginUtils.refreshToken(mSearchType, getPrfileHandler);
                }
                break;
                case 2:
                case 3:
                case 4: {
                    DebugLog.debug("OAuth.COMPLETE");
                    progressDialog.dismiss();
                }
                break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Dismisses only if showing, but always releases bitmaps; the share and back buttons call
     * dlg.dismiss directly, so releaseBitmap runs only through this method.
     */
    public void dimiss(){
    	if (dlg != null && dlg.isShowing()) {
    		dlg.dismiss();
    	}
    	releaseBitmap();
    }
    
    /**
     * dlg is created in the constructor, so after construction the null check never skips the
     * listener.
     */
    public void setDismissListener(DialogInterface.OnDismissListener l) {
    	if (dlg != null) {
    		dlg.setOnDismissListener(l);
    	}
    }

    /**
     * Re-attaches rootView at full size before each show; a call while the dialog is already
     * visible does nothing.
     */
    public void show(){
    	if (dlg != null && !dlg.isShowing()) {
    		dlg.setContentView(rootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    		dlg.show();
    	}
    }
    
    /**
     * Receives the outcome of LoginUtils.refreshToken for mSearchType: 1 moves on to the bind
     * post, while 2 to 4 end the chain.
     */
    Handler getPrfileHandler = new Handler() {
        public void handleMessage(Message msg) {
            DebugLog.debug("getPrfileHandler.Msg:" + msg.what);
            switch (msg.what) {
                case 1: {
                    // Answer arrives in mBindCallback, which decides between bindSuccess and
                    // bindFailed.
                    LoginUtils.sendPostRequest(mBindCallback,
                            mSearchType);
                }
                break;
                case 2:
                case 3:
                case 4: {
                    progressDialog.dismiss();
                    // A failed refresh drops the stored platform login so the next click on that
                    // platform starts unBoundProcess again.
                    LoginUtils.clearPlatform(mSearchType);
                }
                break;
                default:
                    break;
            }
        }
    };
    
    HttpCallback mBindCallback;
    ThreadedTask synHTTP;
    /**
     * Falls back to the binding_failed string when no error text is given; clears the stored login
     * and detaches the OAuth handler for the platform, then refreshes the icons and shows the
     * message on the UI thread.
     */
    final void bindFailed(final String type, String text) {
        DebugLog.debug("bindFailed");
        int resId = R.string.binding_failed;
        if (text == null) {
            text = ctx.getString(resId);
        }
        if ("rr".equals(type)) {
            LoginUtils.clearRr();
            LoginActivity.rrOAuth.setHandler(null);
        } else if ("sina".equals(type)) {
            LoginUtils.clearSina();
            LoginActivity.sinaOAuth.setHandler(null);
        }
        // This is a separate chain from the rr/sina one above, so each type still reaches at most
        // one branch; an unknown type clears nothing but still shows the toast.
        if ("qq".equals(type)) {
            LoginUtils.clearQq();
            LoginActivity.qqOAuth.setHandler(null);
        } else if ("ne".equals(type)) {
            LoginUtils.clearNetease();
            LoginActivity.netOAuth.setHandler((Handler) null);
        }
        final String msg = text;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.updateLoginIcons(rr_btn, sina_btn, qq_btn,
                        netease_btn);
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Runs all view work on the UI thread because the bind answer can arrive off it. It ticks the
     * platform's check mark and sets its flag to 1, so the new platform is included in the next
     * share without another click.
     */
    final void bindSuccess(final String type) {
        DebugLog.debug("bindSuccess");
        int resId = R.string.binding_sucess;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, ctx.getString(resId),
                		Toast.LENGTH_SHORT).show();
                CommonUtils.updateLoginIcons(rr_btn, sina_btn, qq_btn,
                        netease_btn);
                // type is dereferenced here, so a null mSearchType would throw inside this UI
                // runnable.
                if (type.equals("rr")){
                	rr_check.setImageInfo(R.drawable.radio_checked, null);
                	rrFlag = 1;
                }else if(type.equals("qq")){
                	qq_check.setImageInfo(R.drawable.radio_checked, null);
                	qqFlag = 1;
                }else if(type.equals("sina")){
                	sina_check.setImageInfo(R.drawable.radio_checked, null);
                	sinaFlag = 1;
                }else if(type.equals("ne")){
                	netease_check.setImageInfo(R.drawable.radio_checked, null);
                	neFlag = 1;
                }
            }
        });
    }
    
    /**
     * Builds the single callback used for every bind post; mSearchType is read when the response
     * arrives, so it always names the most recently chosen platform.
     */
    private void initHandler(){
        mBindCallback = new HttpCallback(ctx) {
            @Override
            public void onResponse(final HttpRequest httpRequest) {
                DebugLog.debug("mBindCallback.onResponse");
                DebugLog.debug("url:" + httpRequest.getUrl() + ", response:"
                        + httpRequest.getBody());
                progressDialog.dismiss();
                String json = httpRequest.getBody();
                try {
                    // A code of -1 means the bind succeeded. Any other code is turned into an
                    // error text for bindFailed. A JSONException is printed and then handled by
                    // bindFailed with the default text.
                    int code = LoginUtils.handleLoginResponse(
                            (Activity) ctx, json, mSearchType, false);
                    DebugLog.debug("parserLoginResponse code: "
                            + code);
                    // -1 means the login response was accepted
                    if (code != -1) {
                        // Maps the numeric code to a user-facing message, which bindFailed shows
                        // instead of its default text.
                        String errorText = ErrorText.getErrorMessage(
                                ctx, code);
                        bindFailed(mSearchType, errorText);

                    } else {
                        bindSuccess(mSearchType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    bindFailed(mSearchType, null);
                }
            }

            @Override
            public void onFailed(final HttpRequest httpRequest, Exception e) {
                DebugLog.debug("HTTPData:" + httpRequest + ", Exception:"
                        + e);
                progressDialog.dismiss();
            }
        };
    }
    
    /**
     * Inflates the layout and looks up every view, fills the text and preview, and attaches one
     * shared click listener. It then creates the dialog and schedules a soft-keyboard toggle; the
     * views must exist before the listener or dialog reference them.
     */
    private void initWidget()
    {
    	progressDialog = DialogUtil.createProgressDialog(ctx, ctx.getString(R.string.login_title_please_wait_msg));
        progressDialog.setCancelable(true);
        rootView = View.inflate(ctx, R.layout.dialog_share_1, null);
       	rr_btn = (RecyclableImageView) rootView.findViewById(R.id.rr_sharebtn);
    	sina_btn = (RecyclableImageView) rootView.findViewById(R.id.sina_sharebtn);
    	qq_btn = (RecyclableImageView) rootView.findViewById(R.id.qq_sharebtn);
    	netease_btn = (RecyclableImageView) rootView.findViewById(R.id.netease_sharebtn);
    	rr_check = (RecyclableImageView) rootView.findViewById(R.id.rr_checkbtn);
    	sina_check = (RecyclableImageView) rootView.findViewById(R.id.sina_checkbtn);
    	qq_check = (RecyclableImageView) rootView.findViewById(R.id.qq_checkbtn);
    	netease_check = (RecyclableImageView) rootView.findViewById(R.id.netease_checkbtn);
    	share_btn = (Button)rootView.findViewById(R.id.share_btn);
    	content = (EditText)rootView.findViewById(R.id.share_content);
    	shareImage =(RecyclableImageView)rootView.findViewById(R.id.share_img);
    	// Default preview image, replaced below only when a non-empty URL was given.
    	shareImage.setImageInfo(R.drawable.titlebar_bgm, null);
    	back_btn = (ImageView)rootView.findViewById(R.id.share_back);
    	CommonUtils.updateLoginIcons(rr_btn, sina_btn, qq_btn,
                netease_btn);
        
        content.setText(shareContent);
        // Warns when the text seen before an edit is exactly 140 characters long; it only shows a
        // toast and does not block or trim the input.
        content.addTextChangedListener(new TextWatcher(){
    		private CharSequence temp;
			@Override
			public void afterTextChanged(Editable arg0) {
				if(temp.length()==140){
	                 Toast.makeText(ctx, "最多只能输入140个汉字或者英文", Toast.LENGTH_SHORT).show();
	             }			
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				// Keeps a reference to the sequence passed before the edit so afterTextChanged can
				// test its length.
				this.temp = arg0;
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
        });
        if (!TextUtils.isEmpty(shareImageUrl)) {
        	shareImage.setImageInfo(shareImageUrl, null);
        }

      // One listener serves all six views; it tells them apart with equals against the stored
      // fields, and each branch first logs an analytics event.
      onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.equals(rr_btn)) {
                	MobclickAgent.onEvent(ctx, "k_share_rr");
                    // With no token the click starts the bind flow (code 2 is rr) and leaves the
                    // flag untouched; bindSuccess sets it later if the bind succeeds.
                    if(LoginUtils.getRrAccessToken()==null){
                    	unBoundProcess(2);
                	}else{
	                    // Toggles between 0 and 1; the flag and the check image always change
	                    // together.
	                    if (rrFlag==0){
	                    	rr_check.setImageResource(R.drawable.radio_checked);
	                    	rrFlag = 1;
	                    }else if (rrFlag==1){
	                    	rr_check.setImageResource(R.drawable.radio_unchecked);
	                    	rrFlag = 0;
	                    }
                	}
                }else if(view.equals(netease_btn)) {
                	MobclickAgent.onEvent(ctx, "k_share_ne");
                	if(LoginUtils.getNeteaseAccessToken()==null){
                    	unBoundProcess(4);
                	}else{
                		if (neFlag==0){
	                    	netease_check.setImageResource(R.drawable.radio_checked);
	                    	neFlag = 1;
	                    }else if (neFlag==1){
	                    	netease_check.setImageResource(R.drawable.radio_unchecked);
	                    	neFlag = 0;
	                    }
                	}
                }else if(view.equals(sina_btn)){
                	MobclickAgent.onEvent(ctx, "k_share_sina");
                	if(LoginUtils.getSinaAccessToken()==null){
                    	unBoundProcess(3);
                	}else{
                		if (sinaFlag==0){
	                    	sina_check.setImageResource(R.drawable.radio_checked);
	                    	sinaFlag = 1;
	                    }else if (sinaFlag==1){
	                    	sina_check.setImageResource(R.drawable.radio_unchecked);
	                    	sinaFlag = 0;
	                    }
                	}
                }else if(view.equals(qq_btn)){
                	MobclickAgent.onEvent(ctx, "k_share_qq");
                	if(LoginUtils.getQqAccessToken()==null){
                    	unBoundProcess(1);
                	}else{
                		if (qqFlag==0){
	                    	qq_check.setImageResource(R.drawable.radio_checked);
	                    	qqFlag = 1;
	                    }else if (qqFlag==1){
	                    	qq_check.setImageResource(R.drawable.radio_unchecked);
	                    	qqFlag = 0;
	                    }
                	}
                }else if(view.equals(share_btn)){
                	MobclickAgent.onEvent(ctx, "k_share_share");
                	// A network type of 1 is handled as no connection: a toast is shown, nothing
                	// is sent and the dialog stays open.
                	if(1 == NetworkUtils.getNetworkType(ctx))
                	{
                		 Toast.makeText(ctx, ctx.getString(R.string.http_no_network), Toast.LENGTH_SHORT).show();
                		 return;
                	}
                	// With no platform ticked, a toast asks the user to choose one and the dialog
                	// stays open.
                	if (rrFlag==0&&sinaFlag==0&&qqFlag==0
                			&& neFlag == 0){
            			Toast.makeText(ctx, "请至少选择一个平台进行分享", Toast.LENGTH_SHORT).show();
            		}else{
            			// Joins the ticked platforms with commas in the fixed order qq, rr, sina,
            			// ne, adding a comma only once the string is non-empty. Example: qq and
            			// sina ticked gives "" to "qq", rr skipped, then "qq,sina", and ne
            			// skipped.
            			String channelStr = "";
            			if(qqFlag==1){
            				channelStr += "qq";
            			}
            			if(rrFlag==1){
            				channelStr = TextUtils.isEmpty(channelStr) ?
            						channelStr + "rr" :
            					channelStr + ",rr";
            			}
            			if(sinaFlag==1){
							channelStr = TextUtils.isEmpty(channelStr) ? channelStr + "sina"
									: channelStr + ",sina";
                		}
                		if(neFlag==1){
							channelStr = TextUtils.isEmpty(channelStr) ? channelStr + "ne"
									: channelStr + ",ne";
                		}
                    	HttpRequest httpRequest = new HttpRequest();
                        ApiRequests.activeShare(httpRequest, mShareId,
                        		content.getText().toString(), channelStr);
                        // Runs the share request through ThreadedTask; both outcomes only log the
                        // body and toast on the UI thread, since the dialog is already gone by
                        // then.
                        synHTTP = new ThreadedTask(httpRequest,
                                new HttpCallback(ctx) {
                                    @Override
                                    public void onFailed(
                                            final HttpRequest request,
                                            Exception e) {
                                        DebugLog.info(request.getBody());
                                        ((Activity) ctx)
                                                .runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(ctx,
                                                                ctx.getString(R.string.share_failed),
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onResponse(
                                            HttpRequest request) {
                                        DebugLog.info(request.getBody());
                                        ((Activity) ctx)
                                                .runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(
                                                                ctx,
                                                                ctx.getString(R.string.share_success),
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                });
                                    }
                                });
                        synHTTP.performRequest();
                        // Dismisses at once without waiting for the request, so the result is
                        // reported only by toast.
                        dlg.dismiss();
            		}
                } else if (view.equals(back_btn)) {
                	MobclickAgent.onEvent(ctx, "k_share_back");
                	dlg.dismiss();
                } 
            }
        };
        back_btn.setOnClickListener(onClickListener);
        rr_btn.setOnClickListener(onClickListener);
        sina_btn.setOnClickListener(onClickListener);
        netease_btn.setOnClickListener(onClickListener);
        qq_btn.setOnClickListener(onClickListener);
        share_btn.setOnClickListener(onClickListener);

        // The window attributes are read and written back unchanged; only the FILL_VERTICAL
        // gravity is applied to the window.
        dlg = new Dialog(ctx, R.style.DialogStyle1);
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.FILL_VERTICAL);
        window.setAttributes(lp);
        // Attaches the content here as well, so the dialog already has its view before show()
        // attaches it again.
        dlg.setContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        final InputMethodManager imm = (InputMethodManager) rootView
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // After 300 ms, toggles the soft keyboard from the timer's thread; cancelling inside the
        // task ends the one-shot timer so its thread does not linger.
        final Timer imeTimer = new Timer();
        imeTimer.schedule(new TimerTask() {
            public void run() {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                imeTimer.cancel();
            }
        }, 300);
    }
    
    /**
     * Clears each tracked view's image before returning each bitmap to the shared image storage
     * under this class's tag, then empties both lists so a second call does nothing.
     */
    private void releaseBitmap() {
        if (mUsedViewList != null && mUsedViewList.size() > 0) {
            for (Object obj : mUsedViewList) {
                ImageView view = (ImageView) obj;
                view.setImageBitmap(null);
            }
            mUsedViewList.clear();
        }
        if (mUsedBitmapList != null && mUsedBitmapList.size() > 0) {
            for (Object obj : mUsedBitmapList) {
                KOKApplication.imageStorage.release(((Bitmap) obj), "ShareDialog");
            }
            mUsedBitmapList.clear();
        }
    }
    
    // Platform codes: 1 qq, 2 rr, 3 sina, 4 ne
    final void unBoundProcess(int resourceId) {
        DebugLog.debug("unBoundProcess: " + resourceId);
        if (resourceId == 2) {
            mSearchType = "rr";
        } else if (resourceId == 3) {
            mSearchType = "sina";
        } else if (resourceId == 1) {
            mSearchType = "qq";
        } else if (resourceId == 4) {
            mSearchType = "ne";
        } else {
            return;
        }
        // Asks for confirmation first; only OK starts OAuth for the platform named in mSearchType,
        // with bindHandler receiving the progress codes.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(R.string.login_unbound_confirm_message);
        builder.setTitle(R.string.login_unbound_confirm_title);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if ("rr".equals(mSearchType)) {
                            LoginActivity.rrOAuth.authorize((Activity) ctx,
                                    bindHandler);
                        } else if ("sina".equals(mSearchType)) {
                            LoginActivity.sinaOAuth.authorize(
                                    (Activity) ctx, bindHandler);
                        } else if ("qq".equals(mSearchType)) {
                            LoginActivity.qqOAuth.authorize((Activity) ctx,
                                    bindHandler);
                        } else if("ne".equals(mSearchType)) {
                        	LoginActivity.netOAuth.authorize((Activity) ctx, 
                        			bindHandler);
                        }
                    } 
                });
        // Cancel just closes the prompt; the platform flag and check mark stay as they were.
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    
    /**
     * Preview image view; it is found and filled in initWidget, so it is set before any other
     * method can use it.
     */
    private RecyclableImageView shareImage;
}
