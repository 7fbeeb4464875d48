/*
 * Plays one shared karaoke recording, as audio with scrolling lyrics or as video, and shows the
 * performer's profile with follow, flower, comment and share actions. onCreate builds the views,
 * creates the playback callback and loads the record from the intent. onStart registers a
 * broadcast receiver that turns the player's time, duration and finish broadcasts into progress,
 * time text and lyric reloads, then refreshes the record from the server. onResume creates or
 * rebinds the ScreenWakeController and, 500 ms later, loads lyrics and user info and resumes
 * playback. Each network action runs through a ThreadedTask whose RequestCallback writes shared
 * fields, then posts its view changes to the UI thread.
 */
package com.garreno.ntc.kok;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Proxy;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garreno.ntc.audio.player.SongPlayer;
import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.Karaoke;
import com.garreno.ntc.widget.NtcVideoView;
import com.garreno.ntc.widget.RecyclableImageView;
import com.garreno.ntc.widget.RecycleImageSwitcher;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnimatedDialog;
import unnamed.ApiRequests;
import unnamed.DebugLog;
import unnamed.CommonUtils;
import unnamed.ErrorInfo;
import unnamed.HttpRequest;
import unnamed.LoginUtils;
import unnamed.NetworkUtils;
import unnamed.PlaybackCallback;
import unnamed.RecordDataParser;
import unnamed.RequestCallback;
import unnamed.ScreenWakeController;
import unnamed.ThreadedTask;
import unnamed.UserParser;
import unnamed.WindowToast;

public class PlaySongActivity15 extends RRBaseActivity {

	private static final String TAG = "PlaySongActivity15";
	/**
	 * Select where getUserIcon takes the avatar from: the record passed in the intent, or the user
	 * info fetched from the server.
	 */
	private static final int FROMRECORD = 1;
	private static final int FROMUSER = 2;

	/* 切换界面操作条的显示状态 */
	private static final int REVERSE = 0;
	/* 显示界面的操作条 */
	private static final int SHOW = 1;
	/* 隐藏界面的操作条 */
	private static final int HIDE = 2;

	FrameLayout viewContainer = null;
	View topView = null;
	// vod效果控件
	Karaoke karaoke = null;
	// 界面上的相关View
	ImageView btnBack = null;
	View.OnClickListener onClickListener = null;
	// 接收播放器的时间和播放结束信号
	BroadcastReceiver musicReceiver = null;
	TextView tvSongTitle = null;
	TextView btnFollow = null;// 关注
	TextView btnFlower = null;// 献花
	TextView btnComment = null;// 评论
	TextView btnShare = null;// 分享
	// 当前播放到的时间
	String currentTime = null;
	/**
	 * Playback position in milliseconds from the time broadcast; the receiver compares it with
	 * 1000 and 3000 to re-enable the play button and reload lyrics.
	 */
	int currentTimeMS = 0;
	// 歌曲总时间
	String totalTime = null;
	/**
	 * Holds only the most recent task started by follow, removeFollow, like, addListenNum or
	 * refreshRecordData; each call overwrites it, while setUserData keeps its task in a local
	 * variable.
	 */
	ThreadedTask synHTTP = null;
	TextView tvTime = null;
	// 主播放/暂停按钮
	public ToggleButton tbPlay = null;
	ProgressBar pb = null;
	SongPlayer songPlayer = null;
	RecordData record = null;
	RecycleImageSwitcher imgSwitcher = null;
	/**
	 * Tag set on the user-info request so ThreadedTaskCallback can recognise its response.
	 */
	final int HTTP_TAG_GETUSERINFO = 0;
	/**
	 * 0 means not followed and 1 means followed; the follow click sends an add request on 0 and a
	 * remove request on 1.
	 */
	int followFlag = 0;
	/**
	 * Flower and comment counts rendered through strFlowerCountFormat and strCommentCountFormat;
	 * reloaded from the record by initIntent, setUserData and refreshRecordData.
	 */
	long flowerNum = 0;
	long commentNum = 0;
	UserData userData = null;
	ErrorInfo errorData = null;
	TextView tvUserName = null;
	TextView tvUserId = null;
	TextView tvUserLevel = null;
	TextView tvUserListenCount = null;
	TextView tvUserTotalScore = null;
	RecyclableImageView ivUserIcon = null;
	ImageView ivMask = null;// 蒙版
	View progressView = null;// 底部操作条

	/**
	 * Bundle key under which getUserIcon stores the icon view's id for the image loader.
	 */
	final String IMAGE_TOKEN = "image_token";

	/**
	 * initIntent sets the mode from record.shareType: 1 gives audio and 2 gives video, and any
	 * other value keeps the previous mode.
	 */
	final int MODE_AUDIO = 200;
	final int MODE_VIDEO = 300;
	int curMode = MODE_AUDIO;

	RecordDataParser parser = new RecordDataParser();

	boolean enableFlowerBtn = true;
	/**
	 * Cleared by a follow click when an access token exists, so repeated taps are ignored; the
	 * FINISH_FOLLOW message sets it again 2 seconds after the request stops.
	 */
	boolean enableFollowBtn = true;
	final int FINISH_FLOWER = 1;
	final int FINISH_FOLLOW = 2;
	private Toast mToast = null;
	// vod
	NtcVideoView videoView = null;

	ShareDialog dl = null;// 分享对话框
	CommentDialog cdl = null;// 评论对话框
	/**
	 * When true the mask is shown, the social buttons stop taking clicks, no listen is counted and
	 * onStart skips the server refresh.
	 */
	boolean localPlay = false;// 本地播放
	// 是否退到了后台。true后台 false前台
	public boolean onBack = false;

	String strFlowerCountFormat = null;
	String strCommentCountFormat = null;

