/*
 * Keeps the signed-in user's session and up to four linked third-party accounts in the
 * KOKApplication preference store. handleLoginResponse writes the host session from a login reply
 * and reconciles the linked accounts with the server's list. The getters read stored keys back and
 * return null for empty values; the rr, sina and qq ones also require the matching LoginActivity
 * OAuth object to report a valid token or session. The keys "rr", "sina", "qq" and "ne" select a
 * platform in getAccount, clearPlatform and refreshToken, and any other key is ignored.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
	/**
	 * Returns -1 when the reply has no "error" object and the session was stored; otherwise it
	 * returns the error's "code", or 0 if the error has none. Throws JSONException when the
	 * response is not a JSON object or when a "binded" entry is not an object.
	 */
	public static int handleLoginResponse(Activity activity, String response, String link_rr, boolean isQuickLogin) throws JSONException {
		DebugLog.info(response);
		JSONObject json = new JSONObject(response);
		JSONObject error = json.optJSONObject("error");
		int inviteCode = -1;
		if (error != null) {
			inviteCode = error.optInt("code", 0);

		} else {
			// Fields are read with optString, so a missing field is stored as an empty string,
			// which the getters below report as null.
			KOKApplication.preference.putString("access_token", json.optString("access_token"));
			KOKApplication.preference.putString("security_key", json.optString("security_key"));
			String uid = json.optString("uid");
			KOKApplication.preference.putString("host_id", uid);
			KOKApplication.preference.putString("host_name", json.optString("name"));
			// A quick login with link_rr stores it under login_mode_old, and a quick login without
			// it removes that key. A normal login leaves the key untouched.
			if (link_rr != null && isQuickLogin) {
				KOKApplication.preference.putString("login_mode_old", link_rr);
			} else if (link_rr == null && isQuickLogin) {
				KOKApplication.preference.remove("login_mode_old");
			}
			// host_id_old still holds the previous login's uid here, because it is only
			// overwritten at the end of this method. A different uid turns message push back on.
			String uid_old = KOKApplication.preference.getString("host_id_old");
			DebugLog.info("uid: " + uid + ";uid_old:" + uid_old);
			if (!uid.equals(uid_old)) {
				KOKApplication.preference.putBoolean("key_message_push", true);
			}
			// headurl is saved only when the reply carries it as a JSON object; its string form is
			// what gets stored.
			if (json.optJSONObject("headurl") != null) {
				KOKApplication.preference.putString("host_headurl", json.optString("headurl"));
			}

			// Drop local third-party sessions that the server no longer reports as bound
			JSONArray binded = json.optJSONArray("binded");
			if (binded != null) {
				// For each platform the token kept is the last non-empty one across all entries. A
				// platform missing from every entry stays null.
				String rr = null, sina = null, qq = null, net = null;
				for (int i = 0; i < binded.length(); i++) {
					JSONObject obj = binded.getJSONObject(i);
					if (!TextUtils.isEmpty(obj.optString("rr_token")))
						rr = obj.optString("rr_token");
					if (!TextUtils.isEmpty(obj.optString("sina_token")))
						sina = obj.optString("sina_token");
					if (!TextUtils.isEmpty(obj.optString("qq_token")))
						qq = obj.optString("qq_token");
					if (!TextUtils.isEmpty(obj.optString("ne_token")))
						net = obj.optString("ne_token");
				}

				// Each platform block logs out and clears the local account in two cases: the
				// server lists no token while a usable local one exists, or both exist and differ.
				// Example: local sina "a" with server "b" is cleared, with server "a" it is kept,
				// and with no local token nothing happens.
				if (TextUtils.isEmpty(rr) && !TextUtils.isEmpty(getRrAccessToken())) {
					LoginActivity.rrOAuth.logout(null);
					clearRr();
				} else if (!TextUtils.isEmpty(rr)
						&& !TextUtils.isEmpty(getRrAccessToken())
						&& !rr.equals(getRrAccessToken())) {
					LoginActivity.rrOAuth.logout(null);
					clearRr();
				}

				// The Netease getter checks no validity, so any stored non-empty Netease token
				// takes part in this comparison.
				if (TextUtils.isEmpty(net) && !TextUtils.isEmpty(getNeteaseAccessToken())) {
					LoginActivity.netOAuth.logout((Handler) null);
					clearNetease();
				} else if (!TextUtils.isEmpty(net)
						&& !TextUtils.isEmpty(getNeteaseAccessToken())
						&& !net.equals(getNeteaseAccessToken())) {
					LoginActivity.netOAuth.logout((Handler) null);
					clearNetease();
				}

				if (TextUtils.isEmpty(sina) && !TextUtils.isEmpty(getSinaAccessToken())) {
					LoginActivity.sinaOAuth.logout(null);
					clearSina();
				} else if (!TextUtils.isEmpty(sina)
						&& !TextUtils.isEmpty(getSinaAccessToken())
						&& !sina.equals(getSinaAccessToken())) {
					LoginActivity.sinaOAuth.logout(null);
					clearSina();
				}

				if (TextUtils.isEmpty(qq) && !TextUtils.isEmpty(getQqAccessToken())) {
					LoginActivity.qqOAuth.logout(null);
					clearQq();
				} else if (!TextUtils.isEmpty(qq)
						&& !TextUtils.isEmpty(getQqAccessToken())
						&& !qq.equals(getQqAccessToken())) {
					LoginActivity.qqOAuth.logout(null);
					clearQq();
				}
			}

			// The uid is saved as host_id_old last, so the comparison above always sees the
			// previous login. The value is read back from host_id, which was set earlier in this
			// method.
			KOKApplication.preference.putString("host_id_old", KOKApplication.preference.getString("host_id"));
		}
		return inviteCode;
	}

	public static String getHostName() {
		String hostName = KOKApplication.preference.getString("host_name");
		if (TextUtils.isEmpty(hostName)) {
			return null;
		} else {
			return hostName;
		}
	}

	/**
	 * Any other key, including null, returns null. equals is called on the literal, so a null key
	 * throws nothing.
	 */
	public static SongInfo getAccount(String circularpage) {
		if ("rr".equals(circularpage)) {
			return getRrAccount();
		}
		if ("sina".equals(circularpage)) {
			return getSinaAccount();
		}
		if ("qq".equals(circularpage)) {
			return getQqAccount();
		}
		if ("ne".equals(circularpage)) {
			return getNeteaseAccount();
		}
		return null;
	}

	/**
	 * LocationHelper.requestLocation does nothing while this returns null.
	 */
	public static String getAccessToken() {
		String accessToken = KOKApplication.preference.getString("access_token");
		if (TextUtils.isEmpty(accessToken)) {
			return null;
		} else {
			return accessToken;
		}
	}

	/**
	 * Returns the stored token only while rrOAuth reports it valid. An expired token yields null
	 * here but stays in preferences until clearRr runs. The sina getter works the same way, and
	 * the qq getter uses isSessionValid instead.
	 */
	public static String getRrAccessToken() {
		if (LoginActivity.rrOAuth.isTokenValid()) {
			String accessToken = KOKApplication.preference.getString("rr_access_token");
			if (TextUtils.isEmpty(accessToken)) {
				return null;
			} else {
				return accessToken;
			}
		} else {
			DebugLog.info("rr token 失效");
			return null;
		}
	}


	public static String getSinaAccessToken() {
		if (LoginActivity.sinaOAuth.isTokenValid()) {
			String accessToken = KOKApplication.preference.getString("sina_access_token");
			if (TextUtils.isEmpty(accessToken)) {
				return null;
			} else {
				return accessToken;
			}
		} else {
			DebugLog.info("sina token 失效");
			return null;
		}
	}


	public static String getNeteaseAccessToken() {
		String accessToken = KOKApplication.preference.getString("netease_access_token");
		if (TextUtils.isEmpty(accessToken)) {
			return null;
		} else {
			return accessToken;
		}
	}

	public static String getQqAccessToken() {
		if (LoginActivity.qqOAuth.isSessionValid()) {
			String accessToken = KOKApplication.preference.getString("qq_access_token");
			if (TextUtils.isEmpty(accessToken)) {
				return null;
			} else {
				return accessToken;
			}
		} else {
			DebugLog.info("qq token 失效");
			return null;
		}
	}

	/**
	 * The uid and open id getters read stored values without any validity check. refreshToken
	 * hands them to the OAuth objects.
	 */
	public static String getRrUid() {
		String uid = KOKApplication.preference.getString("rr_uid");
		if (TextUtils.isEmpty(uid)) {
			return null;
		} else {
			return uid;
		}
	}

	public static String getSinaUid() {
		String uid = KOKApplication.preference.getString("sina_uid");
		if (TextUtils.isEmpty(uid)) {
			return null;
		} else {
			return uid;
		}
	}

	public static String getQqOpenId() {
		String openId = KOKApplication.preference.getString("qq_open_id");
		if (TextUtils.isEmpty(openId)) {
			return null;
		} else {
			return openId;
		}
	}

	public static String getNeteaseUid() {
		String uid = KOKApplication.preference.getString("netease_uid");
		if (TextUtils.isEmpty(uid)) {
			return null;
		} else {
			return uid;
		}
	}

	/**
	 * Removes the host session keys but keeps host_id_old and the linked accounts, so the next
	 * handleLoginResponse still compares against the last signed-in uid.
	 */
	public static void clearHostSession() {
		KOKApplication.preference.remove("access_token");
		KOKApplication.preference.remove("security_key");
		KOKApplication.preference.remove("host_id");
		KOKApplication.preference.remove("host_name");
	}

	/**
	 * Sends a POST to the bind URL built from the stored account for the platform, and rc is
	 * handed to the ThreadedTask. When the account is missing or invalid, getAccount gives null to
	 * getBindUrl.
	 */
	public static void sendPostRequest(RequestCallback rc, String platform) {
		HttpRequest requst = new HttpRequest();
		requst.setMethod("POST");
		requst.setUrl(ApiRequests.getBindUrl(getAccount(platform), platform));
		ThreadedTask threadedTask = new ThreadedTask(requst, rc);
		threadedTask.performRequest();
	}

	/**
	 * Packs stored rr fields into a SongInfo with reused fields: id is the platform number 2, url
	 * the access token, lyricUrl the expiry, duration the gender, album the head URL, artist the
	 * name and name the uid. Returns null when the token is invalid or empty.
	 */
	public static SongInfo getRrAccount() {
		if (LoginActivity.rrOAuth.isTokenValid()) {
			if (!TextUtils.isEmpty(KOKApplication.preference.getString("rr_access_token"))) {
				SongInfo rr = new SongInfo();
				rr.id = 2;
				rr.url = KOKApplication.preference.getString("rr_access_token");
				rr.lyricUrl = KOKApplication.preference.getString("rr_expires_in");
				rr.duration = KOKApplication.preference.getInt("rr_gender");
				rr.album = KOKApplication.preference.getString("rr_head_url");
				rr.artist = KOKApplication.preference.getString("rr_name");
				rr.name = KOKApplication.preference.getString("rr_uid");
				return rr;
			}
		} else {
			DebugLog.info("rr token 失效");
		}
		return null;
	}

	/**
	 * Same layout with id 4, but it only requires a non-empty token and checks no validity.
	 */
	public static SongInfo getNeteaseAccount() {
		if (!TextUtils.isEmpty(KOKApplication.preference.getString("netease_access_token"))) {
			SongInfo net = new SongInfo();
			net.id = 4;
			net.url = KOKApplication.preference.getString("netease_access_token");
			net.lyricUrl = KOKApplication.preference.getString("netease_expires_in");
			net.duration = KOKApplication.preference.getInt("netease_gender");
			net.album = KOKApplication.preference.getString("netease_head_url");
			net.artist = KOKApplication.preference.getString("netease_name");
			net.name = KOKApplication.preference.getString("netease_uid");
			return net;
		} else {
			return null;
		}
	}

	/**
	 * Same layout with id 3.
	 */
	public static SongInfo getSinaAccount() {
		if (LoginActivity.sinaOAuth.isTokenValid()) {
			if (!TextUtils.isEmpty(KOKApplication.preference.getString("sina_access_token"))) {
				SongInfo sina = new SongInfo();
				sina.id = 3;
				sina.url = KOKApplication.preference.getString("sina_access_token");
				sina.lyricUrl = KOKApplication.preference.getString("sina_expires_in");
				sina.duration = KOKApplication.preference.getInt("sina_gender");
				sina.album = KOKApplication.preference.getString("sina_head_url");
				sina.artist = KOKApplication.preference.getString("sina_name");
				sina.name = KOKApplication.preference.getString("sina_uid");

				return sina;
			}
		} else {
			DebugLog.info("sina token 失效");
		}
		return null;
	}

	/**
	 * Same layout with id 1; name holds the QQ open id, and validity comes from isSessionValid.
	 */
	public static SongInfo getQqAccount() {
		if (LoginActivity.qqOAuth.isSessionValid()) {
			if (!TextUtils.isEmpty(KOKApplication.preference.getString("qq_access_token"))) {
				SongInfo qq = new SongInfo();
				qq.id = 1;
				qq.url = KOKApplication.preference.getString("qq_access_token");
				qq.lyricUrl = KOKApplication.preference.getString("qq_expires_in");
				qq.duration = KOKApplication.preference.getInt("qq_gender");
				qq.album = KOKApplication.preference.getString("qq_head_url");
				qq.artist = KOKApplication.preference.getString("qq_name");
				qq.name = KOKApplication.preference.getString("qq_open_id");
				return qq;
			}
		} else {
			DebugLog.info("qq token 失效");
		}
		return null;
	}

	/**
	 * An unknown platform key does nothing.
	 */
	public static void clearPlatform(String platform) {
		if ("rr".equals(platform)) {
			clearRr();
			return;
		}
		if ("sina".equals(platform)) {
			clearSina();
			return;
		}
		if ("qq".equals(platform)) {
			clearQq();
			return;
		}
		if ("ne".equals(platform)) {
			clearNetease();
		}
	}

	/**
	 * Passes the platform's stored uid, or the QQ open id, along with the handler unchanged. An
	 * unknown key does nothing.
	 */
	public static void refreshToken(String platform, Handler mHandler) {
		if ("rr".equals(platform)) {
			LoginActivity.rrOAuth.refreshToken(getRrUid(), mHandler);
			return;
		}
		if ("sina".equals(platform)) {
			LoginActivity.sinaOAuth.refreshToken(getSinaUid(), mHandler);
			return;
		}
		if ("qq".equals(platform)) {
			LoginActivity.qqOAuth.refreshToken(getQqOpenId(), mHandler);
			return;
		}
		if ("ne".equals(platform)) {
			LoginActivity.netOAuth.refreshToken(getNeteaseUid(), mHandler);
			return;
		}
	}

	/**
	 * The sina and qq clears also remove a deadline key, which the rr and Netease clears do not
	 * touch.
	 */
	public static void clearSina() {
		KOKApplication.preference.remove("sina_access_token");
		KOKApplication.preference.remove("sina_expires_in");
		KOKApplication.preference.remove("sina_name");
		KOKApplication.preference.remove("sina_uid");
		KOKApplication.preference.remove("sina_head_url");
		KOKApplication.preference.remove("sina_gender");
		KOKApplication.preference.remove("sina_deadline");
	}

	public static void clearNetease() {
		KOKApplication.preference.remove("netease_access_token");
		KOKApplication.preference.remove("netease_expires_in");
		KOKApplication.preference.remove("netease_name");
		KOKApplication.preference.remove("netease_uid");
		KOKApplication.preference.remove("netease_head_url");
		KOKApplication.preference.remove("netease_gender");
	}

	public static void clearRr() {
		KOKApplication.preference.remove("rr_access_token");
		KOKApplication.preference.remove("rr_expires_in");
		KOKApplication.preference.remove("rr_name");
		KOKApplication.preference.remove("rr_uid");
		KOKApplication.preference.remove("rr_head_url");
		KOKApplication.preference.remove("rr_gender");
	}

	public static void clearQq() {
		KOKApplication.preference.remove("qq_access_token");
		KOKApplication.preference.remove("qq_expires_in");
		KOKApplication.preference.remove("qq_name");
		KOKApplication.preference.remove("qq_open_id");
		KOKApplication.preference.remove("qq_head_url");
		KOKApplication.preference.remove("qq_gender");
		KOKApplication.preference.remove("qq_deadline");

	}
}
