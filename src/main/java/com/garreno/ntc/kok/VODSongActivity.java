/*
 * Shows the songs that the shared database reports as pending, and lets the user remove one with a
 * long press. onResume calls fetchData, which reloads songList and passes it to updateUI. updateUI
 * either feeds the adapter or, when the list is empty, shows a placeholder view. Confirming a
 * delete resets the song in the database, its download state and its files, then drops it from the
 * in-memory list before redrawing.
 */
package com.garreno.ntc.kok;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garreno.ntc.kok.adapter.SongListAdapter;
import com.garreno.ntc.parser.SongData;
import com.garreno.ntc.widget.SongListItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

import unnamed.CommonUtils;
import unnamed.DialogUtil;

public class VODSongActivity extends ListActivity{
	/**
	 * Placeholder view, visible only while songList is null or empty; its two links are handled by
	 * onClickListener.
	 */
	private View alert=null;
	private SongListAdapter songAdapter;
	AlertDialog finishDialog = null;
	ListView lv=null;
	/**
	 * Replaced by a fresh query on every resume, and edited in place by filterDeleted.
	 */
	List songList;
	
	/**
	 * The dialog is built on the parent activity's context, not this activity's, and is kept in
	 * finishDialog so both buttons can dismiss it.
	 */
	final void deleteConfirm(final int position){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        builder.setTitle(R.string.song_delete);
        builder.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// The position may no longer fit if the list shrank while the dialog was open; in
            	// that case nothing is deleted.
            	if(position<songList.size()){
                    // Every step reads songList.get(position), so the entry must stay in the list
                    // until filterDeleted removes it.
                    KOKApplication.sqlDataBase.updateSongState(((SongData)songList.get(position)).songId, 0);
                    SongListItemView.downloadStates.remove(((SongData)songList.get(position)).songId);
                    CommonUtils.deleteSongFiles((SongData)songList.get(position));
                    filterDeleted(((SongData)songList.get(position)).songId);
                    // updateUI skips setData when the list is now empty, so the adapter is handed
                    // the shortened list here first.
                    songAdapter.setData(songList);
                    updateUI();
                    CommonUtils.restoreListPosition(lv);
                    finishDialog.dismiss();
                    // Cleared so the next long press builds a new dialog.
                    finishDialog = null;
            	}
            }
        });
        builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishDialog.dismiss();
                finishDialog = null;
            }
        });
        finishDialog = builder.create();
        if (!finishDialog.isShowing()) {
            finishDialog.show();
        }
	}
	private void fetchData(){
		songList=KOKApplication.sqlDataBase.querySongsPending();
		updateUI();
	}
	 private void initWidget() {
		 lv =getListView();
		  alert=DialogUtil.createAlertView(this, R.drawable.pic_flag_nocallcsong, null, getString(R.string.vod_nocallcsong));
		  alert.findViewById(R.id.tv_alert_title).setVisibility(View.GONE);
		  TextView title=(TextView)alert.findViewById(R.id.tv_alert_select);
		  title.setText(getString(R.string.vod_alert_go_pick_song));
		  alert.findViewById(R.id.tv_alert_close).setOnClickListener(onClickListener);
		  title.setOnClickListener(onClickListener);
		  // The adapter starts with no data; updateUI supplies the list once fetchData runs.
		  songAdapter = new SongListAdapter(this,null,3,getListView());
		  setListAdapter(songAdapter);
		  lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

				@Override
				public boolean onItemLongClick(AdapterView parent, View view,
						int position, long id) {
					// Returning true consumes the long press, so it is not also handled as a
					// normal item click.
					deleteConfirm(position);
					return true;
				}
	        	
	        });
	    }
	 private void updateUI(){
			if(songList != null && !songList.isEmpty()) {
	            alert.setVisibility(View.INVISIBLE);
	            songAdapter.setData(songList);
	            CommonUtils.restoreListPosition(getListView());
	        } else {
	            alert.setVisibility(View.VISIBLE);
	        }
	    }
	 /**
	  * Removes only the first entry whose songId matches and then stops, so later duplicates stay;
	  * id must be non-null because equals is called on it.
	  */
	 public void filterDeleted(String id){
	    	for(Iterator iter = songList.iterator(); iter.hasNext(); ) {
	            final SongData d = (SongData)iter.next();
	            if(id.equals(d.songId)) {
	                iter.remove();
	                break;
	            }
	        }
	    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vodsong);
		initWidget();
		
		
	}
	private View.OnClickListener onClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View arg0)
		{
			switch (arg0.getId())
			{
			case R.id.tv_alert_select:
				// The "go pick a song" link closes this screen.
				finish();
				break;
			case R.id.tv_alert_close:
				// Hides the placeholder only until the next updateUI call shows it again.
				alert.setVisibility(View.INVISIBLE);
				break;
			}
			
		}
		
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter attentFilter = new IntentFilter();
		attentFilter.addAction("VODEDIT");
		MobclickAgent.onResume(this);
		fetchData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Resets the static downloadingSongId shared with SongListItemView when the screen is no
		// longer visible.
		SongListItemView.downloadingSongId = "";
	}
}
