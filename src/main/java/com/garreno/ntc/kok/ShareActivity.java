/*
 * Shows a share screen: it reads the text and picture URL passed in the launching Intent, fills
 * the edit box and image, and lets the user toggle renren, sina and qq targets. One click listener
 * serves every button, and three int flags carry the on/off state that the toggles set and the
 * share button later reads. Pressing share takes the edited text and passes a Bundle to the static
 * OAuth helper on LoginActivity for each selected platform. Two Handlers turn result codes into
 * toasts, and pause/resume report to the analytics agent.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garreno.ntc.widget.RecyclableImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * 分享界面的activity
 */
// 将此界面改成dialog形式请调用ShareDialog
public class ShareActivity extends Activity {
	private static final String TAG = "ShareActivity";

	RecyclableImageView rr_btn;// 分享人人网按钮
	RecyclableImageView sina_btn;// 分享微博按钮
	RecyclableImageView qq_btn;// 分享qq空间按钮
	RecyclableImageView rr_check;// 人人网选中按钮
	RecyclableImageView sina_check;// 微博选中按钮
	RecyclableImageView qq_check;// qq空间选中按钮

	Button share_btn;// 分享按钮
	private EditText content;// 分享内容
	private RecyclableImageView shareImage;// 分享图片

	String shareContent;// 分享内容
	String shareImageUrl;// 分享图片的url

	/**
	 * Selection flags, only ever 0 (off) or 1 (on); all start off, so nothing is shared until the
	 * user picks a platform.
	 */
	int rrFlag = 0;
	int sinaFlag = 0;
	int qqFlag = 0;

	ImageView back_btn;
	/**
	 * Created in initWidget and shared by all five clickable views; it tells them apart by
	 * comparing the clicked view.
	 */
	View.OnClickListener onClickListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		Intent intent = getIntent();
		// Either extra may be absent, in which case the field stays null and is passed on as is.
		shareContent = intent.getStringExtra("shareContent");
		shareImageUrl = intent.getStringExtra("picUrl");
		initWidget();
		throw new RuntimeException("此界面改成dialog形式请调用ShareDialog");
	}

	/**
	 * 初始化各种窗口小部件
	 */
	private void initWidget() {
		// 初始化各个按钮
		rr_btn = (RecyclableImageView) findViewById(R.id.share_renren);
		sina_btn = (RecyclableImageView) findViewById(R.id.share_sina);
		qq_btn = (RecyclableImageView) findViewById(R.id.share_qq);
		rr_check = (RecyclableImageView) findViewById(R.id.share_renren_check);
		sina_check = (RecyclableImageView) findViewById(R.id.share_sina_check);
		qq_check = (RecyclableImageView) findViewById(R.id.share_qq_check);
		share_btn = (Button) findViewById(R.id.share);
		content = (EditText) findViewById(R.id.share_content);
		shareImage = (RecyclableImageView) findViewById(R.id.share_image);
		// The default drawable is set first, then replaced by a request for the passed-in URL.
		shareImage.setImageInfo(R.drawable.rn_includepic_icon, null);
		back_btn = (ImageView) findViewById(R.id.back);
		content.setText(shareContent);
		shareImage.setImageInfo(shareImageUrl, null);
		// 点击事件监听器
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选中的是人人网
				if (v.equals(rr_btn)) {
					// Each tap flips the flag and swaps the check icon. For example, the first tap
					// turns 0 into 1 and shows the checked icon. A second tap turns it back to 0
					// and shows the unchecked background.
					if (rrFlag == 0) {
						rr_check
								.setImageInfo(R.drawable.rn_contactnew_checked_icon, null);
						rrFlag = 1;
					} else if (rrFlag == 1) {
						rr_check
								.setImageInfo(
										R.drawable.rn_contactnew_checked_bg_icon,
										null);
						rrFlag = 0;
					}
				} else if (v.equals(sina_btn)) {
					if (sinaFlag == 0) {
						sina_check
								.setImageInfo(R.drawable.rn_contactnew_checked_icon, null);
						sinaFlag = 1;
					} else if (sinaFlag == 1) {
						sina_check
								.setImageInfo(
										R.drawable.rn_contactnew_checked_bg_icon,
										null);
						sinaFlag = 0;
					}
				} else if (v.equals(qq_btn)) {
					if (qqFlag == 0) {
						qq_check
								.setImageInfo(R.drawable.rn_contactnew_checked_icon, null);
						qqFlag = 1;
					} else if (qqFlag == 1) {
						qq_check
								.setImageInfo(
										R.drawable.rn_contactnew_checked_bg_icon,
										null);
						qqFlag = 0;
					}
				} else if (v.equals(share_btn)) {
					// 点击分享
					shareContent = content.getText().toString();
					// The text is re-read from the edit box at press time, so edits the user made
					// replace the text passed in the Intent for every platform.
					if (rrFlag == 1) {
						// Sends the text currently in the EditText. Each
						// selected platform is shared in turn: renren, then sina, then qq.
						Bundle bundle = new Bundle();
						bundle.putString("shareContent", shareContent);
						bundle.putString("shareImage", shareImageUrl);
						LoginActivity.rrOAuth.share(ShareActivity.this, bundle);
					}
					if (sinaFlag == 1) {
						Bundle bundle = new Bundle();
						bundle.putString("shareContent", shareContent);
						bundle.putString("shareImage", shareImageUrl);
						LoginActivity.sinaOAuth.share(ShareActivity.this, bundle);
					}

					// qq takes a different key set: the user's text goes under comment, the
					// picture URL under images, and the title, link and summary are fixed.
					if (qqFlag == 1) {
						Bundle bundle = new Bundle();
						bundle.putString("title", "人人K歌");
						bundle.putString("url",
								"http://share.example/page");
						bundle.putString("comment", shareContent);
						bundle.putString("summary", "k歌应用");
						bundle.putString("images", shareImageUrl);
						LoginActivity.qqOAuth.share(ShareActivity.this, bundle);
					}
				} else if (v.equals(back_btn)) {
					ShareActivity.this.finish();
				}
			}
		};
		// The check icons get no listener, so only the platform buttons toggle selection.
		back_btn.setOnClickListener(onClickListener);
		rr_btn.setOnClickListener(onClickListener);
		sina_btn.setOnClickListener(onClickListener);
		qq_btn.setOnClickListener(onClickListener);
		share_btn.setOnClickListener(onClickListener);
	}

	/**
	 * what 1 shows a success toast and 2 shows a failure toast asking the user to bind an account.
	 * Any other code is ignored.
	 */
	Handler rrShareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(ShareActivity.this, "成功分享到人人网",
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(ShareActivity.this, "对不起，未能成功分享到人人网，请绑定帐号",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Same codes and behaviour as the renren handler, with qq wording.
	 */
	Handler qqShareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(ShareActivity.this, "成功分享到qq空间",
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(ShareActivity.this, "对不起，未能成功分享到qq空间，请绑定帐号",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics agent can bracket the time this screen is
		// in the foreground.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
