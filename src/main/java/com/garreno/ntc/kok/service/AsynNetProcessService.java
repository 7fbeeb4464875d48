package com.garreno.ntc.kok.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.LoginActivity;
import com.garreno.ntc.kok.MainActivity;
import com.garreno.ntc.kok.SettingActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.DebugLog;
import unnamed.HttpRequest;
import unnamed.HttpTask;
import unnamed.RequestCallback;

/**
 * Network work that outlives the screen asking for it: deleting notices (NoticeActivity waits for
 * delmsg_success or delmsg_fail) and counting unread notices for MainActivity's badges.
 */
public class AsynNetProcessService extends IntentService {

	private static final String TAG = AsynNetProcessService.class.getSimpleName();

	public static final String ACTION_DELETE_NOTICE = "com.garreno.ntc.action_delete_notice";
	public static final String ACTION_CALCULATE_NEWMSG = "com.garreno.ntc.calculate_newmsg";
	public static final String EXTRA_NOTICE_ID_LIST = "extra_notice_id_list";
	public static final String ACTION_DELMSG_SUCCESS = "com.garreno.ntc.delmsg_success";
	public static final String ACTION_DELMSG_FAIL = "com.garreno.ntc.delmsg_fail";

	boolean mSuccess;
	long mNewMsgCount;

	public AsynNetProcessService() {
		super("AsynNetProcessService");
	}

	/**
	 * Answers the calculate_newmsg broadcast (MainActivity on start, SettingActivity when push is
	 * turned on) by starting the service, since the count needs the network.
	 */
	public static class NewMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent service = new Intent(context, AsynNetProcessService.class);
			service.setAction(ACTION_CALCULATE_NEWMSG);
			context.startService(service);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (ACTION_DELETE_NOTICE.equals(action)) {
			deleteNotices(intent.getStringArrayListExtra(EXTRA_NOTICE_ID_LIST));
		} else if (ACTION_CALCULATE_NEWMSG.equals(action)) {
			calculateNewMsg();
		}
	}

	/**
	 * Deletes the notices one by one and stops at the first failure; one broadcast tells the
	 * result for the whole list.
	 */
	private void deleteNotices(ArrayList<String> idList) {
		boolean success = idList != null && !idList.isEmpty();
		for (int i = 0; success && i < idList.size(); i++) {
			mSuccess = false;
			HttpRequest request = new HttpRequest();
			ApiRequests.deleteMessage(request, idList.get(i));
			new HttpTask(request, new RequestCallback(this) {
				@Override
				public void onResponse(HttpRequest request) {
					// A valid JSON reply without an error object means the notice is gone.
					try {
						mSuccess = new JSONObject(request.getBody()).optJSONObject("error") == null;
					} catch (JSONException e) {
						mSuccess = false;
					}
				}
			}).start();
			success = mSuccess;
		}
		sendBroadcast(new Intent(success ? ACTION_DELMSG_SUCCESS : ACTION_DELMSG_FAIL));
	}

	/**
	 * Only a logged-in user with message push on is asked for; the reply's data.count goes to
	 * MainActivity as a long.
	 */
	private void calculateNewMsg() {
		if (!LoginActivity.isLogin
				|| !KOKApplication.preference.getBoolean(SettingActivity.KEY_MESSAGE_PUSH, true)) {
			return;
		}
		mNewMsgCount = -1;
		HttpRequest request = new HttpRequest();
		ApiRequests.loadUnreadCount(request);
		new HttpTask(request, new RequestCallback(this) {
			@Override
			public void onResponse(HttpRequest request) {
				try {
					mNewMsgCount = new JSONObject(request.getBody()).getJSONObject("data").optLong("count");
				} catch (JSONException e) {
					DebugLog.error(TAG + " unread_count: " + e);
				}
			}
		}).start();
		if (mNewMsgCount >= 0) {
			Intent intent = new Intent(MainActivity.INTENT_NEW_MSG_COUNT);
			intent.putExtra(MainActivity.EXTRA_NEW_MSG_COUNT, mNewMsgCount);
			sendBroadcast(intent);
		}
	}
}
