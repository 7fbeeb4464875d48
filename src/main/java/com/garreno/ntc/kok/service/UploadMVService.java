/*
 * Uploads a recorded MV in the background: callers start the service through the static uploadMV
 * or cancelUpload helpers, and onHandleIntent runs the instance uploadMV on the IntentService
 * worker thread. That method runs five steps in order: fetch an en_id, query the video for an FTP
 * host and w_uid, post the cover picture, send the video and three cover copies by FTP, then save
 * the video info with a share list. The HTTP and FTP callbacks report trouble only by setting the
 * static breakUpload flag, which is checked after each step. Progress goes through sendProgress to
 * a Handler that redraws one notification, and the outcome is written to the record database and
 * stateMap and then broadcast.
 */
package com.garreno.ntc.kok.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.garreno.ntc.R;
import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.MainActivity;
import com.garreno.ntc.kok.MotifyInfoActivity;
import com.garreno.ntc.kok.PlaySongActivity15;
import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.parser.RecordData;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.DataParser;
import unnamed.DebugLog;
import unnamed.FtpUploader;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.HttpTask;
import unnamed.ImageDataListParser;
import unnamed.UploadResult;

public class UploadMVService extends IntentService {
	
	private static final String TAG = UploadMVService.class.getSimpleName();
	
	public static final int UPLOAD_TYPE_MV = 1;
	public static final int UPLOAD_TYPE_IMAGE = 2;
	public static final int UPLOAD_TYPE_INFO = 3;
	
	public static final int UPLOAD_SUCCESS = 1;
	public static final int UPLOAD_FAILED = 2;
	public static final int UPLOAD_UPLOADING = 3;
	
	public static final String ACTION_UPLOAD_PROGRESS = "action_progress";
	public static final String UPLOAD_PROGRESS = "progress";
	public static final String UPLOAD_TYPE = "upload_type";
	/**
	 * Base notification id; each upload adds a counter kept in preferences so that successive
	 * uploads get different progress notification ids.
	 */
	public static final int noti_start = 34010;
	private int mNotiId = noti_start;
	
	public static String COMMAND = "command";
	public static int COMMAND_UPLOAD = 1;
	public static int COMMAND_CANCEL = 2;
	public static String UPLOAD_MV = "mv";
	public static String UPLOAD_MVID = "mvid";
	public static String UPLOAD_NOTI_ID = "noti_id";
	public static final String UPLOAD_MV_COUNT = "upload_mv_count";
	private static ImageDataListParser headUrlParser = new ImageDataListParser();
	public static String ACTION_UPLOAD_STATE = "action_state";
	public static String UPLOAD_STATE = "upload_state";
	/**
	 * Shared static progress percentage, written by uploadMV and by every UploadFTPCallback;
	 * onProgress compares against it so that only changed values are sent to the notification.
	 */
	public static int progress = 0;
	/**
	 * Static abort flag for the current upload. uploadMV clears it at start, and any HTTP or FTP
	 * callback, parserResponse or a failed FTP result sets it; the pipeline checks it between
	 * steps and returns -1 when it is set.
	 */
	public static boolean breakUpload = false;
	
	private HttpTask rrHTTP;
	private FtpUploader rrFTP;
	
	RecordData uploadRecord;
	
	VideoEnIdParser enid_parser = new VideoEnIdParser();
	VideoEnIdData enid;
	
	VideoURLParser videoURL_parser = new VideoURLParser();
	VideoURLData videoURL;
	
	private String mMVUrl;

	/**
	 * Sends a COMMAND_CANCEL intent carrying the MV url; onHandleIntent returns at once for this
	 * command, before the counter or any record is touched.
	 */
	public static void cancelUpload(Context context, String mvUrl) {
		Intent intent = new Intent(context, UploadMVService.class);
		intent.putExtra(COMMAND, COMMAND_CANCEL);
		intent.putExtra(UPLOAD_MVID, mvUrl);
		context.startService(intent);
	}
	
	/**
	 * Re-keys the stored record from the local file path to the server en_id and sets its state to
	 * 2, which is the value this service uses for a finished upload; nothing happens if no record
	 * exists under old_mvUrl.
	 */
	private void changeRecordState(String old_mvUrl,String new_mvUrl){
		if(KOKApplication.sqlDataBase.queryRecord(old_mvUrl)!=null){
			KOKApplication.sqlDataBase.updateRecord(old_mvUrl ,new_mvUrl , 2);
		}
	}

