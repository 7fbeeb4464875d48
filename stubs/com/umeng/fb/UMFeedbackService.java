// Stand-in for com.umeng.fb.UMFeedbackService of the Umeng feedback SDK (not served by any
// registry). openUmengFeedbackSDK opens FeedbackActivity (register it in the manifest:
// <activity android:name="com.umeng.fb.FeedbackActivity"/>); what the user submits is kept in
// memory with the remark map, and nothing is sent.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMFeedbackService {
	static Map<String, String> remarkMap = new HashMap<String, String>();
	static boolean goBackButtonVisible = false;
	private static final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();

	public static void setRemarkMap(Map<String, String> remarks) {
		remarkMap = new HashMap<String, String>(remarks);
	}

	public static void setGoBackButtonVisible() {
		goBackButtonVisible = true;
	}

	public static void openUmengFeedbackSDK(Context context) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Keeps one submitted feedback: its content plus the remarks set at that time. */
	static void submit(String content) {
		Map<String, String> feedback = new HashMap<String, String>(remarkMap);
		feedback.put("content", content);
		synchronized (feedbacks) {
			feedbacks.add(feedback);
		}
	}

	/** The feedbacks submitted so far, oldest first. */
	public static List<Map<String, String>> getFeedbacks() {
		synchronized (feedbacks) {
			return new ArrayList<Map<String, String>>(feedbacks);
		}
	}
}