	/**
	 * Null until the first onResume creates it, so the back button, onBackPressed and onDestroy
	 * assume onResume has already run.
	 */
	public ScreenWakeController mMediaPlayPolicy;

	/**
	 * Set by the playFinish broadcast; the next play click then calls setKscData before starting
	 * playback.
	 */
	public boolean palyComplete = false;

	/**
	 * One-shot guards for the two lyric loaders: kscSetted is cleared by onCreate and initIntent,
	 * kscRESetted only when initIntent replaces an existing record.
	 */
	boolean kscSetted = false;
	boolean kscRESetted = false;

	/**
	 * Song URL of the record being replaced, or "" on the first load; initIntent compares it with
	 * the new URL to decide whether lyrics and video must be reset.
	 */
	String preSongUrl = null;

	/**
	 * Remembers whether the user last pressed play (true) or pause (false); the delayed onResume
	 * task resumes playback only when it is true.
	 */
	boolean palyClickState = true;

	ImageView flower = null;

	/**
	 * Handles the user-info response: it parses the body on the callback thread, stores it in
	 * userData, then fills the profile views and the follow button on the UI thread.
	 */
	class ThreadedTaskCallback extends RequestCallback {

		public ThreadedTaskCallback(RRBaseActivity app) {
			super(app);
		}

