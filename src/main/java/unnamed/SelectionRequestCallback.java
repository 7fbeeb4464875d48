/*
 * Handles the share-list request of a SingleSelectionDialog. A response is parsed, merged through
 * the page loader, filtered to checked records and cached under the dialog's tag. On stop, the
 * cached body fills in when no list exists yet, and the list update is posted to the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.garreno.ntc.kok.KOKApplication;

import java.util.List;

class SelectionRequestCallback extends RequestCallback
{
	SelectionRequestCallback(SingleSelectionDialog dialog, Context context)
	{
		super(context);
		this.dialog = dialog;
	}

	@Override
	public void onFailed(HttpRequest httpRequest, Exception exception)
	{
		Log.e(dialog.tag, exception.toString());
		super.onFailed(httpRequest, exception);
	}

	@Override
	public void onResponse(HttpRequest httpRequest)
	{
		// 获取返回的歌曲
		List objects = (List) dialog.jsonParser.parser(httpRequest.getBody());
		dialog.pageLoader.updateItems(objects);
		dialog.songs = (List) dialog.pageLoader.getItems();
		SingleSelectionDialog.keepCheckedRecords(dialog.songs);
		
		if (dialog.songs != null)
		{
			KOKApplication.pageStorage.save(dialog.tag, httpRequest.getBody());
		}
	}

	/**
	 * The context must be an Activity, since it is cast to one in order to post the update.
	 */
	public void onStop(HttpRequest httpRequest)
	{
		if (dialog.songs == null)
		{
			dialog.songs = (List) dialog.jsonParser.parser(KOKApplication.pageStorage.load(dialog.tag));
			SingleSelectionDialog.keepCheckedRecords(dialog.songs);
		}
		((Activity) context).runOnUiThread(new ListUpdateRunnable(this));
	}

	final SingleSelectionDialog dialog;
}
