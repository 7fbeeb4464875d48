/*
 * Builds the song-browsing home screen: a banner carousel of advertisements above nine image
 * tiles. Each tile logs an analytics event and opens a song, singer, album or local-song listing,
 * and most tiles pass a type extra. onCreate calls initWidget, which sizes the views from the
 * screen width and then calls fetchData once. fetchData runs an HTTP request on a ThreadedTask,
 * parses the reply with the static parser and caches any body that parses. If the network gave no
 * list, the cached body is parsed instead, and the carousel is filled on the UI thread.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garreno.ntc.kok.adapter.ImageAdapter;
import com.garreno.ntc.widget.CircleFlowIndicator;
import com.garreno.ntc.widget.ViewFlow;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ThreadedTask;
import unnamed.UserInfoListParser;

public class VODTABActivity extends Activity implements View.OnClickListener {
	/**
	 * Used as the log tag and also as the pageStorage key for the cached advertisement body, so
	 * changing it orphans the existing cache.
	 */
	private static final String TAG = "VODActivity";
	private ImageView mHotSongView;
	private ImageView mMaleSingerView;
	private ImageView mFemaleSingerView;
	private ImageView mWorldTop100View;
	private ImageView mGroupSingerView;
	private ImageView mOverseaSingerView;

	private ImageView mAlbumView;
	private ImageView mLocalSongView;
	private ImageView mNewSongView;
    private ThreadedTask synHTTP;
	/**
	 * Written by the HTTP callbacks and read by the UI runnable that builds the carousel.
	 */
	List advertisementDataList;
	ViewFlow viewFlow;
	ImageAdapter adapter;
	CircleFlowIndicator indic;
	/*
	 * for getting Advertisement
	 */
	private void fetchData()
    {
        // ApiRequests.loadAdvertisement configures this request before it is handed to the task.
        HttpRequest request = new HttpRequest();

        ApiRequests.loadAdvertisement(request);
        synHTTP = new ThreadedTask(request,
                new HttpCallback(this) {
                    @Override
                    public void onFailed(HttpRequest request, Exception e) {
                        Log.e(TAG, e.toString());
                        // Logs first, then keeps the base callback's failure handling.
                        super.onFailed(request, e);
                    }

                    @Override
                    public void onResponse(HttpRequest request) {
                        Log.d(TAG, request.getBody());
                        // A body is saved only when it parses to a non-null list, so the cache
                        // keeps the last body that parsed.
                        advertisementDataList = (List) parser.parser(request.getBody());
                        if(advertisementDataList != null) {
                            KOKApplication.pageStorage.save(TAG, request.getBody());
                        }
                    }

                    @Override
                    public void onStop(HttpRequest request) {
                        // Falls back to the cached body only when onResponse left the list null,
                        // so a fresh network result always wins.
                        if(advertisementDataList == null) {
                        	advertisementDataList = (List)  parser.parser(
                                    KOKApplication.pageStorage.load(TAG));
                        }
                        if(!CommonUtils.isCollectionEmpty(advertisementDataList)) {
                            // The carousel views are changed only inside runOnUiThread, not on the
                            // callback's thread.
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run(){                            
                                    if(advertisementDataList != null && advertisementDataList.size() > 0) {
                                    	adapter = new ImageAdapter(VODTABActivity.this);
                                    	adapter.setData(advertisementDataList);
                                    	viewFlow.setmSideBuffer(advertisementDataList.size());
                                    	// The second argument is a multiple of the ad count, e.g.
                                    	// 3 ads give 3000.
                                    	viewFlow.setAdapter(adapter, advertisementDataList.size()*1000);
                                    	viewFlow.setFlowIndicator(indic);
                                    	viewFlow.setTimeSpan(4500L);
                                    	// Measures the indicator with zero (unspecified) measure
                                    	// specs, so its size is computed from its own content.
                                    	indic.measure(0, 0);
                                        viewFlow.startAutoFlow();

                                    }
                                }
                            });
                            
                        }
                    }
                }
        );
        synHTTP.execute();
    }
	private void initWidget() {
		viewFlow= (ViewFlow)findViewById(R.id.view_flow);
        // The cast requires the carousel's parent to be a FrameLayout.
        FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)viewFlow.getLayoutParams();
        params.width=KOKApplication.ScreenWidth;
        // Keeps a 640:276 banner ratio; multiplying before dividing limits integer truncation,
        // e.g. a width of 1080 gives 298080/640 = 465.
        params.height=KOKApplication.ScreenWidth*276/640;
        viewFlow.setLayoutParams(params);
        indic = (CircleFlowIndicator)findViewById(R.id.hv_indicator);
        
        mHotSongView = (ImageView)findViewById(R.id.im_hot);
        mHotSongView.setOnClickListener(this);
        // Each tile is at least a quarter of the screen width tall, e.g. 270 on a 1080-wide
        // screen.
        mHotSongView.setMinimumHeight(KOKApplication.ScreenWidth/4);
        mMaleSingerView = (ImageView)findViewById(R.id.im_man);
        mMaleSingerView.setOnClickListener(this);
        mMaleSingerView.setMinimumHeight(KOKApplication.ScreenWidth/4);
        mFemaleSingerView = (ImageView)findViewById(R.id.im_woman);
        mFemaleSingerView.setOnClickListener(this);
        mFemaleSingerView.setMinimumHeight(KOKApplication.ScreenWidth/4);
        mWorldTop100View = (ImageView)findViewById(R.id.im_money);
        mWorldTop100View.setOnClickListener(this);
        mWorldTop100View.setMinimumHeight(KOKApplication.ScreenWidth/4);
        mGroupSingerView = (ImageView)findViewById(R.id.im_unin);
        mGroupSingerView.setOnClickListener(this);
        mGroupSingerView.setMinimumHeight(KOKApplication.ScreenWidth/4);
        mOverseaSingerView = (ImageView)findViewById(R.id.im_haiwai);
        mOverseaSingerView.setOnClickListener(this);
        mOverseaSingerView.setMinimumHeight(KOKApplication.ScreenWidth/4);
        mAlbumView = (ImageView)findViewById(R.id.im_album);
        mAlbumView.setOnClickListener(this);
        mAlbumView.setMinimumHeight(KOKApplication.ScreenWidth/4);
        mLocalSongView = (ImageView)findViewById(R.id.im_mobile);
        mLocalSongView.setOnClickListener(this);
        mLocalSongView.setMinimumHeight(KOKApplication.ScreenWidth/4);
        mNewSongView = (ImageView)findViewById(R.id.im_new);
        mNewSongView.setOnClickListener(this);
        mNewSongView.setMinimumHeight(KOKApplication.ScreenWidth/4);
        
        // Runs from initWidget, so the banner is fetched once per onCreate and not again on
        // resume.
        fetchData();
	}

    @Override
    public void onClick(View view) {
        // Song lists get extra_song_type (2 for im_hot, 1 for im_money, 0 for im_new). Singer
        // lists get extra_singer_type (0 im_man, 1 im_woman, 2 im_unin, 3 im_haiwai). The
        // local-song and album screens get no extra.
        switch(view.getId()) {
            case R.id.im_hot:
                MobclickAgent.onEvent(this, "k_vod_hot");
                Intent intent=new Intent(this, SongListActivity.class);
    	        intent.putExtra("extra_song_type", 2);
    	        this.startActivity(intent);
                break;
            case R.id.im_man:
                MobclickAgent.onEvent(this, "k_vod_man");
                Intent manIntent=new Intent(this, SingerActivity.class);
    	        manIntent.putExtra("extra_singer_type", 0);
    	        this.startActivity(manIntent);
                break;
            case R.id.im_woman:
                MobclickAgent.onEvent(this, "k_vod_woman");
                Intent womanIntent=new Intent(this, SingerActivity.class);
                womanIntent.putExtra("extra_singer_type", 1);
                this.startActivity(womanIntent);
                break;
            case R.id.im_unin:
                MobclickAgent.onEvent(this, "k_vod_unin");
                Intent uninIntent=new Intent(this, SingerActivity.class);
                uninIntent.putExtra("extra_singer_type", 2);
                this.startActivity(uninIntent);
                break;
            case R.id.im_mobile:
                MobclickAgent.onEvent(this, "k_vod_mobile");
                Intent localIntent=new Intent(this, LocalSongActivity.class);
                this.startActivity(localIntent);
                break;
            case R.id.im_haiwai:
                MobclickAgent.onEvent(this, "k_vod_haiwai");
                Intent haiIntent=new Intent(this, SingerActivity.class);
                haiIntent.putExtra("extra_singer_type", 3);
                this.startActivity(haiIntent);
                break;
            case R.id.im_album:
                MobclickAgent.onEvent(this, "k_vod_album");
                Intent albumIntent=new Intent(this, AlbumActivity.class);
                this.startActivity(albumIntent);
                break;
            case R.id.im_money:
                MobclickAgent.onEvent(this, "k_vod_money");
                Intent worldIntent=new Intent(this, SongListActivity.class);
    	        worldIntent.putExtra("extra_song_type", 1);
    	        this.startActivity(worldIntent);
                break;
            case R.id.im_new:
                MobclickAgent.onEvent(this, "k_vod_new");
                Intent newIntent=new Intent(this, SongListActivity.class);
    	        newIntent.putExtra("extra_song_type", 0);
    	        this.startActivity(newIntent);
    	        break;
        }
	}

	public static final String EXTRA_SINGERDATA = "extra_singerdata";
	/**
	 * Static, so every instance shares one parser, used for both the network body and the cached
	 * body.
	 */
	static final UserInfoListParser parser = new UserInfoListParser();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod);
		initWidget();
		
	}

}
