// Stand-in for com.umeng.fb.util.FeedBackListener of the Umeng feedback SDK (not served by any
// registry): hooks around the feedback screen's reset and submit.
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

public interface FeedBackListener {
	void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap);

	void onSubmitFB(Activity activity);
}
