/*
 * An Android IntentService that applies a profile edit carried as Intent extras. If the extras
 * name an existing local image file, it first uploads that image and then submits the first
 * returned image record as the new head picture. In every case it also submits the name, gender,
 * birthday and city. The update's outcome is kept in `flag` and read when the request stops:
 * success shows a toast, sends a broadcast, stores the birthday's year, month and day on
 * KOKApplication and may start third-party sharing, while failure posts a notification. Callbacks
 * share state through instance fields set in onHandleIntent.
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
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.MotifyInfoActivity;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.parser.UserData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpRequest;
import unnamed.HttpTask;
import unnamed.ApiRequests;
import unnamed.ErrorInfo;
import unnamed.ImageDataListParser;
import unnamed.CommonUtils;
import unnamed.RequestCallback;

public class UploadHeadImageService extends IntentService {
    public static final String TAG = "UpLoadHeadImageService";
    /**
     * Raw list of ImageData objects parsed from the upload response; it is null or empty unless an
     * upload response parsed successfully.
     */
    List imageList;
    /**
     * Copied from the "isChanged" extra; only when true does a successful update start third-party
     * authorization with the share bundles.
     */
    boolean change;
    String bestKokName;
    String picUrl;
    ErrorInfo errorData = null;
    private String recordId;
    /**
     * Static, so a single parser instance is shared by every instance of this service.
     */
    static ImageDataListParser parser = new ImageDataListParser();
    /**
     * Result code of the user-info update: 0 for failure, 1 for success, 2 for a rejected-content
     * error. It is written in onFailed or onResponse and read in onStop.
     */
    int flag;
    /**
     * Server error code that onResponse maps to flag 2 instead of the generic failure 0.
     */
    int ILLEGAL_COMMENT = 160001;
    /**
     * Created when the service is constructed, so runnables posted here run on that thread rather
     * than on the request callback's thread.
     */
    Handler handler = new Handler();
    /**
     * Each request method overwrites this field, so it refers only to the most recently started
     * task.
     */
    private HttpTask httpTask;
    private UserData mUserData;

    public UploadHeadImageService(String name) {
        super(name);
    }

    /**
     * Android instantiates services through a public no-argument constructor; this one supplies
     * the worker thread name.
     */
    public UploadHeadImageService() {
        super("UpLoadHeadImageService");
    }

    /**
     * Builds and starts the profile-update request. The callback classifies the response into
     * `flag` and, when the request stops, acts on that code.
     */
    private void motify(String name, final int gender, final String birthday, final String city,
            final String recordId) {
        final RequestCallback listener = new RequestCallback(this) {
            @Override
            public void onFailed(HttpRequest request, Exception exception) {
                flag = 0;
            }

            @Override
            public void onResponse(HttpRequest request) {
                // Any body containing the substring "error" is treated as an error response,
                // wherever that text appears.
                if (request.getBody().contains("error")) {
                    errorData = ErrorInfo.parseError(request.getBody());
                    if (errorData.code == ILLEGAL_COMMENT) {
                        flag = 2;
                    } else {
                        flag = 0;
                    }
                } else {
                    flag = 1;
                }
            }

            @Override
            public void onStop(HttpRequest request) {
                if (1 == flag) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "资料修改成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                    sendBroadcast(new Intent(
                            "com.garreno.ntc.modify_userdata"));
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    // The birthday is parsed as seconds, 400 seconds are added, and the sum is
                    // converted to milliseconds. For example, "86400" becomes 86800 s, which
                    // formats as "1970-01-02" in a UTC default zone. A null or non-numeric value
                    // makes Long.valueOf throw here.
                    long time = Long.valueOf(birthday).longValue() + 400;
                    String date = format.format(new Date(time * 1000L));
                    // The substrings take the fixed positions of the "yyyy-MM-dd" pattern: 0–4 is
                    // the year, 5–7 the month and 8–10 the day.
                    KOKApplication.year = Integer.parseInt(date.substring(0, 4));
                    KOKApplication.mounth = Integer.parseInt(date.substring(5, 7));
                    KOKApplication.day = Integer.parseInt(date.substring(8, 10));

                    // The feed bundle uses the song name and record id captured from the intent.
                    // It gets a share image only when a picUrl was passed in.
                    Bundle feedBundle = new Bundle();
                    feedBundle.putString("shareContent",
                            getString(R.string.feed_share_content, bestKokName, recordId));
                    feedBundle.putString("id", recordId);
                    feedBundle.putString("songName", bestKokName);
                    if (picUrl != null) {
                        feedBundle.putString("shareImage", picUrl);
                    }

                    Bundle shareBundle = new Bundle();
                    shareBundle.putString("title", "人人K歌");
                    shareBundle.putString("url", "http://k.renren.com");
                    shareBundle.putString("comment",
                            getString(R.string.feed_share_content, bestKokName, recordId));
                    shareBundle
                            .putString("summary",
                                    "k歌应用");
                    // Unlike the feed bundle, the share bundle always carries an image and uses a
                    // fixed default when picUrl is absent.
                    if (picUrl != null) {
                        shareBundle.putString("images", picUrl);
                    } else {
                        shareBundle
                                .putString(
                                        "images",
                                        "http://fmn.rrimg.com/fmn060/ntcmobile/20121012/1150/original_p7Mg_13f6000000991215.jpg");
                    }
                    if (change) {
                        CommonUtils.authorizeThirdParty(null, feedBundle, shareBundle, 1, 1, 1);
                    }
                } else if (flag == 0) {
                    showNotification(R.drawable.icon, "资料修改失败，请重新修改");
                } else if (2 == flag) {
                    showNotification(R.drawable.icon, "输入内容含有违禁词，请重新修改");
                }
            }
        };

        final HttpRequest httpRequest = new HttpRequest();
        // Because gender is passed as an int, a missing "sex" extra is sent as 0.
        ApiRequests.updateUserInfo(httpRequest, name, birthday, city, gender, recordId);
        httpTask = new HttpTask(httpRequest, listener);
        httpTask.start();
    }

    /**
     * Second step of the head-image flow. It sends the given image record to the picture-URL
     * update with the type given, which is "head" when called from uploadHead.
     */
    private void updataHead(ImageData imageData, String type) {
        RequestCallback listener = new RequestCallback(this) {
            @Override
            public void onFailed(HttpRequest request, Exception exception) {

            }

            @Override
            public void onResponse(HttpRequest request) {

            }

            @Override
            public void onStop(HttpRequest request) {

            }
        };

        HttpRequest httpRequest = new HttpRequest();
        ApiRequests.updatePictureUrl(httpRequest, imageData, type);
        httpTask = new HttpTask(httpRequest, listener);
        httpTask.start();
    }

    /**
     * First step of the head-image flow. It uploads the file at `path`, parses files[0].images
     * from the JSON reply into imageList, and on stop either reports failure or passes the first
     * image to updataHead.
     */
    private void uploadHead(String path) {
        RequestCallback listener = new RequestCallback(this) {
            @Override
            public void onFailed(HttpRequest request, Exception exception) {

            }

            @Override
            public void onResponse(HttpRequest request) {
                String response = request.getBody();
                JSONArray imagesJson;
                try {
                    imagesJson = new JSONObject(response).getJSONArray("files")
                            .getJSONObject(0).getJSONArray("images");
                    // A JSON shape without files[0].images clears imageList.
                    imageList = (List) parser.parser(imagesJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    imageList = null;
                }
            }

            @Override
            public void onStop(HttpRequest request) {
                // imageList is set in onResponse; it stays empty when the upload did not succeed.
                if (CommonUtils.isCollectionEmpty(imageList)) {
                    showNotification(R.drawable.icon, "资料修改失败，请重新修改");
                } else {
                    // Only the first parsed image is used as the head picture; any others are
                    // ignored.
                    updataHead((ImageData) imageList.get(0), "head");
                }
            }
        };

        HttpRequest httpRequest = new HttpRequest();
        ApiRequests.uploadHeadPicture(httpRequest, path);
        httpTask = new HttpTask(httpRequest, listener);
        httpTask.start();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each intent is handled independently. Fields such as bestKokName, picUrl and change are
        // overwritten before any request starts, so the callbacks read this intent's values.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            mUserData = intent.getParcelableExtra("userdata");
            String headImagePath = bundle.getString("headImagePath");
            String name = bundle.getString("name");
            bestKokName = bundle.getString("songName");
            picUrl = bundle.getString("picUrl");
            change = bundle.getBoolean("isChanged");
            recordId = bundle.getString("recordId");
            int gender = bundle.getInt("sex");
            String birthday = bundle.getString("birthday");
            String city = bundle.getString("city");
            // The upload runs only for a non-null path whose file exists. imageList is cleared
            // first, so a list from an earlier intent cannot be mistaken for this upload's result.
            if (headImagePath != null && (new File(headImagePath).exists())) {
                imageList = null;
                uploadHead(headImagePath);
            }

            // The profile update is sent whether or not a head image was uploaded.
            motify(name, gender, birthday, city, recordId);
        }

    }

    public void showNotification(int icon, String str) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, str, System.currentTimeMillis());
        RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.cancel_comment_layout);
        mContentView.setImageViewResource(R.id.kok_item_cover, R.drawable.icon);
        mContentView.setTextViewText(R.id.kok_item_name, str);
        notification.contentView = mContentView;
        Intent intent = new Intent(this, MotifyInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("userdata", mUserData);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces its
        // "userdata" extra with the current one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        // The fixed id 1 makes every call replace the previous notification instead of adding
        // another.
        manager.notify(1, notification);
    }
}
