/*
 * Shows one song row with a title, a singer line, an action button and two icons, all drawn from a
 * per-song state number from 0 to 3. Two static maps, shared by every row and keyed by song id,
 * hold each song's state and download progress. setData binds a song and seeds its state from the
 * local database, then updateButtonState redraws the row from the shared map. While the row is
 * attached to a window it registers a DownloadReceiver for download-state and progress broadcasts,
 * and it unregisters on detach. Static accessors that take a row as an argument expose its private
 * fields and methods.
 */
package com.garreno.ntc.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.service.DownLoadSongService;
import com.garreno.ntc.parser.SongData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.ApiRequests;
import unnamed.DownloadReceiver;
import unnamed.HttpRequest;
import unnamed.MvPlayClickListener;
import unnamed.MvRecordClickListener;
import unnamed.SongItemClickListener;
import unnamed.SongPlayClickListener;
import unnamed.SongRecordClickListener;
import unnamed.ThreadedTask;

@SuppressWarnings("rawtypes")
public class SongListItemView extends RelativeLayout{
	private TextView titleView;
	private TextView subtitleView;
	private Button actionButton;
	private ImageView leftImageView;
	private ImageView rightImageView;
	private ListView listView;
	private Context context;
	private SongData songData;
	private int songType;
	private int position;
	private BaseAdapter adapter;
	protected BroadcastReceiver receiver;
	
	private Toast toast=null;
	private static boolean isEnabled=true;
	public static String downloadingSongId;
	private static String currentSongId="-1";
	
	/**
	 * Holds song id to Integer percent for every row; a missing entry counts as 0.
	 */
	public static Map downloadProgress = new HashMap();
	/**
	 * Holds song id to state 0–3; updateButtonState reads it, and a missing key counts as 0.
	 */
	public static Map downloadStates = new HashMap();
	
	public static String getCurrentSongId() {
		return currentSongId;
	}

	public static void setCurrentSongId(String currentSongId) {
		SongListItemView.currentSongId = currentSongId;
	}
	
	public static boolean isDownloadReady() {
		return isEnabled;
	}
	public static void setDownloadReady(boolean isEnabled) {
		SongListItemView.isEnabled = isEnabled;
	}
	
	/*
	 * 上报请求
	 */
	private void showMessage(String songId) {
		// Builds a click report for the song id and runs it through ThreadedTask; nothing here
		// uses the result.
		HttpRequest request = new HttpRequest();
		ApiRequests.reportSongClick(request, songId);
		new ThreadedTask(request, null).performRequest();
	}
	
	/*
	 * 找到另一首状态为3的歌曲，将其改为2
	 */
	private boolean pauseOthers(String downloadingSongId) {
		// Returns at the first match, so only one other song in state 3 drops to 2. HashMap order
		// is unspecified, so when several match, which one changes is arbitrary. Example: {a:3,
		// b:3} with id a sets b to 2 and returns true. The put replaces an existing key and the
		// loop ends right after it, so the iteration isn't disturbed.
		if(downloadStates!=null){
			Iterator iter = downloadStates.keySet().iterator();
			while (iter.hasNext()) {
			    String key = (String) iter.next();
			    int state = (Integer)downloadStates.get(key);
			    if(!key.equals(downloadingSongId)&&state==3){
			    	String songId = key;
			    	downloadStates.put(songId,2);
			    	return true;
			    }
			}
			return false;
		}else{
			return false;
		}
	}
	
	public SongListItemView (Context context,int position,BaseAdapter adapter){
		super(context);
		this.adapter = adapter;
		this.context=context;
		this.position=position;
		// The inflated layout becomes this view's child, so the findViewById calls in initViews
		// search inside it.
		View view=LayoutInflater.from(this.context).inflate(R.layout.songlist_item, null);
		addView(view);
		
		initViews();
	}
	
	/**
	 * This constructor leaves adapter and position unset; setAdapter can supply the adapter later.
	 */
	public SongListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		View view=LayoutInflater.from(this.context).inflate(R.layout.songlist_item, null);
		addView(view);

