/*
 * Supplies song rows built as SongListItemView, plus a placeholder row with an empty-list message
 * when there are no songs. getItemViewType keeps the two kinds apart, so a recycled placeholder is
 * never handed a song or the other way round. getCount reports one row for an empty list, so the
 * placeholder appears. In search mode with no filter text, it reports no rows at all.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garreno.ntc.parser.SongData;
import com.garreno.ntc.widget.SongListItemView;
import com.garreno.ntc.kok.R;

import java.util.List;

public class VODAdapter extends BaseAdapter {
	public static final int FROM_TYPE_SINGER = 0;
	public static final int FROM_TYPE_SEARCH = 1;
	Context context;
	private String mFilter;
	private List songList;
	private static final String TAG = VODAdapter.class.getSimpleName();
	private ListView mListView;
	private int mFromType = FROM_TYPE_SINGER;

	public VODAdapter(Context context, int fromType, List list, ListView listView) {
		this.songList = list;
		this.context = context;
		// Clears the static downloading-song id shared by all SongListItemView rows each time a
		// new adapter is built.
		SongListItemView.downloadingSongId = null;
		mListView = listView;
		mFromType = fromType;
	}

	@Override
	public int getCount() {
		// With an empty or null list, the count is 1 for FROM_TYPE_SINGER, 0 for a search with an
		// empty filter, and 1 for a search with filter "abc".
		int size = 1;
		if ((songList != null) && (songList.size() > 0)) {
			size = songList.size();
		} else if ((mFromType == FROM_TYPE_SEARCH) && (TextUtils.isEmpty(mFilter))) {
			size = 0; // empty
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return ((songList == null) || (position >= songList.size())) ? null : songList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The placeholder row at position 0 of an empty list has a null item, so it gets type 0.
		return (getItem(position) == null) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			if (convertView == null) {
				// The message is set only on inflation, which is enough because type-0 rows are
				// recycled only as type-0 rows.
				convertView = View.inflate(context, R.layout.list_empty_item, null);
				((TextView) convertView.findViewById(R.id.msg)).setText(R.string.song_list_empty);
			}
		} else {
			SongData item = (SongData) getItem(position);
			if (item != null) {
				if (convertView == null) {
					// The ListView is attached only when the row view is first created.
					convertView = new SongListItemView(context, position, this);
					((SongListItemView) convertView).setListView(mListView);
				}
				((SongListItemView) convertView).setData(item, 7);
			}
			if (item == null) {
				return convertView;
			}
			if (convertView == null) {
				convertView = new SongListItemView(context, position, this);
			}
			((SongListItemView) convertView).setData(item, 7);
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, 0 and 1.
		return 2;
	}

	public void setData(List list) {
		songList = list;
	}

	/**
	 * The filter is read only by getCount, to decide whether an empty search shows the
	 * placeholder.
	 */
	public void setFilter(String filter) {
		mFilter = filter;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}
}
