package com.garreno.ntc.kok.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.parser.SingerData;

import java.util.List;

import unnamed.ApiRequests;
import unnamed.DebugLog;
import unnamed.HttpRequest;
import unnamed.HttpTask;
import unnamed.RequestCallback;

/**
 * Brings tb_origsinger up to date: asks api/singer/get for the singers changed after the largest
 * update_id already stored, page by page, and saves each one. VODActivity starts it on every
 * create; runs queue one after another.
 */
public class UpdateSingerDBService extends IntentService {

	private static final String TAG = UpdateSingerDBService.class.getSimpleName();

	private static final int EACH_FETCH_COUNT = 50;

	List mSingerList;

	public UpdateSingerDBService() {
		super("UpdateSingerDBService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String updateId = String.valueOf(KOKApplication.sqlDataBase.getLatestSingerUpdateId());
		int offset = 0;
		int saved = 0;
		while (true) {
			mSingerList = null;
			HttpRequest request = new HttpRequest();
			ApiRequests.loadSingerSongs(request, updateId, offset, EACH_FETCH_COUNT);
			new HttpTask(request, new RequestCallback(this) {
				@Override
				public void onResponse(HttpRequest request) {
					mSingerList = SingerData.parseList(request.getBody());
				}
			}).start();
			if (mSingerList == null) {
				break;
			}
			for (int i = 0; i < mSingerList.size(); i++) {
				SingerData singer = (SingerData) mSingerList.get(i);
				// saveSinger needs the id and a first letter; an entry without them is skipped.
				if (!TextUtils.isEmpty(singer.id) && !TextUtils.isEmpty(singer.firstLetter)
						&& KOKApplication.sqlDataBase.saveSinger(singer)) {
					saved++;
				}
			}
			// A short page is the last one.
			if (mSingerList.size() < EACH_FETCH_COUNT) {
				break;
			}
			offset += mSingerList.size();
		}
		DebugLog.info(TAG + " singers saved: " + saved);
	}
}
