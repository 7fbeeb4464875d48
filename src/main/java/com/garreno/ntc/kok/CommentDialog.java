/*
 * Shows the comments for one item in a full-screen dialog, pages them in through a pull-to-refresh
 * list, and lets a logged-in user post a comment or reply to someone else's. The constructor does
 * all the setup through initWidget. That method inflates the layout, wires the listeners, builds
 * the Dialog and requests the first page; the caller then only has to call show(). Each network
 * call runs through a ThreadedTask with a RequestCallback: onResponse parses the body, and onStop
 * posts the view updates with runOnUiThread, so the Context must be an Activity. The reply target
 * lives in comment_id, commentator_uid and commentator_name, which read "0", "0" and "" for a
 * plain comment.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.garreno.ntc.kok.adapter.CommentAdapter;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.PullToRefreshView;

import java.util.List;

import unnamed.ApiRequests;
import unnamed.DebugLog;
import unnamed.Comment;
import unnamed.CommentListParser;
import unnamed.CommonUtils;
import unnamed.ErrorInfo;
import unnamed.FooterRefreshListener;
import unnamed.HeaderRefreshListener;
import unnamed.HttpRequest;
import unnamed.ListLoadState;
import unnamed.NetworkUtils;
import unnamed.RecordDataParser;
import unnamed.RequestCallback;
import unnamed.ThreadedTask;

public class CommentDialog implements View.OnClickListener,
		FooterRefreshListener, HeaderRefreshListener {
	/**
	 * Log tag used by the fetch callbacks.
	 */
	private static final String TAG = "CommentActivity";
	
	public static final String EXTRA_COMMENT_INDEX = "comment_index";

	UserData mUserData = null;
	/**
	 * Reply target fields: a list item click sets them, clear_reply(true) resets them, and onClick
	 * passes them to publish_comment.
	 */
	String comment_id = "0";
	String commentator_uid = "0";
	String commentator_name = "";
	/**
	 * Kept as one instance so that repeated taps on send with empty text cancel and reshow the
	 * same toast instead of queueing new ones.
	 */
	private Toast cSubmitToast = null;
	/**
	 * Holds the last error parsed from either a fetch or a publish response.
	 */
	ErrorInfo errorData = null;
	/**
	 * Paging helper built with a page size of EACH_FETCH_COMMENT_COUNT; it gathers the fetched
	 * items that commentList is read from.
	 */
	ListLoadState mCommentPullHelper;
	RecordData record;
	
	View rootView;
	Dialog dlg;

	int mFetchCommentOffset = 0;
	final int EACH_FETCH_COMMENT_COUNT = 50;
	final int ILLEGAL_COMMENT = 160001;
	/**
	 * Error code that, when a fetch returns it, opens the alert that closes this dialog.
	 */
	final int DELETE_COMMENT = 20000;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Set when the input gains focus or is tapped, or when a reply starts. The back key and list
	 * taps check it so the first press only closes the input instead of acting on the list.
	 */
	boolean isSoftKeybordShow = false; // 软键盘是否显示,默认不显示
	InputMethodManager imm;
	View emptyView;
	ListView lv;
	CommentAdapter adapter;
	private ThreadedTask synHTTP;
	/**
	 * Null until the first fetch response arrives; after that it is replaced on each fetch, and a
	 * successful post prepends to it.
	 */
	List commentList;
	private String comment_index;
	private String song_name;
	ImageView cancleBtn;
	private Button comment_btn;

	private View rightTopBtn;
	private boolean rightTopBtnVisibal = false;

	/**
	 * Static, so one parser instance is shared by every dialog.
	 */
	static CommentListParser parser = new CommentListParser();
	static RecordDataParser recordParser = new RecordDataParser();

	String sContent;
	/**
	 * @param flag 判断发表评论是否成功 成功为1 失败为2
	 */
	int flag;

	EditText comment_content;

	Context ctx;

	/**
	 * Everything is built and the first page is already requested by the time the constructor
	 * returns, but nothing is visible until show() is called.
	 */
	public CommentDialog(Context context, String comment_index, String song_name, boolean rightTopBtnVisibal) {
		this.ctx = context;
		this.comment_index = comment_index;
		this.song_name = song_name;
		this.rightTopBtnVisibal = rightTopBtnVisibal;
		initWidget();
	}

	/**
	 * Hides the keyboard and the cancel-reply button, empties the input and restores the default
	 * hint. The reply target is reset only when clearTarget is true. Send passes false, so the
	 * target fields still hold their values when they are read as publish_comment arguments right
	 * afterwards.
	 */
	final void clear_reply(boolean clearTarget) {
		isSoftKeybordShow = false;
		imm.hideSoftInputFromWindow(comment_content.getWindowToken(), 0);
		cancleBtn.setVisibility(View.GONE);
		comment_content.clearFocus();
		comment_content.setText("");
		comment_content.setHint(ctx.getString(R.string.comment_hint));

		if (clearTarget) {
			comment_id = "0";
			commentator_uid = "0";
			commentator_name = "";
		}
	}

	/**
	 * onLoadResult(page, isRefresh) is called before getCount() and getPageSize() are read as the
	 * request's paging arguments, so the helper's state is updated first. Page 0 is used for the
	 * first load and the header refresh, page 1 for the footer refresh.
	 */
	final void fetchData(final int page, final boolean isRefresh) {
		RequestCallback callback = new RequestCallback(ctx) {
			@Override
			public void onFailed(HttpRequest request, Exception e) {
				Log.d(TAG, e.toString());
				super.onFailed(request, e);
			}

			@Override
			public void onResponse(HttpRequest request) {
				Log.d(TAG, request.getBody());
				// The parsed page goes into the helper, and commentList is then taken back from
				// the helper, so the list always matches the helper's gathered items.
				List list = (List) parser.parser(request
								.getBody());
				mCommentPullHelper.updateItems(list);
				commentList = (List) mCommentPullHelper.getItems();
			}

			@Override
			public void onStop(final HttpRequest request) {
				((Activity) ctx).runOnUiThread(new Runnable(){

					@Override
					public void run() {
						// Any body that contains the text "error" is parsed as an error. Only
						// DELETE_COMMENT gets a non-cancelable alert, whose confirm closes both
						// the alert and this dialog; every other code falls through to the list
						// update below.
						if (request.getBody().contains("error")) {
							errorData = ErrorInfo.parseError(request.getBody());
							if (errorData.code == DELETE_COMMENT) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										ctx);
								builder.setMessage(R.string.deletecomment);
								builder.setTitle(R.string.tipinfo);
								builder.setPositiveButton(R.string.confirm,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												dismiss();
											}
										});
								AlertDialog dialog = builder.create();
								dialog.setCancelable(false);
								dialog.show();
							}
						}

						// Runs for error responses too. finishPendingLoad ends the pull animation,
						// and an empty or null list swaps the list out for emptyView.
						adapter.setData(commentList);
						CommonUtils.restoreListPosition(lv);
						mCommentPullHelper.finishPendingLoad();
						if (CommonUtils.isCollectionEmpty(commentList)) {
							emptyView.setVisibility(View.VISIBLE);
							mPullToRefreshView.setVisibility(View.GONE);
						}
					}
					
				});
			}
		};

		HttpRequest request = new HttpRequest();
		mCommentPullHelper.onLoadResult(page, isRefresh);
		ApiRequests.getComments(request, comment_index,
				mCommentPullHelper.getCount(), mCommentPullHelper.getPageSize());
		// The list is shown again before each request, so an empty view left over from an earlier
		// empty result does not stay up.
		emptyView.setVisibility(View.GONE);
		mPullToRefreshView.setVisibility(View.VISIBLE);
		synHTTP = new ThreadedTask(request, callback);
		synHTTP.performRequest();
	}

	/**
	 * Loads the detail behind the top-right button. record keeps its old value, null at first, if
	 * the request or the parse fails, and in that case the button click does nothing.
	 */
	private void fetchRecordData(String commentIndex) {
		RequestCallback callback = new RequestCallback(ctx) {
			@Override
			public void onFailed(HttpRequest request, Exception e) {
				Log.d(TAG, e.toString());
				super.onFailed(request, e);
			}

			@Override
			public void onResponse(HttpRequest request) {
				Log.d(TAG, request.getBody());
				
				try {
					// A parse exception is caught and printed, so a bad body leaves record
					// unchanged.
					record = recordParser.parseRecord(request.getBody());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStop(HttpRequest request) {
			}
		};

		HttpRequest request = new HttpRequest();
		ApiRequests.loadShareDetail(request, commentIndex);
		synHTTP = new ThreadedTask(request, callback);
		synHTTP.performRequest();
	}

	private void initWidget() {
		rootView = View.inflate(ctx, R.layout.comment, null);
		
		imm = (InputMethodManager) rootView.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE); // 得到InputMethodManager的实例

		emptyView = rootView.findViewById(R.id.empty_list_frame);
		mPullToRefreshView = (PullToRefreshView) rootView
				.findViewById(R.id.comment_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Page size EACH_FETCH_COMMENT_COUNT, which is 50.
		mCommentPullHelper = new ListLoadState(mPullToRefreshView,
				EACH_FETCH_COMMENT_COUNT);

		rootView.findViewById(R.id.close_comment_page).setOnClickListener(this);

		comment_btn = (Button) rootView.findViewById(R.id.comment_send);
		comment_btn.setOnClickListener(this);
		
		cancleBtn = (ImageView) rootView.findViewById(R.id.comment_reply_cancle);
		cancleBtn.setOnClickListener(this);
		
		rightTopBtn = rootView.findViewById(R.id.btn_replay_jukebox);
		rightTopBtn.setOnClickListener(this);
		
		// The record request is made only when the button is shown.
		if (rightTopBtnVisibal) {
			rightTopBtn.setVisibility(View.VISIBLE);
			fetchRecordData(comment_index);
		} else {
			rightTopBtn.setVisibility(View.GONE);
		}

		comment_content = (EditText) rootView
				.findViewById(R.id.comment_content);
		comment_content.setOnClickListener(this);
		// Gaining focus marks the input as active; losing focus does not reset the flag.
		comment_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isSoftKeybordShow = true;
				}
			}
		});
		comment_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// afterTextChanged checks the length of this saved sequence for equality, so the
				// limit toast appears only when the length is exactly 140, not above it.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ((temp.length()) == 140) {
					Toast.makeText(ctx, "已达最大字数限制", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// The user data is read once, at construction. A user who logs in later leaves mUserData
		// null, and publish then reloads the list instead of adding the comment locally.
		if (LoginActivity.isLogin) {
			mUserData = KOKApplication.userDataManager.getUserData(false);
		}

		// commentList is still null here; the adapter gets its data later through setData.
		adapter = new CommentAdapter(ctx, commentList);
		lv = (ListView) rootView.findViewById(R.id.comment_list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When the input is active, a tap only closes it: an empty input also drops the
				// reply target, while typed text is kept and just the keyboard is hidden. Only the
				// next tap starts a reply.
				if (LoginActivity.isLogin) {
					if (isSoftKeybordShow) {
						if (comment_content.getText().toString().equals("")) {
							clear_reply(true);
						} else {
							imm.hideSoftInputFromWindow(
									comment_content.getWindowToken(), 0);
							isSoftKeybordShow = false;
						}
						return;
					}
					// Replying to one's own comment is refused by comparing the stored host_id
					// preference with the tapped comment's userId.
					if (KOKApplication.preference.getString("host_id").equals(
							((Comment) commentList.get(position)).userId)) {
						Toast.makeText(ctx, "自己不能回复自己哦", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// Opens the keyboard, then focuses the input and sets the reply hint with the
					// target's name.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					comment_content.requestFocus();
					comment_content.setText("");
					comment_content.setHint(ctx.getString(
							R.string.reply_hint,
							((Comment) commentList.get(position)).userName));

					cancleBtn.setVisibility(View.VISIBLE);
					comment_id = ((Comment) commentList.get(position)).commentId; // 被回复人id
					commentator_uid = ((Comment) commentList.get(position)).userId; // 被回复人uid
					commentator_name = ((Comment) commentList.get(position)).userName; // 被回复人姓名
					isSoftKeybordShow = true;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ctx);
					builder.setMessage(R.string.commenttips);
					builder.setTitle(R.string.tipinfo);
					builder.setPositiveButton(R.string.login,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									ctx.startActivity(new Intent(
											ctx, LoginActivity.class));
								}
							});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}

		});
		// Any change in scroll state hides the keyboard but leaves isSoftKeybordShow as it was.
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				imm.hideSoftInputFromWindow(
						comment_content.getWindowToken(), 0);

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		lv.setAdapter(adapter);
		
		
		dlg = new Dialog(ctx,R.style.roominfowindow);
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The search key is consumed by returning true. The back key adjusts the input
				// state but returns false, so the dialog's default back handling still runs and
				// closes it.
				boolean result = true;
				switch (keyCode) {
				case KeyEvent.KEYCODE_SEARCH:
					// 屏蔽搜索键
					break;
				case KeyEvent.KEYCODE_BACK:
					if (isSoftKeybordShow) {
						if (comment_content.getText().toString().equals("")) {
							clear_reply(true);
						} else {
							isSoftKeybordShow = false;
						}
					}
					result = false;
					break;
				default:
					result = false;
					break;
				}
				return result;
			}
		});
		Window window = dlg.getWindow(); 
		WindowManager.LayoutParams lp = window.getAttributes();
		// The window fills the screen vertically, and the content below uses MATCH_PARENT in both
		// directions.
		window.setGravity(Gravity.FILL_VERTICAL);
		window.setAttributes(lp);
		
		ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dlg.setContentView(rootView, lp2);
		
		// The first fetch comes last because its callback uses adapter, lv, emptyView and
		// mPullToRefreshView, which must all exist by then.
		fetchData(0, true);
	}

	/**
	 * The arguments are captured as finals, so the callback sees the reply target as it was at
	 * send time even after the fields are reset.
	 */
	private void publish_comment(final String content,
			final String commentIndex, final String songName,
			final String replyCommentId, final String replyUid,
			final String replyName) {

		RequestCallback callback = new RequestCallback(ctx) {

			@Override
			public void onFailed(HttpRequest request, Exception e) {
				DebugLog.error(e.toString());
				flag = 2;
				super.onFailed(request, e);
			}

			@Override
			public void onResponse(HttpRequest request) {
				DebugLog.debug("url:" + request.getUrl() + "response:"
						+ request.getBody());

				// Uses the same "error" text test as fetchData. The outcome is passed to onStop
				// through flag: 1 for success, 2 for failure.
				if (request.getBody().contains("error")) {
					flag = 2;
					errorData = ErrorInfo.parseError(request.getBody());
				} else {
					flag = 1;
				}
			}

			@Override
			public void onStop(HttpRequest request) {
				((Activity) ctx).runOnUiThread(new Runnable() {
					public void run() {
						// On failure the raw text saved in sContent goes back into the input. The
						// cancel button is shown again if a reply target was set, and the fields
						// still hold it because send used clear_reply(false).
						if (flag == 2) {
							Toast.makeText(ctx, ctx.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
							comment_content.setText(sContent);
							
							if (!replyCommentId.equals("0")
									|| !replyUid.equals("0")) {
								cancleBtn.setVisibility(View.VISIBLE);
							}
						} else if (flag == 1) {
							// With user data, a local Comment is built and prepended without
							// refetching; without it, page 0 is requested again.
							if (mUserData != null) {
								Comment comment = new Comment();
								comment.content = content;
								if (mUserData != null) {
									comment.headImage = mUserData.headUrl;
									comment.gender = mUserData.gender;
									comment.userName = mUserData.userName;
									comment.userId = mUserData.userId;
								}
								comment.replyUserId = replyCommentId;
								comment.replyUserName = replyName;
								comment.timeDescription = CommonUtils
										.getCurrentTimeString();
								// If the first fetch has not returned yet, commentList is null and
								// the new comment is not shown locally.
								if (commentList != null) {
									commentList.add(0, comment);
								}
								adapter.setData(commentList);
								CommonUtils.restoreListPosition(lv);
							} else {
								fetchData(0, true);
							}

							if (!CommonUtils.isCollectionEmpty(commentList)) {
								emptyView.setVisibility(View.GONE);
								mPullToRefreshView.setVisibility(View.VISIBLE);
								lv.setSelection(0);
							}
							// The reply target is reset only after a successful post.
							clear_reply(true);

							Toast.makeText(ctx, ctx.getString(R.string.send_success),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};

		HttpRequest request = new HttpRequest();
		ApiRequests.addComment(request, content, commentIndex, songName,
				replyCommentId, replyUid, replyName);

		synHTTP = new ThreadedTask(request, callback);
		synHTTP.performRequest();
	}

	
	/**
	 * Dismisses only when the dialog exists and is showing.
	 */
	public void dismiss()
	{
		if ( dlg != null && dlg.isShowing() )
			dlg.dismiss();
	}
	
	public String getComment_index() {
		return comment_index;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_comment_page:
			dlg.dismiss();
			break;

		case R.id.btn_replay_jukebox:
			// Does nothing until fetchRecordData has parsed a record.
			if (record != null) {
				Intent intent = new Intent(ctx, PlaySongActivity15.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				record.chk = 1;
				intent.putExtra("current_record", record);
				// IS_LOCAL is false only when record.state is 2; for example, state 0 gives true.
				intent.putExtra("IS_LOCAL", record.state == 2 ? false : true);
				ctx.startActivity(intent);
				dlg.dismiss();
			}
			break;
			
		case R.id.comment_content: // 评论框
			isSoftKeybordShow = true;
			break;
		case R.id.comment_reply_cancle:
			clear_reply(true);
			break;

		case R.id.comment_send:
			// A network type of 1 blocks sending and shows the network prompt.
			if (1 == NetworkUtils.getNetworkType(ctx)) {
				Toast.makeText(ctx, ctx.getString(R.string.network_prompt), Toast.LENGTH_SHORT)
						.show();
			} else {
				if (LoginActivity.isLogin) {
					sContent = comment_content.getText().toString();
					// Text that is only whitespace counts as empty.
					if (sContent == null || "".equals(sContent.trim())) {
						if (cSubmitToast == null) {
							cSubmitToast = Toast.makeText(
									ctx, "不能发表空的评论！",
									Toast.LENGTH_SHORT);
							cSubmitToast.show();
						} else {
							cSubmitToast.cancel();
							cSubmitToast.show();
						}
					} else {
						// The cleaned text is what gets sent, while sContent keeps the raw text
						// for restoring after a failure.
						String s = CommonUtils.removeDoubleNewlines(comment_content.getText().toString());
						clear_reply(false);
						publish_comment(s, comment_index, song_name, comment_id,
								commentator_uid, commentator_name);
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ctx);
					builder.setMessage(R.string.commenttips);
					builder.setTitle(R.string.tipinfo);
					builder.setPositiveButton(R.string.login,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									ctx.startActivity(new Intent(
											ctx,
											LoginActivity.class));
								}
							});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Both refresh directions pass isRefresh true and differ only in the page number.
		fetchData(1, true);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		fetchData(0, true);
	}

	/**
	 * Changes the id used by later fetches and posts; it does not refetch by itself.
	 */
	public void setComment_index(String comment_index) {
		this.comment_index = comment_index;
	}

	/**
	 * Only takes effect once the Dialog exists, which is always true after construction.
	 */
	public void setDismissListener(DialogInterface.OnDismissListener listener) {
		if ( dlg != null )
			dlg.setOnDismissListener(listener);
	}
	
	public void setShowListener(DialogInterface.OnShowListener listener) {
		if ( dlg != null )
			dlg.setOnShowListener(listener);
	}
	
	/**
	 * Shows the dialog only when it exists and is not already showing, so repeated calls do
	 * nothing extra.
	 */
	public void show()
	{
		if ( dlg != null && !dlg.isShowing() )
			dlg.show();
	}
}
