/*
 * Lists SongData entries in SongListItemView rows, showing one text row instead when the list is
 * null or empty. In delete mode each row's delete button resets the song's stored state to 0,
 * drops its download state, deletes its files and removes it from the list. mType is passed to
 * every item view and also chooses the footer text. The constructor clears the static
 * SongListItemView.downloadingSongId, which every instance shares.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.SongData;
import com.garreno.ntc.widget.SongListItemView;

import java.util.Iterator;
import java.util.List;

import unnamed.CommonUtils;

public class SongListAdapter extends BaseAdapter {

	List songList;
	Context context;
	/**
	 * List type passed to each item view; 3 also selects the full-list footer text.
	 */
	int mType;

	private boolean mIsDeleteMode;
	
	ListView mListView;
	
	public SongListAdapter(Context context, List songList, int type, ListView listView) {
		this.songList = songList;
		this.context = context;
		this.mType = type;
		
		// A static shared with SongListItemView, cleared whenever an adapter is built.
		SongListItemView.downloadingSongId = "";
		mListView = listView;
	}
	
	/**
	 * Removes only the first entry whose songId equals the argument and returns; songId must be
	 * non-null because equals is called on it.
	 */
	public void filterDeleted(String songId){
		Iterator iter = songList.iterator();
		while(iter.hasNext()){
			SongData data = (SongData) iter.next();
			if(songId.equals(data.songId)){
				iter.remove();
				return;
			}
		}
	}
	
	/**
	 * With 0 songs this returns 1 (the text row); with 5 songs it returns 5 and no footer is
	 * added.
	 */
	@Override
	public int getCount() {
		// an empty list still shows one trailing row
		return songList != null && songList.size() > 0 ? songList.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		return songList != null && position >= 0 && position < songList.size() ?  songList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SongData data = (SongData) getItem(position);
		
		if (data != null) {
			// The instanceof check stops a song_last_item view from being reused as a song row.
			if (!(convertView instanceof SongListItemView)) {
				convertView = new SongListItemView(context, position, this);
				((SongListItemView) convertView).setListView(mListView);
			} 

			Button downloadBtn = (Button) convertView.findViewById(R.id.btn_download);
			
			ImageView deleteButton = (ImageView) convertView.findViewById(R.id.delete_btn);
			// Reset on every bind with the final position; the size check skips positions that
			// earlier deletions pushed past the end.
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(position < songList.size()){ 
						// The list removal comes last because the database, download-state and
						// file steps all read the entry at position first.
						KOKApplication.sqlDataBase.updateSongState( ((SongData)songList.get(position)).songId, 0);
						SongListItemView.downloadStates.remove( ((SongData)songList.get(position)).songId);
						CommonUtils.deleteSongFiles((SongData)songList.get(position));
						filterDeleted(((SongData) songList.get(position)).songId);
						songList.isEmpty();
						CommonUtils.restoreListPosition(mListView);
					}
				}
			});

			// Delete mode shows the delete button, hides the download button and clears the shared
			// downloading id.
			if (mIsDeleteMode) {
				deleteButton.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.GONE);
				SongListItemView.downloadingSongId = "";
			} else {
				deleteButton.setVisibility(View.GONE);
				downloadBtn.setVisibility(View.VISIBLE);
			}

			((SongListItemView) convertView).setData(data,mType);
		} 
		else {
			// A recycled SongListItemView cannot host the text row, so it is replaced by a fresh
			// song_last_item view.
			if (convertView == null || convertView instanceof SongListItemView) {
				convertView = View.inflate(context, R.layout.song_last_item, null);
			}
			TextView lastTextView = (TextView) convertView.findViewById(R.id.last_item_text);
			// type 3 is the full song list
			if(mType == 3){
				lastTextView.setText(context.getString(R.string.last_song_of_all_item_text));
			}
			else{
				lastTextView.setText(context.getString(R.string.last_item_text));
			}
		}
		return convertView;
	}

	/**
	 * Replaces the list reference without copying or refreshing.
	 */
	public void setData(List songList) {
		this.songList = songList;
	}

	/**
	 * Only flips the flag; rows change on their next getView.
	 */
	public void setDeleteMode(boolean isDeleteMode) {
		mIsDeleteMode = isDeleteMode;
	} 
}
