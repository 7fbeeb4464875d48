/*
 * Base activity that keeps the shared RRSystem pointing at the activity currently in front,
 * re-registering itself on create, start, restart and resume. It also offers helpers for passing
 * one-shot values between screens and for showing toasts on that activity.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class RRBaseActivity extends Activity {
	public static RRSystem system;
	
	public final Activity getAt() {
		return RRSystem.getInstance().getAt();
	}
	
	public final Object getPassedValue(String key) {
		// The value is removed from the cache on read, so a second call with the same key returns
		// null.
		return RRSystem.getInstance().getObject(key);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RRSystem.getInstance().setSystem(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		RRSystem.getInstance().setSystem(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		RRSystem.getInstance().setSystem(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		RRSystem.getInstance().setSystem(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	public final void passValue(String key, Object obj) {
		RRSystem.getInstance().putObject(key, obj);
	}
	
	public final void toast(final String msg) {
		// Posted to the UI thread so toast() can be called from worker threads such as HTTP
		// callbacks.
		getAt().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getAt(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
