// Stand-in for com.tencent.tauth.TAuthView of the Tencent open API SDK (not served by any
// registry): the sign-in screen. It signs the made-up qq account in through the oauth.SocialNetwork
// stand-in, hands the result to the app as the SDK does (broadcast "com.tencent.auth.BROWSER" with
// access_token and expires_in, or error and error_description) and closes.
// Register it in the manifest: <activity android:name="com.tencent.tauth.TAuthView"/>.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import oauth.SocialNetwork;

public class TAuthView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent("com.tencent.auth.BROWSER");
		result.setPackage(getPackageName());
		if (TextUtils.isEmpty(getIntent().getStringExtra("client_id"))) {
			result.putExtra("error", "invalid_request");
			result.putExtra("error_description", "client_id missing");
		} else {
			SocialNetwork.Grant grant = SocialNetwork.authorize("qq");
			result.putExtra("access_token", grant.accessToken);
			result.putExtra("expires_in", String.valueOf(grant.expiresIn));
		}
		sendBroadcast(result);
		finish();
	}
}
