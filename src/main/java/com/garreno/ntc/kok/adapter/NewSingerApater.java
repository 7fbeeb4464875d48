/*
 * Binds a cursor of singers to list rows, showing a name, an index letter and an avatar. A row
 * shows its letter only when it differs from the previous row's, which gives one header per letter
 * group. The avatar URL is looked up in KOKApplication.singerHeadUrl. On a miss, an HTTP request
 * is sent with the image view as its tag, and the shared callback caches the URL and posts the
 * image through the main handler. The image view's R.id.icon_image tag holds the bound singer id,
 * so a reply for a view since rebound to another singer is dropped.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.SingerData;
import com.garreno.ntc.widget.RecyclableImageView;

import java.util.List;

import unnamed.ApiRequests;
import unnamed.DebugLog;
import unnamed.CommonUtils;
import unnamed.HttpRequest;
import unnamed.RequestCallback;
import unnamed.ThreadedTask;

public class NewSingerApater extends CursorAdapter {
	private TextView firstCharacterView;
	// 获取歌手头像
	RequestCallback mIconHttpCallback;

	private Context context;

	// 主线程Handler
	Handler mMainHandler;

	// 设置图片的样式
	Bundle mAvatarBundle;

	public NewSingerApater(Context context, Cursor c) {
		super(context, c);
		this.context = context;
		initHandler();
	}

	/**
	 * Each member is created only if it is still null; the no-argument Handler is tied to the
	 * looper of the thread that built the adapter.
	 */
	private void initHandler() {
		if (mMainHandler == null) {
			mMainHandler = new Handler();
		}

		if (mAvatarBundle == null) {
			mAvatarBundle = new Bundle();
			mAvatarBundle.putInt("_kok_exp_width_", KOKApplication.ScreenDensity * 54 / 160);
			mAvatarBundle.putBoolean("_round_bitmap_", true);
		}

		if (mIconHttpCallback == null) {
			mIconHttpCallback = new RequestCallback(context) {
				@Override
				public void onResponse(HttpRequest request) {
					DebugLog.debug("url: " + request.getUrl() + ", response: "
							+ request.getBody());
					// Only the first singer in the reply is used; a reply with no entries, or
					// whose first entry has no picUrl, changes nothing.
					List<SingerData> list = SingerData.parseList(request
							.getBody());

					if (list != null && list.size() > 0) {
						if (list.get(0).picUrl == null) {
							return;
						}

						final String id = list.get(0).id;
						final String url = CommonUtils.toSizedImageUrl(
								list.get(0).picUrl.url, 3);
						// Cached before the view check, so a later bind of the same singer skips
						// the request even if this view was rebound.
						KOKApplication.singerHeadUrl.put(id, url);
						final RecyclableImageView imageView = (RecyclableImageView) request.getTag();
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (id != null && id.equals(imageView.getTag(R.id.icon_image))) {
									imageView.setImageInfo(url, mAvatarBundle);
								}
							}
						});

					}

				}
			};
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Column 1 is the singer id, column 2 the name, and column 4 the letter used for grouping.
		final int id = cursor.getInt(1);

		// 设置首字母视图
		firstCharacterView = (TextView) view.findViewById(R.id.first_character);

		String currentStr = cursor.getString(4).toUpperCase();
		String previewStr;
		// Peeks at the previous row; on the first row moveToPrevious fails and the letter is
		// always shown.
		if (cursor.moveToPrevious()) {
			previewStr = cursor.getString(4).toUpperCase();
			// 对比字母，如果不同显示首字母
			if (!currentStr.equals(previewStr)) {
				firstCharacterView.setVisibility(View.VISIBLE);
				firstCharacterView.setText(currentStr);
			} else {
				firstCharacterView.setVisibility(View.GONE);
			}
		} else {
			firstCharacterView.setVisibility(View.VISIBLE);
			firstCharacterView.setText(currentStr);
		}
		// Returns to the bound row, including from before-first after a failed moveToPrevious, so
		// the name below is read from the right row.
		cursor.moveToNext();

		// 设置歌手名
		TextView nameView = (TextView) view.findViewById(R.id.singer_name);
		nameView.setText(cursor.getString(2));

		// 设置歌手头像
		final RecyclableImageView imageView = (RecyclableImageView) view.findViewById(R.id.icon_image);
		imageView.setDefaultBitmap(KOKApplication.imageStorage.defaultAvatar);
		imageView.setTag(R.id.icon_image, String.valueOf(id));
		// The cache is checked only when the runnable runs, after the 1000 passed to runDelayed,
		// so a URL cached in the meantime is reused without a new request.
		imageView.runDelayed(new Runnable() {
			
			@Override
			public void run() {
				String url = KOKApplication.singerHeadUrl.get(String
						.valueOf(id));
				if (TextUtils.isEmpty(url)) {
					HttpRequest request = new HttpRequest();
					request.setUrl(ApiRequests.getSingerImageUrl(String.valueOf(id)));
					request.setTag(imageView);
					new ThreadedTask(request, mIconHttpCallback)
					.performRequest();
				} else {
					imageView.setImageInfo(url, mAvatarBundle);
				}
			}
		}, 1000);
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return View.inflate(context, R.layout.singer_list_item, null);
	}

}
