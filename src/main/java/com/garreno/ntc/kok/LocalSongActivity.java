/*
 * Lists the MP3 songs found in the device's media store that pass length and header checks, or
 * shows a no-songs alert. initWidget starts GetLocalSongTask. The task shows a progress dialog,
 * then runs fetchData off the UI thread to fill songList from a query on external audio. When that
 * finishes, it dismisses the dialog and calls updateUI. updateUI shows the alert when the list is
 * empty; otherwise it creates the adapter once and pushes the list into it.
 */
package com.garreno.ntc.kok;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garreno.ntc.audio.player.Decoder;
import com.garreno.ntc.kok.adapter.LocalSongAdapter;
import com.garreno.ntc.parser.SongData;
import com.garreno.ntc.widget.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import unnamed.CommonUtils;
import unnamed.MpegFrameHeader;
import unnamed.DebugLog;
import unnamed.DialogUtil;

public class LocalSongActivity extends ListActivity {

    /**
     * Created lazily by fetchData and only appended to there; updateUI reads it after the
     * background task ends.
     */
    List songList;
    LocalSongAdapter adapter;
    /**
     * Its visibility is the empty-state signal that updateUI toggles.
     */
    private View alert = null;
    private PullToRefreshView mPullToRefreshView;
    ProgressDialog mProgressDlg;
    private Cursor mCursor;
    
    /**
     * Query projection; MIME type, file path, duration, title, album and artist are the columns
     * read below.
     */
    private String[] mCursorCols = new String[] {
            MediaStore.Audio.Media._ID,  
            MediaStore.Audio.Media.ARTIST, 
            MediaStore.Audio.Media.ALBUM, 
            MediaStore.Audio.Media.TITLE, 
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.DURATION
    };

    /**
     * Runs on the AsyncTask worker thread, so it touches only songList and the cursor, not views.
     */
    final void fetchData() {
        if (songList == null) {
            songList = new ArrayList();
        }
        Uri uri=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; 
        // Rows come sorted by title key; a null cursor leaves songList unchanged.
        mCursor = getContentResolver().query(uri, mCursorCols, null, null, MediaStore.Audio.Media.TITLE_KEY);
        String path;
        
        if(mCursor != null) {
            while(mCursor.moveToNext()) {
                String type = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                DebugLog.info(type);
                // Filters run in order and any failure skips the row: MIME type, file extension,
                // duration, parsed header, then the decoder check.
                if("audio/mpeg".equals(type)){
                    path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    DebugLog.info("url" + path);
                    // Takes text from the last dot. With no dot, the index -1 is clamped to 0 and
                    // the whole path is compared. "/sdcard/a.mp3" yields ".mp3" and passes, while
                    // "/sdcard/A.MP3" yields ".MP3" and is skipped because equals is
                    // case-sensitive.
                    String extension_name = path.substring(Math.max(path.lastIndexOf("."), 0), path.length());
                    if(!extension_name.equals(".mp3")){
                        continue;
                    }
                    int duration = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    DebugLog.info("dur:" + duration);
                    // Only songs of at least 90 seconds with a decodable MP3 header are listed
                    if(duration >= 90000) {
	                    // A null parse result drops the song through the else branch below.
	                    MpegFrameHeader parent = MpegFrameHeader.parseHeader(path);
	                    if(parent != null) {
		                    DebugLog.info("song_path:" + path + "mp3_head:" + parent.toString() + ", sample_rate:"+parent.getSampleRate());
		                    // Both the parsed header and Decoder must accept the file; failing
		                    // either skips it.
		                    if (!parent.isAccepted()) { 
		                        DebugLog.info("not accepted by mp3Header"); 
		                        continue; 
		                    } 
		                    DebugLog.info("accepted by mp3Header"); 
		                     
		                    if (!Decoder.decodeMp3HeadAcceptable(path)) { 
		                        DebugLog.info("not accepted by decodeMp3HeadAcceptable");                               
		                        continue; 
		                    } 
		                    DebugLog.info("accepted by decodeMp3HeadAcceptable"); 
	                    } else {
	                    	continue;
	                    }
                    } else {
                    	continue;
                    }
                    
                    String name = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String album_name = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    String singer_name = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    
                    SongData song = new SongData();
                    song.duration = duration;
                    // Local entries get a fixed id of "0", both URLs set to the file path, and
                    // isLocal set to 1001.
                    song.songId = "0";
                    song.songName = name;
                    song.singer = singer_name;
                    song.songUrl = path;
                    song.originalSongUrl = path;
                    song.isLocal = 1001;

                    songList.add(song);
                }
            }
            // Closed once every row has been read; the field keeps the closed cursor.
            mCursor.close();
        }
    }

    private void initWidget() {
        alert = DialogUtil.createAlertView(this, null,  getText(R.string.no_local_songs).toString()); 
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.song_list_pull2refresh_view);
        mPullToRefreshView.blockPullUp();
        mPullToRefreshView.blockPullDown();
        ImageView refresh = (ImageView)findViewById(R.id.NavigationBar_button_right);
        TextView retry = (TextView)alert.findViewById(R.id.error_retry);
        refresh.setOnClickListener(onClickListener);
        // The left button is looked up inside the alert view, not the activity layout.
        alert.findViewById(R.id.NavigationBar_button_left).setOnClickListener(onClickListener);
        retry.setOnClickListener(onClickListener);
        new GetLocalSongTask().execute();
    }

    /**
     * Called from onPostExecute, so it already runs on the UI thread.
     */
    final void updateUI(){
        if(CommonUtils.isCollectionEmpty(songList)) {
            alert.setVisibility(View.VISIBLE);
        }
        else {
            alert.setVisibility(View.INVISIBLE);
            // The adapter is created on the first non-empty result and reused afterwards.
            if (adapter == null) {
                adapter = new LocalSongAdapter(this, songList, getListView());
                setListAdapter(adapter);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setData(songList);
                    CommonUtils.restoreListPosition(getListView());
                }
            });
        }
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Retry, the right button and the left button all end the activity; other ids are
            // ignored.
            switch(view.getId()) {
            case R.id.error_retry:
            case R.id.NavigationBar_button_right:
            case R.id.NavigationBar_button_left:
                finish();
                break;
            }
            
        }
        
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_songlist);
        initWidget();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }
    
    class GetLocalSongTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            fetchData();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The null check lets the task finish cleanly even when no dialog exists.
            if (mProgressDlg != null) {
                mProgressDlg.dismiss();
                mProgressDlg = null;
            }
            updateUI();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is cancelable with no cancel listener, so dismissing it does not stop the
            // background query.
            if (mProgressDlg == null) {
                mProgressDlg = new ProgressDialog(LocalSongActivity.this);
                mProgressDlg.setCancelable(true);
                mProgressDlg.setTitle("请等待");
                mProgressDlg.setIcon(android.R.drawable.ic_dialog_info);
                mProgressDlg.setMessage("正在获取您的手机歌曲");
                mProgressDlg.show();
            }
            super.onPreExecute();
        }
    };

}