	/**
	 * Counts resuming a broken transfer, a fresh upload and an already existing remote file
	 * (File_Exits) as success; every other UploadResult marks the upload as broken.
	 */
	private boolean checkUploadFTP(UploadResult result) {
		return result==UploadResult.Upload_From_Break_Success ||
			   result==UploadResult.Upload_New_File_Success ||
			   result==UploadResult.File_Exits;
	}
	
	/**
	 * Creates the shared manager and notiProg used later by the Handler, so it must run before the
	 * first sendProgress; uploadMV calls it first.
	 */
	private void notificationProgress(){
		manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notiProg = new Notification(R.drawable.icon, "正在上传MV...",
	    		System.currentTimeMillis());
	    notiProg.flags |= Notification.FLAG_AUTO_CANCEL;
	    RemoteViews rv= new RemoteViews(getPackageName(), R.layout.upload_progress);
	    rv.setImageViewResource(R.id.d_icon, R.drawable.icon);
	    rv.setTextViewText(R.id.d_title, "正在上传MV《 " + uploadRecord.songData.songName + "》 " + progress + "%");
	    notiProg.contentView = rv;
	    Intent i = new Intent();
	    i.putExtra("current_record", uploadRecord);
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);
	    notiProg.contentIntent = contentIntent;
	    manager.notify(mNotiId, notiProg);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent == null){
			return;
		}
		Bundle bundle = intent.getExtras();
		if(bundle == null){
			return;
		}
		if(bundle.getInt(COMMAND) == COMMAND_CANCEL){
			return;
		}
		// For example, a stored count of 2 adds 2 to mNotiId (34012 on a fresh instance) and
		// stores 3 for the next upload.
		int count = KOKApplication.preference.getInt(UPLOAD_MV_COUNT);
		mNotiId += count;
		KOKApplication.preference.putInt(UPLOAD_MV_COUNT, count+1);
		// The record and the four share flags come from the extras written by the static uploadMV
		// helper.
		uploadRecord = bundle.getParcelable("current_record");
		rrFlag = bundle.getInt("rrFlag");
		sinaFlag = bundle.getInt("sinaFlag");
		qqFlag = bundle.getInt("qqFlag");
		neFlag = bundle.getInt("neFlag");
		mMVUrl = uploadRecord.songUrl;
		int  ret = uploadMV();
		// On failure the record keeps its file-path key with state 1; on success it is re-keyed to
		// enid.en_id with state 2. stateMap is keyed by the original path in both cases.
		if(ret == -1){
			sendProgress(UPLOAD_FAILED, mNotiId, progress);
			KOKApplication.sqlDataBase.updateRecord(mMVUrl, mMVUrl, 1);
			KOKApplication.stateMap.put(mMVUrl, 1);
			this.sendBroadcast(new Intent("com.garreno.ntc.action_upload_finish"));
			
			DebugLog.info("上传失败");
		}
		else{
			DebugLog.info("上传成功");
			changeRecordState(mMVUrl, enid.en_id);
			KOKApplication.stateMap.put(mMVUrl, 2);
			this.sendBroadcast(new Intent("com.garreno.ntc.action_upload_finish"));
		}
	}

	/**
	 * For UPLOAD_TYPE_IMAGE, parses files[0].images into mCoverImgList, which step 5 of uploadMV
	 * reads at index 0. For UPLOAD_TYPE_INFO, the presence of an "error" object marks a failure.
	 * For any type, malformed JSON sets breakUpload.
	 */
	final void parserResponse(String respose, int type){
		try {
			DebugLog.info(respose);
			JSONObject json = new JSONObject(respose);
			switch(type){
				case UPLOAD_TYPE_IMAGE:
					JSONArray jarr_image = json.getJSONArray("files").getJSONObject(0).getJSONArray("images");
					mCoverImgList = (List) headUrlParser.parser(jarr_image);
					break;
				case UPLOAD_TYPE_INFO:
					JSONObject error = json.optJSONObject("error");
					if(error != null)
						breakUpload = true;	
					break;
			}
		} catch (JSONException e) {
			breakUpload = true;
		}
	}

	NotificationManager manager;
	Notification notiProg;
	/**
	 * Packs the result code (UPLOAD_SUCCESS, UPLOAD_FAILED or UPLOAD_UPLOADING), notification id
	 * and percentage into a Message, so the notification is updated by the Handler and not on the
	 * caller's thread.
	 */
	final void sendProgress(int result, int notiId, int progress){
		Message msg = new Message();
		msg.what = result;
		Bundle bundle = new Bundle();
		bundle.putInt(UPLOAD_PROGRESS, progress);
		bundle.putInt(UPLOAD_NOTI_ID, notiId);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * Created with the no-argument constructor while the service is being built, so it uses the
	 * looper of the thread constructing the service, not the IntentService worker thread.
	 */
	private Handler handler = new Handler(){
		 @Override
	      public void handleMessage(Message msg) {
	          super.handleMessage(msg); 
	          Bundle data = msg.getData();
	          int notiId = data.getInt(UPLOAD_NOTI_ID);
	          int progress = data.getInt(UPLOAD_PROGRESS);
	          switch(msg.what){
	          // Success and failure cancel the progress notification under notiId and repost
	          // notiProg under fixed ids, 10001 and 10002, with a sound and a new tap target.
	          case UPLOAD_SUCCESS:
		        	 notiProg.tickerText = "上传成功";
		        	 notiProg.contentView.setTextViewText(R.id.d_title, "MV《" + uploadRecord.songData.songName
		        			 + "》上传成功");
		        	 notiProg.contentView.setProgressBar(R.id.progress_bar, 100, 100, false);
		        	 Intent playIntent = new Intent(UploadMVService.this, PlaySongActivity15.class);
					 playIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  
				                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					 playIntent.putExtra("current_record", uploadRecord);
					 // notiId is used as the request code, which keeps this PendingIntent apart
					 // from ones created for other notification ids.
					 PendingIntent playIntent2 = PendingIntent.getActivity(UploadMVService.this, notiId, playIntent, 0);
					 notiProg.contentIntent = playIntent2;
					 notiProg.defaults = Notification.DEFAULT_SOUND;
		        	 manager.cancel(notiId);
		        	 manager.notify(10001, notiProg); 
		        	 break;
		          case UPLOAD_FAILED:
		        	 notiProg.tickerText = "上传失败";
		        	 notiProg.contentView.setTextViewText(R.id.d_title, "MV《" + uploadRecord.songData.songName
		        			 + "》上传失败 " + progress + "%");
		        	 notiProg.contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
		        	 Intent contentIntent = new Intent(UploadMVService.this, MainActivity.class);
					 contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  
				                Intent.FLAG_ACTIVITY_SINGLE_TOP);
					 // Opens MainActivity with page index 6 and a source type of 1, the values
					 // this service passes for a failed upload.
					 contentIntent.putExtra("extra_pageindex", 6);
					 contentIntent.putExtra("extra_type_from", 1);
					 PendingIntent m_contentIntent = PendingIntent.getActivity(UploadMVService.this, 0, contentIntent, 0);
					 notiProg.contentIntent = m_contentIntent;
					 notiProg.defaults = Notification.DEFAULT_SOUND;
		        	 manager.cancel(notiId);
		        	 manager.notify(10002, notiProg); 
		        	 break;
		          case UPLOAD_UPLOADING:
		        	  // The text shows the static progress field while the bar uses the value
		        	  // carried in the message; both come from the same sendProgress call.
		        	  notiProg.contentView.setTextViewText(R.id.d_title, "正在上传MV《 " + uploadRecord.songData.songName + "》 " + UploadMVService.progress + "%" );
		        	  notiProg.contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
		        	  Intent intent = new Intent();
		        	  intent.putExtra("current_record", uploadRecord);
	        		  PendingIntent contentIntent2 = PendingIntent.getActivity(UploadMVService.this, 0, intent, 0);
	        		  notiProg.contentIntent = contentIntent2;
		        	  manager.notify(notiId, notiProg); 
		        	  break;
		          }
	      }
	};
	public UploadMVService(String name) {
		super(name);
	}
	
	public UploadMVService() {
		super("UploadMVService");
	}


	/**
	 * Posts a separate error notification under the fixed id 1, using id as its icon resource and
	 * errorMsg as its ticker and title, and opening MotifyInfoActivity when tapped.
	 */
	private void showNotification(int id, String errorMsg) {
		NotificationManager manager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(id, errorMsg,
				System.currentTimeMillis());
		RemoteViews rv = new RemoteViews(this.getPackageName(),
				R.layout.nontify_error);
		rv.setImageViewResource(R.id.r_icon, R.drawable.nontify_error);
		rv.setTextViewText(R.id.r_title, errorMsg);
		notification.contentView = rv;
		PendingIntent contentIntent = PendingIntent
				.getActivity(this, 0, new Intent(this, MotifyInfoActivity.class), 0);
		notification.contentIntent = contentIntent;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		manager.notify(1, notification);
	}
	
	private List mCoverImgList;
	

	private int rrFlag;
	private int sinaFlag;
	private int qqFlag;
	private int neFlag;
	
	
	/**
	 * Returns 0 after the save step succeeds and -1 as soon as breakUpload is found set after a
	 * step. Each step starts an HttpTask or FTP transfer, and the flag is read as soon as start()
	 * or upload() returns.
	 */
	private int uploadMV(){
		
		breakUpload = false;
		
		notificationProgress();
		File mv = new File(uploadRecord.songUrl);
		VideoInfo info = new VideoInfo();
		
		// The MD5 and size identify the file to the query step and are also sent in the saved
		// info.
		String md5 = CommonUtils.computeMd5(mv);
		long size = mv.length();
		DebugLog.info("uploadRecord.rotateDegree:"+uploadRecord.sortOrder);
		// The rotation is taken from the record's sortOrder field.
		info.rotateDegree = uploadRecord.sortOrder;
		info.md5 = md5;
		info.file_size = size;
		info.desc = "rrkok_" + uploadRecord.songData.songName + "_" + System.currentTimeMillis();
		info.title = "rrkok_" + uploadRecord.songData.songName + "_" + System.currentTimeMillis();
		progress = 0;
		sendProgress(UPLOAD_UPLOADING, mNotiId, progress);
		//1, 获取VideoEnId
		HttpRequest enidReq = new HttpRequest();
		ApiRequests.loadVideoEnId(enidReq);
		rrHTTP = new HttpTask(enidReq, new HttpCallback(this){
			@Override
			public void onResponse(HttpRequest req) {
				// A null parse result, meaning an empty body or no "data" object, counts as
				// failure; the en_id is needed later by saveVideo and by changeRecordState.
				enid = enid_parser.parser(req.getBody());
				if(enid == null){
					breakUpload = true;
				}
			}
			@Override
			public void onFailed(HttpRequest req, Exception e) {
				breakUpload = true;
			}
		});
		rrHTTP.start();
		if(breakUpload)
			return -1;

		//2, 查询MV信息，并获取可上传MV的URL
		progress = 5;
		sendProgress(UPLOAD_UPLOADING, mNotiId, progress);
		HttpRequest queryReq = new HttpRequest();
		ApiRequests.queryVideo(queryReq, this, md5, size);
		rrHTTP = new HttpTask(queryReq, new HttpCallback(this){

			@Override
			public void onResponse(HttpRequest req) {
				// videoURL supplies the FTP host (uploadURL) and the w_uid embedded in the remote
				// file name.
				videoURL = videoURL_parser.parser(req.getBody());
				if(videoURL == null){
					breakUpload = true;
				}
			}

			@Override
			public void onFailed(HttpRequest req, Exception e) {
				DebugLog.info(e.toString());
				breakUpload = true;
			}
			
		});
		rrHTTP.start();
		if(breakUpload)
			return -1;
		
		//3，上传封面
		progress = 10;
		sendProgress(UPLOAD_UPLOADING, mNotiId, progress);
		// The remote name is md5 + "_rrmobile_userkok_" + current millis + "_mv_" + w_uid +
		// ".mp4"; the three cover copies reuse it with ".jpg", "_b.jpg" and "_m.jpg" added.
		info.v_file = md5 + "_rrmobile_userkok_" 
						+ System.currentTimeMillis() + "_mv_" 
						+videoURL.w_uid + "." + "mp4";
		
		HttpRequest uploadImgReq = new HttpRequest();
		ApiRequests.uploadAlbumPicture(uploadImgReq, uploadRecord.mvCoverImage);
		UploadFTPCallback callback = new UploadFTPCallback(this);
		callback.notiId = mNotiId;
		// With offset 10 and range 5, a callback percent of 60 maps to 10 + 60*5/100 = 13, keeping
		// this step between 10 and 15.
		callback.offset = 10;
		callback.range = 5;
		callback.type = UPLOAD_TYPE_IMAGE;
		new HttpTask(uploadImgReq, callback).start();
		
		if(breakUpload)
			return -1;
			
		//4, 上传MV和cover图片	
		progress = 15;
		sendProgress(UPLOAD_UPLOADING, mNotiId, progress);
		UploadFTPCallback ftpCallback = new UploadFTPCallback(this);
		ftpCallback.notiId = mNotiId;
		ftpCallback.offset = 0;
		ftpCallback.range = 100;
		ftpCallback.type = UPLOAD_TYPE_MV;
		rrFTP = new FtpUploader(ftpCallback);
		try {
			if(rrFTP.connect(videoURL.uploadURL, 21, "YOUR_FTP_USER", "YOUR_FTP_PASSWORD", "/")){
				
				// Every later transfer still runs after a failed result here, because breakUpload
				// is only checked after all four and the disconnect.
				UploadResult ret = rrFTP.upload(uploadRecord.songUrl, "/" + info.v_file, 15, 65);
				if(!checkUploadFTP(ret)){
					breakUpload = true;
				}
				
				// The trailing number pairs 15/65, 80/5, 85/5 and 90/5 cover 15 to 95 without
				// gaps, while ftpCallback itself uses offset 0 and range 100.
				ret = rrFTP.upload(uploadRecord.mvCoverImage, "/" + info.v_file + ".jpg", 80, 5);
				if(!checkUploadFTP(ret)){
					breakUpload = true;
				}
			
				ret = rrFTP.upload(uploadRecord.mvCoverImage, "/" + info.v_file + "_b.jpg", 85, 5);
				if(!checkUploadFTP(ret)){
					breakUpload = true;
				}
				ret = rrFTP.upload(uploadRecord.mvCoverImage, "/" + info.v_file + "_m.jpg", 90, 5);
				if(!checkUploadFTP(ret)){
					breakUpload = true;
				}
			
				rrFTP.disconnect();
			}
			else{
				breakUpload = true;
				rrFTP.disconnect();
			}
		} catch (IOException e) {
				breakUpload = true;
				try {
					rrFTP.disconnect();
				} catch (Exception ex) {
				}
		}
		
		if(breakUpload)
			return -1;
		
		//5,保存MV信息
		
		HttpRequest saveVideoReq = new HttpRequest();
		// Builds a comma-separated list of the flags equal to 1, in the order rr, sina, qq, ne;
		// for example rrFlag=1 and qqFlag=1 give "rr,qq", and no set flags give "".
		String share = "";
		if(rrFlag == 1){
			share += "rr";
		}
		
		if(sinaFlag == 1){
			if(TextUtils.isEmpty(share)){
				share += "sina";
			}
			else
				share += ",sina";
		}
		
		if(qqFlag == 1){
			if(TextUtils.isEmpty(share)){
				share += "qq";
			}
			else
				share += ",qq";
		}
		
		if(neFlag == 1){
			if(TextUtils.isEmpty(share)){
				share += "ne";
			}
			else
				share += ",ne";
		}
		
		// Relies on step 3 having filled mCoverImgList through parserResponse with
		// UPLOAD_TYPE_IMAGE.
		ApiRequests.saveVideo(saveVideoReq, this, enid, videoURL, info, (ImageData)mCoverImgList.get(0), uploadRecord, share);
		rrHTTP = new HttpTask(saveVideoReq, new HttpCallback(this){

			@Override
			public void onResponse(HttpRequest req) {
				// A response body with an "error" object sets breakUpload through parserResponse,
				// so the method returns -1 even though the request itself finished.
				parserResponse(req.getBody(), UPLOAD_TYPE_INFO);
			}

			@Override
			public void onFailed(HttpRequest req, Exception e) {
				breakUpload = true;
			}
			
		});
		rrHTTP.start();
		
		if(breakUpload)
			return -1;
		
		progress = 100;
		sendProgress(UPLOAD_SUCCESS, mNotiId, progress);
		return 0;
	}
	
	/**
	 * Packs the record and the four share flags into the extras that onHandleIntent reads back,
	 * using the same keys.
	 */
	public static void uploadMV(Context context, RecordData record, 
			int rrFlag, int sinaFlag, int qqFlag, int neFlag){
		Intent intent = new Intent(context, UploadMVService.class);
		intent.putExtra("current_record", record);
		intent.putExtra(COMMAND, COMMAND_UPLOAD);
		intent.putExtra("rrFlag", rrFlag);
		intent.putExtra("sinaFlag", sinaFlag);
		intent.putExtra("qqFlag", qqFlag);
		intent.putExtra("neFlag", neFlag);
		context.startService(intent);
	}
	
	
	/**
	 * Video metadata collected in uploadMV and passed to ApiRequests.saveVideo; v_file is also the
	 * base of every remote FTP path.
	 */
	public class VideoInfo{
		public VideoInfo(){
		}
		public int rotateDegree;
		public String md5;
		public long file_size;
		public String title;
		public String desc;
		public String v_file;
	}

	/**
	 * Maps a transfer's 0–100 percent onto the slice [offset, offset+range] of the overall
	 * progress bar, and, when the response code is accepted, hands the body to parserResponse with
	 * its type.
	 */
	public class UploadFTPCallback extends HttpCallback{
		public int offset = 0;
		public int range = 100;
		public int notiId = 0;
		public int type = 0;
		public UploadFTPCallback(Context context){
			super(context);
		}
		
		@Override
		public void onResponse(HttpRequest req) {
			// The body is parsed only when req.getTimeout() equals HttpURLConnection.HTTP_OK
			// (200); any other value sets breakUpload.
			if(HttpURLConnection.HTTP_OK == req.getTimeout())
				UploadMVService.this.parserResponse(req.getBody(), type);
			else{
				UploadMVService.breakUpload = true;
			}
		}


		@Override
		public boolean onProgress(HttpRequest req, int percent){
			// Uses integer arithmetic; for example, offset 0, range 100 and percent 37 give 37.
			// The same value is not sent again, and true is returned either way.
			if(UploadMVService.progress != offset + percent * range / 100){
				UploadMVService.progress = offset + percent * range / 100;
				UploadMVService.this.sendProgress(UploadMVService.UPLOAD_UPLOADING, notiId, UploadMVService.progress);
		    	return true;
			}
			return true;
		}

		@Override
		public void onFailed(HttpRequest req, Exception e) {
			UploadMVService.breakUpload = true;
		}
	}

	public class VideoEnIdData {
		public VideoEnIdData(){
		}
		public String en_id;
		public String en_type;
		public String comment_index;
		public String url;
		public String fid;
	}

	/**
	 * Returns null for an empty input or a missing "data" object; otherwise it fills en_id,
	 * comment_index and en_type, leaving url and fid null. A missing key inside "data" makes
	 * getString throw JSONException.
	 */
	class VideoEnIdParser extends DataParser<String, VideoEnIdData>{
		VideoEnIdParser(){
			super();
		}
		@Override
		protected VideoEnIdData doParser(String in) throws JSONException {
			DebugLog.info(in);
			VideoEnIdData en_id = null;
			if(!TextUtils.isEmpty(in)){
				JSONObject json = new JSONObject(in);
				json = json.optJSONObject("data");
				if(json != null){
					en_id = new VideoEnIdData();
					en_id.en_id = json.getString("en_id");
					en_id.comment_index = json.getString("comment_index");
					en_id.en_type = json.getString("en_type");
				}
			}
			
			return en_id;
		}
	}

	public class VideoURLData {
		public VideoURLData(){
		}
		public String code;
		public String isNeedUpload;
		public String uploadURL;
		public String transType;
		public String videoType;
		public String userHex;
		public String w_uid;
	}

	/**
	 * Returns null for an empty input or a missing "data" object; otherwise every field is read
	 * with getString, so any missing key throws JSONException and no partial object is returned.
	 */
	class VideoURLParser extends DataParser<String, VideoURLData>{
		
		VideoURLParser(){
			super();
		}

		@Override
		protected VideoURLData doParser(String in) throws JSONException {
			VideoURLData videoURL = null;
			DebugLog.info(in);
			if(!TextUtils.isEmpty(in)){
				JSONObject json = new JSONObject(in);
				json = json.optJSONObject("data");
				if(json != null){
					videoURL = new VideoURLData();
					videoURL.code = json.getString("code");
					videoURL.isNeedUpload = json.getString("isNeedUpload");
					videoURL.uploadURL= json.getString("uploadURL");
					videoURL.transType = json.getString("transType");
					videoURL.videoType = json.getString("videoType");
					videoURL.userHex = json.getString("userHex");
					videoURL.w_uid = json.getString("w_uid");
				}
			}
			
			return videoURL;
		}
	}

}
