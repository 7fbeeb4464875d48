package com.garreno.ntc.kok;

import android.os.AsyncTask;

import com.garreno.ntc.kok.adapter.NewSingerApater;

/**
 * Queries one singer category off the UI thread and rebuilds the letter index. The adapter is
 * attached only in onPostExecute.
 */
class GetSingerTask extends AsyncTask<String, Void, String> {

	final SingerActivity activity;
	GetSingerTask(SingerActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	@Override
	protected String doInBackground(String... params) {
		activity.cursor = KOKApplication.sqlDataBase.querySingers(params[0]);
		
		// Clear all 27 slots so letters absent from this category stay -1 and are ignored.
		for(int n=0;n<27;n++){
			activity.position[n] = -1;
		}
		
		if (activity.cursor != null) {
			String pre = null;
			while (activity.cursor.moveToNext()) {
				String cur = activity.cursor.getString(4);
				// Rows come grouped by column 4, so a position is recorded only when the key
				// changes. Initials outside a–z go to slot 26.
				if (!cur.equals(pre)) {
					if ((cur.toLowerCase()).charAt(0) - 'a' < 27
							&& (cur.toLowerCase()).charAt(0) - 'a' >= 0) {
						activity.position[(cur.toLowerCase()).charAt(0) - 'a'] = activity.cursor.getPosition();
					} else {
						// 特殊字符
						activity.position[26] = activity.cursor.getPosition();
					}
					pre = cur;
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		activity.newApapter = new NewSingerApater(activity, activity.cursor);
		activity.setListAdapter(activity.newApapter);
		super.onPostExecute(result);
	}
}
