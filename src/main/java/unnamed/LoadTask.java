/*
 * Runs on the loader's pool thread. It loads the entry from the file cache, downloading it when
 * absent. It then sends the LoadHandler what 0 with the entry, or what 1 with null, along with the
 * display args.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.garreno.ntc.widget.RecyclableImageView;

class LoadTask implements Runnable {
	final ImageLoader loader;
	private final String url;
	private final RecyclableImageView view;
	private final Bundle args;
	private final LoadHandler handler;
	
	LoadTask(ImageLoader loader, Bundle args, String url,
			RecyclableImageView view, LoadHandler handler) {
		this.loader = loader;
		this.args = args;
		this.url = url;
		this.view = view;
		this.handler = handler;
	}

	@Override
	public void run() {
		BitmapEntry cacheEntry = null;
		Bundle args = this.args;
		if (cacheEntry == null || cacheEntry.getBitmap() == null) {
			cacheEntry = loader.getFromDisk(url, args, view.getCacheKey());
		}
	
		Message msg = handler.obtainMessage();
		if (cacheEntry != null && cacheEntry.getBitmap() != null) {
			msg.what = 0;
			// Set before sendMessage so the handler reads it when the message arrives.
			handler.cacheEntry = cacheEntry;
		} else {
			msg.what = 1;
			handler.cacheEntry = null;
		}
		msg.setData(args);
		handler.sendMessage(msg);
	}
}
