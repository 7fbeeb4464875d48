// Stand-in for com.tencent.tauth.TencentOpenAPI of the Tencent open API SDK (not served by any
// registry). The calls go to the oauth.SocialNetwork stand-in under network "qq" and answer the
// callback before they return.
package com.tencent.tauth;

import android.os.Bundle;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

import java.util.HashMap;
import java.util.Map;

import oauth.SocialNetwork;

public class TencentOpenAPI {
	/** ret of a call made with a token that is unknown or expired, or for another user. */
	private static final int RET_TOKEN_INVALID = 1;

	public static void openid(String accessToken, Callback callback) {
		String uid = SocialNetwork.uidOf("qq", accessToken);
		if (uid == null) {
			callback.onFail(RET_TOKEN_INVALID, "access token invalid");
		} else {
			callback.onSuccess(new OpenId(uid));
		}
	}

	public static void userInfo(String accessToken, String appId, String openId, Callback callback) {
		SocialNetwork.Profile profile = SocialNetwork.profile("qq", accessToken, openId);
		if (profile == null) {
			callback.onFail(RET_TOKEN_INVALID, "no user " + openId + " for this token");
		} else {
			callback.onSuccess(new UserInfo(profile.name, profile.headUrl));
		}
	}

	public static void addShare(String accessToken, String appId, String openId, Bundle share,
			Callback callback) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String key : share.keySet()) {
			fields.put(key, String.valueOf(share.get(key)));
		}
		SocialNetwork.Share taken = null;
		if (openId != null && openId.equals(SocialNetwork.uidOf("qq", accessToken))) {
			taken = SocialNetwork.share("qq", accessToken, fields);
		}
		if (taken == null) {
			callback.onFail(RET_TOKEN_INVALID, "access token invalid");
		} else {
			callback.onSuccess(taken.id);
		}
	}
}