		initViews();
	}
	private void initViews(){
		titleView = (TextView) findViewById(R.id.song_title);
		subtitleView =(TextView) findViewById(R.id.singer);
		actionButton = (Button)findViewById(R.id.btn_download);
		leftImageView = (ImageView)findViewById(R.id.song_record);
		rightImageView = (ImageView)findViewById(R.id.mv_record);
		
		actionButton.setOnClickListener(new SongItemClickListener(this));
		// setData replaces both icon listeners with play listeners once a song is bound.
		leftImageView.setOnClickListener(new SongRecordClickListener(this));
		rightImageView.setOnClickListener(new MvRecordClickListener(this));
	}
	
	public void setData(SongData songData,int songType) {
		// A null song keeps the previous binding and display unchanged.
		if (songData==null) {
			return;
		}
		this.songType = songType;
		this.songData = songData;
		titleView.setText(this.songData.songName);
		subtitleView.setText(this.songData.singer);
		SongData data = KOKApplication.sqlDataBase.querySong(this.songData.songId);
		// A database status of 2 takes priority over the shared map. The song whose id equals
		// downloadingSongId is stored as 3, any other as 2, and the value is written back so that
		// other rows see it.
		if(data!=null&&data.status==2){
			this.songData.status = 2;
			if(this.songData.songId.equals(downloadingSongId)) {
				this.songData.status = 3;
			}
			downloadStates.put(this.songData.songId, this.songData.status);
		}else{
			//从状态表中读取，没有记录则为0
			Integer status = (Integer) downloadStates.get(this.songData.songId);
			if(status==null){
				this.songData.status = 0;
			}else{
				this.songData.status = status;
			}
		}
		// updateButtonState re-reads downloadStates, so it shows the status that was just decided.
		this.updateButtonState();
		leftImageView.setOnClickListener(new SongPlayClickListener(this,songData));
		rightImageView.setOnClickListener(new MvPlayClickListener(this,songData));
	}
	
	public static BaseAdapter getAdapter(SongListItemView view){
		return view.adapter;
	}
	
	public static void refreshButtonState(SongListItemView songListItemView) {
		songListItemView.updateButtonState();
	}
	
	/**
	 * 按状态表中的状态更新按钮和图标
	 */
	private void updateButtonState(){
	
		// Relies on songData having been set by setData.
		Integer status = (Integer) downloadStates.get(this.songData.songId);
		if(status==null){
			this.songData.status = 0;
		}else{
			this.songData.status = status;
		}
		switch (this.songData.status) {
		case 0:
			actionButton.setText(null);
			actionButton.setBackgroundResource(R.drawable.downloadfree);
			leftImageView.setVisibility(GONE);
			rightImageView.setVisibility(GONE);
			
			break;
		case 1:
			//背景图片加进度文字
			actionButton.setBackgroundResource(R.drawable.kok_4_loadingbtn);
			actionButton.setTextColor(Color.BLACK);
			Integer progress = (Integer) downloadProgress.get(this.songData.songId);
			progress = progress==null?0:progress;
			actionButton.setText(context.getString(R.string.download_progress_prefix)+(progress==0?"":(progress+"%")));
			
			// This is the text that stays on the button: a progress of 0 shows the waiting string,
			// otherwise the prefix plus the percent, so 45 gives the prefix followed by "45%".
			actionButton.setText(progress==0?context.getString(R.string.download_waiting):context.getString(R.string.download_progress_prefix)+progress+"%");
			leftImageView.setVisibility(GONE);
			rightImageView.setVisibility(GONE);
			
			break;
		case 2:
			actionButton.setText(null);
			actionButton.setBackgroundResource(R.drawable.kok_8_singbtn);
			leftImageView.setVisibility(GONE);
			rightImageView.setVisibility(GONE);
			
			break;
		// State 3 is the only state that makes both icons visible.
		case 3:
			//显示两个图标
			actionButton.setText(null);
			actionButton.setBackgroundResource(R.drawable.kok_8_singbtn_selected);
			leftImageView.setVisibility(VISIBLE);
			rightImageView.setVisibility(VISIBLE);
			break;
		// Any other value leaves the button and icons as they were.
		default:
			
			break;
		}
	}
	
	private void registerStateReceiver(){
		// One receiver per row is reused across attaches; the filter takes the service's state
		// action and "action_progress".
		if(receiver==null){
			receiver = new DownloadReceiver(this);
		}
		updateButtonState();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownLoadSongService.ACTION_DOWNLOAD_STATE);
		filter.addAction("action_progress");
		// It is registered on the context that was passed to the constructor.
		context.registerReceiver(receiver, filter);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerStateReceiver();
	}
	
	@Override
	public void onDetachedFromWindow() {
		 this.release();
		 super.onDetachedFromWindow();
	}
	
	public void release() {
		// The field keeps the receiver after it is unregistered, so a later attach registers the
		// same instance again.
		if(receiver!=null)
			context.unregisterReceiver(receiver);
		updateButtonState();
	}

	public static SongData getSongData(SongListItemView songListItemView) {
		return songListItemView.songData;
	}

	public static Button getActionButton(SongListItemView songListItemView) {
		return songListItemView.actionButton;
	}

	public static Context getContext(SongListItemView songListItemView) {
		return songListItemView.context;
	}

	public static ListView getListView(SongListItemView songListItemView) {
		return songListItemView.listView;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		
	}

	public void setListView(ListView listView) {
		this.listView = listView;
		
	}

	public static Toast getToast(SongListItemView songListItemView) {
		return songListItemView.toast;
	}

	public static void setToast(SongListItemView songListItemView, Toast toast) {
		songListItemView.toast = toast;
	}

	public static void showMessageOn(SongListItemView songListItemView,String songName) {
		songListItemView.showMessage(songName);
		
	}
	public static boolean pauseOtherDownloads(SongListItemView songListItemView,
			String downloadingSongId) {
		return songListItemView.pauseOthers(downloadingSongId);
	}

	public static int getSongType(SongListItemView songListItemView) {
		return songListItemView.songType;
	}

	/**
	 * Overrides the type that setData stored.
	 */
	public void setSongType(int listType) {
		this.songType = listType;
		
	}

}