		@Override
		public void onResponse(HttpRequest request) {
			// Unboxes the tag, so the request must carry an Integer tag, which setUserData sets.
			if ((Integer) request.getTag() == HTTP_TAG_GETUSERINFO) {
				UserParser parser = new UserParser();
				try {
					userData = parser.parseUserJson(request.getBody());
					PlaySongActivity15.this.getAt().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// An attentionState of 1 shows "followed" and sets followFlag to 1. Any
							// other value is treated as not followed.
							if (userData.attentionState == 1) {
								btnFollow.setText("已关注");
								btnFollow.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.card_attented, 0, 0);
								followFlag = 1;
							} else {
								btnFollow.setText("关注ta");
								btnFollow.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.card_attention, 0, 0);
								followFlag = 0;
							}
							// Level and ID come from the server's user data, while listen count
							// and score still come from the record.
							tvUserLevel.setText(String.format("等级: Lv.%d %s", userData.level, userData.rankTitle));
							tvUserId.setText("ID:" + userData.userId);
							tvUserName.setText(userData.userName);
							tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									record.gender == 1 ? R.drawable.ntc_male : R.drawable.ntc_female, 0);
							tvUserListenCount.setText(record.listenNumber + "");
							tvUserTotalScore.setText(record.score + "");
							// Runs after userData is assigned, so the avatar is taken from the
							// server's head URL.
							getUserIcon(FROMUSER);
						}
					});
				} catch (Exception e) {
					// A parse failure is only printed; the profile keeps the values initIntent
					// filled from the record.
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailed(HttpRequest request, Exception e) {
		}
	}

	// 关注
	final void follow(String user_id) {
		// Sends an add-attention request for the given user; on success it sets followFlag to 1,
		// plays the animated dialog and switches the button to the followed state.
		RequestCallback callback = new RequestCallback(this) {

			@Override
			public void onResponse(final HttpRequest request) {
				// Any body containing the substring "error" counts as failure; only the
				// self-follow case shows a message, and other errors leave the UI unchanged.
				if (request.getBody().contains("error")) {
					// 关注自己
					if (record.userId.equals(KOKApplication.preference.getString("host_id"))) {
						updateUI(new Runnable() {

							@Override
							public void run() {
								WindowToast.makeText(PlaySongActivity15.this, "您时刻关注着您自己！ ").showForDuration(800);
							}
						});
					}
				} else {
					final ImageView view = new ImageView(PlaySongActivity15.this);
					view.setBackgroundResource(R.drawable.repost_success);
					// Set before the UI update so the next click sends removeFollow.
					followFlag = 1;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							AnimatedDialog ad = new AnimatedDialog(PlaySongActivity15.this, view);
							ad.showWithEnterAnimation();
							// 显示关注操作，关注成功的提示
							WindowToast.makeText(PlaySongActivity15.this, "关注成功").showForDuration(800);
							btnFollow.setText("已关注");
							btnFollow.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.card_attented, 0, 0);
						}
					});
				}
			}

			@Override
			public void onStop(HttpRequest request) {
				// Runs after the request ends, whatever the outcome, and posts FINISH_FOLLOW 2000
				// ms later, giving a 2-second cooldown before the follow button answers again.
				Message msg = new Message();
				msg.what = FINISH_FOLLOW;
				handler.sendMessageDelayed(msg, 2 * 1000);
			}

			@Override
			public void onFailed(HttpRequest request, Exception e) {
				DebugLog.error(e.toString());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						WindowToast.makeText(PlaySongActivity15.this, "关注失败").showForDuration(800);
					}
				});
			}

		};
		HttpRequest request = new HttpRequest();
		ApiRequests.addAttention(request, user_id);
		synHTTP = new ThreadedTask(request, callback);
		synHTTP.performRequest();
	}

	// 取消关注
	final void removeFollow(String user_id) {
		// Mirrors follow: sends delete-attention, resets followFlag to 0 on success and restores
		// the unfollowed label and icon.
		RequestCallback callback = new RequestCallback(this) {

			@Override
			public void onResponse(HttpRequest request) {
				// A body containing "error" shows the failure toast and returns before followFlag
				// changes.
				if (request.getBody().contains("error")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							WindowToast.makeText(PlaySongActivity15.this, "取消失败").showForDuration(800);
						}
					});
					return;
				}
				final ImageView view = new ImageView(PlaySongActivity15.this);
				view.setBackgroundResource(R.drawable.repost_success);
				followFlag = 0;
				// 显示取消关注操作，取消成功的提示
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AnimatedDialog ad = new AnimatedDialog(PlaySongActivity15.this, view);
						ad.showWithExitAnimation();
						WindowToast.makeText(PlaySongActivity15.this, "取消关注").showForDuration(800);
						btnFollow.setText("关注ta");
						btnFollow.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.card_attention, 0, 0);
					}
				});
			}

			@Override
			public void onStop(HttpRequest request) {
				// Same 2-second re-enable as in follow, so both directions share one cooldown.
				Message msg = new Message();
				msg.what = FINISH_FOLLOW;
				handler.sendMessageDelayed(msg, 2 * 1000);
			}

			@Override
			public void onFailed(HttpRequest request, Exception e) {
				DebugLog.error(e.toString());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						WindowToast.makeText(PlaySongActivity15.this, "取消失败").showForDuration(800);
					}
				});
			}

		};
		HttpRequest request = new HttpRequest();
		ApiRequests.deleteAttention(request, user_id);
		synHTTP = new ThreadedTask(request, callback);
		synHTTP.performRequest();
	}

	// 加载kscUrl
	final void resetKscData() {
		// Second lyric loader, called from the time broadcast once playback passes 3 seconds; its
		// guard is separate from kscSetted, so it can load once even after setKscData has.
		if (!kscRESetted && record.songData != null) {
			Karaoke.loadKscUrl(record.songData.kscUrl, karaoke, this);
			kscRESetted = true;
		}
	}

	// 加载kscUrl
	final void setKscData() {
		// Called from the delayed onResume task and from a play click after completion; it loads
		// nothing when the record has no song data.
		if (!kscSetted && record.songData != null) {
			Karaoke.loadKscUrl(record.songData.kscUrl, karaoke, this);
			kscSetted = true;
		}
	}

	final void setUserData() {
		// Starts the user-info request, then redraws the title and counts from the record without
		// waiting for the response.
		HttpRequest request = new HttpRequest();
		request.setTag(HTTP_TAG_GETUSERINFO);// 设置请求的tag
		ApiRequests.loadUserInfoById(request, record.userId);
		ThreadedTask task = new ThreadedTask(request, new ThreadedTaskCallback(this));
		task.performRequest();
		String title = null;
		// Title fallback order is the record's user name, then the host name, then the singer. For
		// example, with an empty user name, an empty host name and singer "S", song "X" shows as
		// "X-S"; if all three are empty it shows only "X".
		if (record.songData != null) {
			title = record.userName;// 优先取分享歌曲的用户名
			if (TextUtils.isEmpty(title)) {
				title = LoginUtils.getHostName();// 取自己的名
				if (TextUtils.isEmpty(title)) {
					title = record.songData.singer;
				}
			}
			String suffix = TextUtils.isEmpty(title) ? "" : "-" + title;
			tvSongTitle.setText(record.songData.songName + suffix);
		} else {
			tvSongTitle.setText("");
		}
		// Counts are reset from the record, so any local flower increment is replaced by the
		// record's value.
		flowerNum = record.flowerCount;
		commentNum = record.commentCount;
		btnFlower.setText(String.format(strFlowerCountFormat, flowerNum));
		btnComment.setText(String.format(strCommentCountFormat, commentNum));
	}

	// 上方头像
	final void getUserIcon(int from) {
		// The default bitmap is set first, so the placeholder stays when no head URL is available.
		ivUserIcon.setDefaultBitmap(KOKApplication.imageStorage.defaultBitmap);
		// Both sources need userData with a non-empty head URL; on the first initIntent userData
		// is still null, so no image is requested yet.
		if (userData != null && !TextUtils.isEmpty(userData.headUrl)) {
			Bundle bundle = new Bundle();
			bundle.putInt(IMAGE_TOKEN, ivUserIcon.getId());
			// Converts 60 density-independent units to pixels with integer math, for example 60 *
			// 320 / 160 = 120.
			bundle.putInt("_kok_exp_width_", 60 * KOKApplication.ScreenDensity / 160);
			bundle.putBoolean("_round_bitmap_", true);
			if (from == FROMUSER) { // 取服务器用户信息里的userIcon
				ivUserIcon.setImageInfo(CommonUtils.toSizedImageUrl(userData.headUrl, 3), bundle);
			} else if (from == FROMRECORD) {// 取分享记录中用户的头像
				ivUserIcon.setImageInfo(record.userHeadImage, bundle);
			}
		}
	}

	// 初始化所有的click动作处理
	private void initClickListener() {
		// One listener serves every clickable view and chooses the action by comparing the clicked
		// view with each field.
		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.equals(btnBack)) {
					// The controller is destroyed before finish so playback stops with the screen.
					mMediaPlayPolicy.destroy();
					finish();
				} else if (v.equals(btnFollow)) {
					// A click while the flag is false is dropped; the flag is cleared only when an
					// access token exists.
					if (enableFollowBtn) {
						if (LoginUtils.getAccessToken() != null) {
							enableFollowBtn = false;
						}
					} else {
						return;
					}

					// 关注自己
					if (record.userId.equals(KOKApplication.preference.getString("host_id"))) {
						WindowToast.makeText(PlaySongActivity15.this, "您时刻关注着您自己！").showForDuration(800);
						enableFollowBtn = true;
					} else if (!LoginActivity.isLogin){
						AlertDialog.Builder builder = new AlertDialog.Builder(PlaySongActivity15.this);
						builder.setMessage(R.string.text_dialog_login);
						builder.setTitle(R.string.text_login);
						builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								startActivity(new Intent(PlaySongActivity15.this, LoginActivity.class));
							}
						});
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}else {
						// 取关或加关注
						if (followFlag == 0) {// 关注
							MobclickAgent.onEvent(PlaySongActivity15.this, "k_play_focus", "focus");
							follow(record.userId);
						} else if (followFlag == 1) {// 取消关注
							MobclickAgent.onEvent(PlaySongActivity15.this, "k_play_focus", "cancel_focus");
							removeFollow(record.userId);
						}
					}
				} else if (v.equals(btnFlower)) {
					MobclickAgent.onEvent(PlaySongActivity15.this, "k_play_flower");
					// 献花
					if (record.userId.equals(KOKApplication.preference.getString("host_id"))) {// 给自己送花
						WindowToast.makeText(PlaySongActivity15.this, "不能给自己献花，把机会留给别人吧！").showForDuration(800);
					}else if (!LoginActivity.isLogin){
						AlertDialog.Builder builder = new AlertDialog.Builder(PlaySongActivity15.this);
						builder.setMessage(R.string.text_dialog_login);
						builder.setTitle(R.string.text_login);
						builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								startActivity(new Intent(PlaySongActivity15.this, LoginActivity.class));
							}
						});
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
					else {
						like(record.id, record.shareType);
					}
				} else if (v.equals(btnComment)) {
					// 评论
					MobclickAgent.onEvent(PlaySongActivity15.this, "k_play_comment");
					// A network type of 1 shows the no-connection toast and aborts before any
					// dialog opens.
					if (1 == NetworkUtils.getNetworkType(PlaySongActivity15.this)) {
						WindowToast.makeText(PlaySongActivity15.this, getString(R.string.no_connection_not_available))
								.showForDuration(800);
						return;
					}
					// The null check allows only one comment dialog at a time; on dismiss the
					// field is cleared and the record is reloaded so the comment count updates.
					if (cdl == null) {
						cdl = new CommentDialog(PlaySongActivity15.this, record.id,
								record.songData == null ? "null" : record.songData.songName, false);
						cdl.setDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								refreshRecordData();
								cdl = null;
							}
						});
						cdl.show();
					}

				} else if (v.equals(btnShare)) {

					// 分享
					MobclickAgent.onEvent(PlaySongActivity15.this, "k_play_share");
					if (1 == NetworkUtils.getNetworkType(PlaySongActivity15.this)) {// 判断网络类型
						WindowToast.makeText(PlaySongActivity15.this, getString(R.string.no_connection_not_available))
								.showForDuration(800);
						return;
					}

					// Sharing requires a login; without one the dialog offers to open
					// LoginActivity and the click ends.
					if (!LoginActivity.isLogin){
						AlertDialog.Builder builder = new AlertDialog.Builder(PlaySongActivity15.this);
						builder.setMessage(R.string.text_dialog_login);
						builder.setTitle(R.string.text_login);
						builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								startActivity(new Intent(PlaySongActivity15.this, LoginActivity.class));
							}
						});
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
						return;
					}
					String imageUrl = "";
					// Uses the first cover image's URL; the fixed default cover is used only when
					// the list is null or empty, and a null first entry leaves the URL empty.
					if (record != null && record.songImageDataList != null && record.songImageDataList.size() > 0) {
						ImageData data = record.songImageDataList.get(0);
						if (data != null) {
							imageUrl = data.url;
						}
					} else {
						imageUrl = "http://images.example/default_cover.jpg";
					}
					String songName = "song";
					if (record != null && record.songData != null && !TextUtils.isEmpty(record.songData.songName)) {
						songName = record.songData.songName;

					}

					// Same single-instance rule as the comment dialog; dismissing clears the field
					// so the next click builds a dialog with fresh values.
					if (dl == null) {
						dl = new ShareDialog(PlaySongActivity15.this, imageUrl, getString(R.string.share_text,
								record.userName, songName, record.id), record.id, songName);
						dl.setDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								dl = null;
							}
						});
						dl.show();
					}
				} else if (v.equals(ivUserIcon)) {
					if (userData != null) {
						MobclickAgent.onEvent(PlaySongActivity15.this, "k_play_icon");
						CommonUtils.openUserProfileFromPlayer(PlaySongActivity15.this, userData);
					}

				} else if (v.equals(imgSwitcher) || v.equals(videoView)) {
					MobclickAgent.onEvent(PlaySongActivity15.this, "k_play_bg");
					showOrHideProgress(REVERSE);
				} else if (v.equals(tbPlay)) {
					// ToggleButton flips its checked state before onClick, so checked means the
					// user asked to play.
					if (tbPlay.isChecked()) {
						if (palyComplete) {
							setKscData();
						}
						if (curMode == MODE_AUDIO) {
							// 播放
							mMediaPlayPolicy.start();
						} else if (curMode == MODE_VIDEO) {
							videoView.play();
						}
						palyClickState = true;
						palyComplete = false;
						// The button stays disabled until the time broadcast reports more than 1
						// second played, which blocks rapid play and pause taps while starting.
						tbPlay.setEnabled(false);
					} else {
						palyClickState = false;
						if (curMode == MODE_AUDIO) {
							// 暂停
							mMediaPlayPolicy.pauseOnLock();
						} else if (curMode == MODE_VIDEO) {
							videoView.pausePlayback();
						}
					}
				}
			}
		};
		imgSwitcher.setOnClickListener(onClickListener);
		videoView.setOnClickListener(onClickListener);
		btnBack.setOnClickListener(onClickListener);
		btnFollow.setOnClickListener(onClickListener);
		btnFlower.setOnClickListener(onClickListener);
		btnComment.setOnClickListener(onClickListener);
		btnShare.setOnClickListener(onClickListener);
		ivUserIcon.setOnClickListener(onClickListener);
		tbPlay.setOnClickListener(onClickListener);
	}

	/**
	 * Loads a record from the intent and resets the screen for it; called from onCreate and from
	 * onNewIntent when the activity is reused.
	 */
	private void initIntent(Intent newIntent) {
		DebugLog.debug(TAG + ":initIntent");
		// When the network check reports unavailable but a system proxy host and a positive port
		// are set, a long toast reports that a proxy is in use.
		if (CommonUtils.isNetworkUnavailable()) {
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
				Toast.makeText(this, R.string.using_proxy, Toast.LENGTH_LONG).show();
			}
		}

		kscSetted = false;

		// Clears the image cache one second later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				KOKApplication.imageStorage.clearCache();
			}
		}, 1000);

		// 释放原有资源
		if (songPlayer != null) {
			songPlayer.stop();
			songPlayer = null;
		}

		if (record != null) {
			preSongUrl = record.songUrl;
			kscRESetted = false;
		} else {
			preSongUrl = "";
		}
		// 取声音的链接
		record = newIntent.getParcelableExtra("current_record");
		// Lyrics are reset only when a previous URL exists and differs from the new one; replaying
		// the same song keeps them.
		if (!TextUtils.isEmpty(preSongUrl) && !preSongUrl.equals(record.songUrl) && karaoke != null) {
			karaoke.reset();
		}
		DebugLog.debug("noticeId: " + newIntent.getIntExtra("notiId", -1) + ", record: " + record);
		localPlay = newIntent.getBooleanExtra("IS_LOCAL", false);
		// 专辑封面
		imgSwitcher.setImageList(record.songImageDataList);
		imgSwitcher.startSwitching(0);
		// 音频vod设置
		if (record.songData == null) {
			DebugLog.error("record.songData is null");
		}

		if (record.shareType == 1) {
			curMode = MODE_AUDIO;
		} else if (record.shareType == 2) {
			curMode = MODE_VIDEO;
		}

		if (curMode == MODE_VIDEO) {
			imgSwitcher.setVisibility(View.INVISIBLE);
			videoView.setVisibility(View.VISIBLE);

			if (songPlayer != null) {
				songPlayer.stop();
			}
			// A video record whose chk is not 1 is treated as local play, which disables the
			// social buttons below.
			if (record.chk != 1) {
				localPlay = true;
			}
			// 播放资源加载
			if (!preSongUrl.equals(record.songUrl) && !preSongUrl.equals("")) {
				stop();
				videoView.releasePlayer();
				videoView.clearVideoPath();
				videoView.setCurState(102);
				videoView.setRecordUrl(record.songUrl);
			} else {
				videoView.setRecordUrl(record.songUrl);
			}

			// The first cover image becomes the video's shot image when one exists.
			if (record.songImageDataList != null && record.songImageDataList.size() > 0) {
				String shotUrl = record.songImageDataList.get(0).url;
				videoView.setShotUrl(shotUrl);
			}

			videoView.setCurMode(2);

			karaoke.setVisibility(View.INVISIBLE);
		} else {
			karaoke.setVisibility(View.VISIBLE);
			imgSwitcher.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.INVISIBLE);

			if (videoView != null) {
				videoView.resetPlayer();
			}

		}
		// Unlike setUserData, this falls back to "未知" at the end, so the title is never empty here
		// and the dash is always added: song "X" with no names shows as "X-未知".
		String title = null;
		if (record.songData != null) {
			title = record.userName;// 优先取分享歌曲的用户名
			if (TextUtils.isEmpty(title)) {
				title = LoginUtils.getHostName();// 取自己的名
				if (TextUtils.isEmpty(title)) {
					title = record.songData.singer;
				}
			}
			if (TextUtils.isEmpty(title)) {
				title = "未知";
			}
			String split = TextUtils.isEmpty(title) ? "" : "-";
			tvSongTitle.setText(record.songData.songName + split + title);
		} else {
			tvSongTitle.setText("");
		}
		flowerNum = record.flowerCount;
		commentNum = record.commentCount;
		btnFlower.setText(String.format(strFlowerCountFormat, flowerNum));
		btnComment.setText(String.format(strCommentCountFormat, commentNum));
		// 个人信息
		tvUserId.setText("ID:" + record.userId);
		tvUserName.setText(record.userName);
		tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				record.gender == 1 ? R.drawable.ntc_male : R.drawable.ntc_female, 0);
		// Without a rank title the level text is left as the previous record set it.
		if (record.rankTitle != null) {
			tvUserLevel.setText(String.format("等级: Lv.%d %s", record.level, record.rankTitle));
		}
		tvUserListenCount.setText(record.listenNumber + "");
		tvUserTotalScore.setText(record.score + "");
		getUserIcon(FROMRECORD);

		// 本地播放时只作试听用，不能分享，不能关注，不能送花等等
		if(!localPlay){
			ivMask.setVisibility(View.GONE);
			ivUserIcon.setClickable(true);
			btnFollow.setClickable(true);
			btnShare.setClickable(true);
			btnComment.setClickable(true);
			btnFlower.setClickable(true);
			// For shared records a listen is counted one second after loading.
			tvUserListenCount.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					addListenNum();
				}
			},1000);
		}
		else {
			ivMask.setVisibility(View.VISIBLE);
			ivUserIcon.setClickable(false);
			btnFollow.setClickable(false);
			btnShare.setClickable(false);
			btnComment.setClickable(false);
			btnFlower.setClickable(false);
		}
	}

	// 当前的用户声音献花
	final void like(String id, int shareType) {
		// Sends a flower for the record; the response is checked for self-gifting first, then for
		// an error body, and otherwise counts as success.
		RequestCallback callback = new RequestCallback(this) {

			@Override
			public void onResponse(final HttpRequest request) {
				if (record.userId.equals(KOKApplication.preference.getString("host_id"))) {
					updateUI(new Runnable() {

						@Override
						public void run() {
							WindowToast.makeText(PlaySongActivity15.this, "不能给自己献花，把机会留给别人吧！").showForDuration(800);
						}
					});
				} else if (request.getBody().contains("error")) {
					// Error code 120001 shows the already-sent-today toast and 120000 the
					// no-flowers-left toast; any other code shows nothing.
					errorData = ErrorInfo.parseError(request.getBody());
					if (errorData.code == 120001) {
						updateUI(new Runnable() {

							@Override
							public void run() {
								WindowToast.makeText(PlaySongActivity15.this, "您今天已经献过花了").showForDuration(800);
							}
						});
					} else if (errorData.code == 120000) {
						updateUI(new Runnable() {

							@Override
							public void run() {
								WindowToast.makeText(PlaySongActivity15.this, "您今日已无花可送").showForDuration(800);
							}
						});
					}
				} else {
					updateUI(new Runnable() {

						@Override
						public void run() {
							CommonUtils.showViewOnLayout(PlaySongActivity15.this, flower, ivUserIcon, btnFlower);
							WindowToast.makeText(PlaySongActivity15.this, "献花成功").showForDuration(800);
							// The count is raised locally by one instead of reloaded, for example
							// 12 becomes 13, until the next refresh replaces it.
							flowerNum++;
							btnFlower.setText(String.format(strFlowerCountFormat, flowerNum));
						}
					});
				}
			}

			@Override
			public void onStop(HttpRequest request) {
			}

			@Override
			public void onFailed(HttpRequest request, Exception e) {
				DebugLog.error(e.toString());
				updateUI(new Runnable() {

					@Override
					public void run() {
						WindowToast.makeText(PlaySongActivity15.this, "献花失败").showForDuration(800);
					}
				});
			}
		};
		// Unlike follow, no cooldown or button flag guards repeated flower requests here.
		HttpRequest request = new HttpRequest();
		ApiRequests.sendFlower(request, id, shareType);
		synHTTP = new ThreadedTask(request, callback);
		synHTTP.performRequest();
	}

	/**
	 * Created during activity construction, so it posts to the main thread; only FINISH_FOLLOW is
	 * handled, by re-enabling the follow button.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FINISH_FOLLOW) {
				enableFollowBtn = true;
			}
			super.handleMessage(msg);
		}

	};

	final int UPDATE_TIME = 0;

	// 操作条的进出动画
	private Animation mProgressOutAnim = null;

	private Animation mProgressInAnim = null;

	// 显示或隐藏操作条
	final void showOrHideProgress(int flag) {
		// REVERSE resolves from the current state: a visible bar becomes HIDE, any other state
		// becomes SHOW.
		if (flag == REVERSE) {
			if (progressView.getVisibility() == View.VISIBLE) {
				flag = HIDE;
			} else {
				flag = SHOW;
			}
		}
		// Each direction acts only when the bar is in the opposite state; the final visibility is
		// set in onAnimationEnd.
		if (flag == HIDE && progressView.getVisibility() == View.VISIBLE) {
			// Each animation is loaded once and reused with its listener.
			if (mProgressOutAnim == null) {
				mProgressOutAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_enter_out);
				mProgressOutAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						progressView.setVisibility(View.INVISIBLE);
					}
				});
			}
			// Clearing first cancels a running animation in the other direction.
			progressView.clearAnimation();
			progressView.startAnimation(mProgressOutAnim);
		} else if (flag == SHOW && progressView.getVisibility() != View.VISIBLE) {
			if (mProgressInAnim == null) {
				mProgressInAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_enter_in);
				mProgressInAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						progressView.setVisibility(View.VISIBLE);
					}
				});
			}
			progressView.clearAnimation();
			progressView.startAnimation(mProgressInAnim);
		}
	}

	// 关闭播放
	final void stop() {
		// Resets playback to the start: audio drops its player, video moves to state 102 and
		// stops, and the lyrics view replays from the beginning.
		if (curMode == MODE_AUDIO) {
			if (songPlayer != null) {
				songPlayer.stop();
				songPlayer = null;
			}
		} else if (curMode == MODE_VIDEO) {
			if (videoView != null) {
				videoView.setCurState(102);
				videoView.stopPlayback();
			}
		}
		if (karaoke != null) {
			karaoke.replay();
		}

		tbPlay.setChecked(false);
		pb.setProgress(0);
		currentTime = "00:00";
		// The time text shows only when the duration is known, treating null, the string "null"
		// and "" as unknown.
		if (totalTime != null && !"null".equals(totalTime) && !"".equals(totalTime)) {
			tvTime.setText(currentTime + "/" + totalTime);
		} else {
			tvTime.setText("");
		}
	}

	/**
	 * Reports one listen for the record; the shown count rises by one only when the body equals
	 * {"op": "done"} exactly, spacing included.
	 */
	void addListenNum() {
		RequestCallback callback = new RequestCallback(this) {

			@Override
			public void onStop(HttpRequest request) {

			}

			@Override
			public void onResponse(HttpRequest request) {
				try {
					if (request.getBody().equals("{\"op\": \"done\"}")) {
						updateUI(new Runnable() {

							@Override
							public void run() {
								// record.listenNumber is changed as well as the text, so later
								// redraws from the record keep the increment.
								record.listenNumber = record.listenNumber + 1;
								tvUserListenCount.setText(record.listenNumber + "");
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(HttpRequest request, Exception e) {
				DebugLog.error(e.toString());
			}

		};
		HttpRequest request = new HttpRequest();
		ApiRequests.tryListen(request, record.id);
		synHTTP = new ThreadedTask(request, callback);
		synHTTP.performRequest();
	}

	public PlaybackCallback mMediaPlayListener = null;

	/**
	 * Builds the callback the ScreenWakeController uses to query and drive playback in the current
	 * mode.
	 */
	void initMediaPlayListener() {
		mMediaPlayListener = new PlaybackCallback() {

			@Override
			public boolean isPlaying() {
				if (curMode == MODE_AUDIO) {
					if (songPlayer != null) {
						return songPlayer.isPlaying();
					}
				} else if (curMode == MODE_VIDEO) {
					// Video counts as playing only when its state equals 101.
					if (videoView != null && 101 == videoView.curState) {
						return true;
					}
				}
				return false;
			}

			@Override
			public void onPause() {
				// 暂停
				if (curMode == MODE_AUDIO && songPlayer != null) {
					if (songPlayer.isPlaying()) {
						songPlayer.pause();
					}
				} else if (curMode == MODE_VIDEO && videoView != null) {
					videoView.pausePlayback();
				}
				tbPlay.setChecked(false);
			}

			@Override
			public void onPlay() {
				// Play requests are ignored while the activity is in the background.
				if (!onBack) {
					if (curMode == MODE_AUDIO) {
						// 播放
						if (songPlayer == null) {
							songPlayer = new SongPlayer(PlaySongActivity15.this);
							songPlayer.startPlay(record);
						} else {
							songPlayer.play();
						}
					} else if (curMode == MODE_VIDEO && videoView != null) {
						videoView.play();
					}
					tbPlay.setChecked(true);
				}
			}

			@Override
			public void onStop() {
				// Stopping goes through stop(), which also resets the lyrics, button, progress and
				// time text.
				stop();
			}
		};
	}

	void initReceiver() {
		// Registration happens only when no receiver exists, so repeated onStart calls do not
		// register twice; releaseReceiver clears the field so the next onStart can register again.
		if (musicReceiver == null) {
			// 注册广播接收器
			musicReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					// 取当前的时间
					String action = intent.getAction();
					if (action.equals("com.garreno.ntc.musicCurrentTime")) {
						// Extras are read without null checks, so the broadcasts must carry them.
						currentTime = intent.getExtras().getString("currentTimeString");
						currentTimeMS = intent.getExtras().getInt("currentTime");
						// 设置进度条
						int position = intent.getExtras().getInt("currentProgress");
						// The progress value is applied directly against a maximum of 100.
						pb.setProgress(position);
						if (totalTime != null && !"null".equals(totalTime) && !"".equals(totalTime)) {
							tvTime.setText(currentTime + "/" + totalTime);
						} else {
							tvTime.setText("");
						}
						// For example, at 1500 ms the play button is re-enabled but the lyrics are
						// not yet reloaded; past 3000 ms resetKscData runs, once per record
						// because of its guard.
						if (currentTimeMS > 1 * 1000) {
							tbPlay.setEnabled(true);
						}
						if (currentTimeMS > 3 * 1000) {
							resetKscData();
						}
					}
					// 取出总时间
					else if (action.equals("com.garreno.ntc.musicDuration")) {
						// Only the duration string is kept; it gates the time text in stop and in
						// the receiver.
						totalTime = intent.getExtras().getString("durationString");
					}
					else if (action.equals("com.garreno.ntc.playFinish")) {
						// 复位状态==合成声音播放完毕
						tbPlay.setChecked(false);
						// Marks completion so the next play click reloads lyrics, and shows the
						// control bar so the play button can be reached.
						palyComplete = true;
						pb.setProgress(0);
						currentTime = "00:00";
						if (tvTime != null) {
							if (totalTime == null || "null".equals(totalTime) || "".equals(totalTime)) {
								tvTime.setText("");
							} else {
								tvTime.setText(currentTime + "/" + totalTime);
							}
						}
						if (curMode == MODE_AUDIO) {
							// Only audio is stopped through the controller; video needs no extra
							// step here.
							mMediaPlayPolicy.stopOnLock();
						}
						showOrHideProgress(SHOW);
					}
				}
			};

			// 设置信息过滤
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.garreno.ntc.musicCurrentTime");
			intentFilter.addAction("com.garreno.ntc.musicDuration");
			intentFilter.addAction("com.garreno.ntc.recordFinish");
			intentFilter.addAction("com.garreno.ntc.playFinish");

			// 动态注册接收器
			registerReceiver(musicReceiver, intentFilter);
		}
	}

	/**
	 * Builds the view tree and looks up every view, then wires the click listener, so it must run
	 * before initClickListener users and before initIntent.
	 */
	void initView() {

		strFlowerCountFormat = getString(R.string.text_flower_num);
		strCommentCountFormat = getString(R.string.text_comment_num);
		viewContainer = new FrameLayout(this);
		ViewGroup.LayoutParams parentParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(viewContainer, parentParam);
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		topView = View.inflate(this, R.layout.play_music, null);
		karaoke = (Karaoke) topView.findViewById(R.id.song_karaoke);
		ivMask = (ImageView) topView.findViewById(R.id.iv_mask);
		flower = (ImageView) topView.findViewById(R.id.iv_flower);
		viewContainer.addView(topView, layoutParam);

		videoView = (NtcVideoView) topView.findViewById(R.id.ntc_video);
		// The video view starts hidden; initIntent shows it only for video records.
		videoView.setCurMode(2);
		videoView.setVisibility(View.INVISIBLE);

		tvSongTitle = (TextView) topView.findViewById(R.id.tv_song_title);
		tvUserName = (TextView) topView.findViewById(R.id.tv_user_name);
		tvUserId = (TextView) topView.findViewById(R.id.tv_user_id);
		tvUserLevel = (TextView) topView.findViewById(R.id.tv_user_level);
		tvUserListenCount = (TextView) topView.findViewById(R.id.tv_user_listen_count);
		tvUserTotalScore = (TextView) topView.findViewById(R.id.tv_user_total_score);
		ivUserIcon = (RecyclableImageView) topView.findViewById(R.id.iv_user_icon);
		progressView = topView.findViewById(R.id.bottom_progressbar_ll);

		btnBack = (ImageView) topView.findViewById(R.id.iv_back);
		btnFollow = (TextView) topView.findViewById(R.id.btn_follow);
		btnFlower = (TextView) topView.findViewById(R.id.btn_flower);
		btnComment = (TextView) topView.findViewById(R.id.btn_comment);
		btnShare = (TextView) topView.findViewById(R.id.btn_share);
		// Shows zero counts until a record is loaded.
		btnFlower.setText(String.format(strFlowerCountFormat, 0));
		btnComment.setText(String.format(strCommentCountFormat, 0));

		tvTime = (TextView) topView.findViewById(R.id.tv_play_time);
		tbPlay = (ToggleButton) topView.findViewById(R.id.tb_play);
		pb = (ProgressBar) topView.findViewById(R.id.seekbar);
		pb.setMax(100);
		pb.setProgress(0);
		imgSwitcher = (RecycleImageSwitcher) topView.findViewById(R.id.ris_album_cover);
		initClickListener();
	}

	@Override
	public void onBackPressed() {
		mMediaPlayPolicy.destroy();
		super.onBackPressed();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for the whole time the activity is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		initMediaPlayListener();
		initIntent(getIntent());
		// Clears the guard again after initIntent so the delayed onResume task loads the lyrics.
		kscSetted = false;
	}

	@Override
	protected void onDestroy() {
		// Set before teardown so a late onPlay callback does not start playback.
		onBack = true;
		super.onDestroy();
		releaseReceiver();
		mMediaPlayPolicy.destroy();
		karaoke.unregisterTimeReceiver();
	}

	@Override
	public void onNewIntent(Intent intent) {
		DebugLog.debug(TAG + ":onNewIntent");
		// An open comment dialog belongs to the old record, so it is dismissed before the new one
		// loads.
		if (cdl != null) {
			cdl.dismiss();
			cdl = null;
		}
		initIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		onBack = true;
		MobclickAgent.onPause(this);
		// Below API 15 video is fully stopped on pause while audio is only paused; from API 15
		// both modes are paused through the controller.
		if (Build.VERSION.SDK_INT < 15) {
			if (curMode == MODE_VIDEO) {
				stop();
			} else {
				mMediaPlayPolicy.pause();
			}
		} else {
			mMediaPlayPolicy.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Delayed by 500 ms, so it runs after the controller below has been created or rebound.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				setKscData();
				setUserData();
				if(palyClickState){
					mMediaPlayPolicy.resume();
				}else{
					// When the user had paused, playback is not resumed and the button is
					// re-enabled directly instead of waiting for the time broadcast.
					tbPlay.setEnabled(true);
				}
			}
		}, 500);
		onBack = false;
		
		// The controller is created once and later only given the callback again.
		if (mMediaPlayPolicy == null) {
			mMediaPlayPolicy = new ScreenWakeController(this, mMediaPlayListener);
		} else {
			mMediaPlayPolicy.setCallback(mMediaPlayListener);
		}

		// Disabled here until the delayed task or the time broadcast enables it again.
		tbPlay.setEnabled(false);
		MobclickAgent.onResume(this);
		mMediaPlayPolicy.onUserPresent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		DebugLog.debug(TAG + ":onStart");
		initReceiver();
		// Shared records are refreshed on each start; local ones are not.
		if (!localPlay) {
			refreshRecordData();
		}
	}

	@Override
	protected void onStop() {
		// Unregistering here means no time or finish broadcasts update the views while stopped.
		onBack = true;
		super.onStop();
		releaseReceiver();
	}

	/**
	 * Reloads the share details and replaces record with the server's copy, but only the flower
	 * and comment counts are redrawn.
	 */
	void refreshRecordData() {
		RequestCallback callback = new RequestCallback(this) {

			@Override
			public void onStop(HttpRequest request) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});
			}

			@Override
			public void onResponse(HttpRequest request) {
				try {
					// The body must hold a "data" object; a JSON error is printed and the old
					// record stays.
					JSONObject rootObj = new JSONObject(request.getBody());
					JSONObject eleObj = rootObj.getJSONObject("data");
					RecordData data = (RecordData) parser.parser(eleObj);
					if (data != null) {
						record = data;
						updateUI(new Runnable() {

							@Override
							public void run() {
								flowerNum = record.flowerCount;
								commentNum = record.commentCount;
								btnFlower.setText(String.format(strFlowerCountFormat, flowerNum));
								btnComment.setText(String.format(strCommentCountFormat, commentNum));
							}
						});

					} else {
						DebugLog.error("can't parser recordData from http response");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailed(HttpRequest request, Exception e) {
			}

		};
		HttpRequest req = new HttpRequest();
		ApiRequests.loadShareDetail(req, record.id);
		synHTTP = new ThreadedTask(req, callback);
		synHTTP.performRequest();
	}

	void releaseReceiver() {
		// The null check makes release safe to call from both onStop and onDestroy.
		if (musicReceiver != null) {
			unregisterReceiver(musicReceiver);
			musicReceiver = null;
		}
	}

	/**
	 * Runs the given view change on the UI thread; the network callbacks use it for every view
	 * update.
	 */
	void updateUI(final Runnable runnable) {
		runOnUiThread(runnable);
	}

}
