package com.garreno.ntc.kok.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.parser.ImageData;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.HttpRequest;
import unnamed.HttpTask;
import unnamed.ImageDataListParser;
import unnamed.RequestCallback;

/**
 * Uploads the picture at "bgImagePath" as the user's cover ("extra_image_type" 0) or avatar (1):
 * upload.fcgi first, then api/user/update_picture_url with the first image of the reply. Either
 * way it ends with the UPLOAD_FINISH broadcast, which lets ProfileActivity take another picture.
 */
public class UploadBgImageService extends IntentService {
    public static final String TAG = "UploadBgImageService";
    public static final String ACTION_UPLOAD_FINISH = "UPLOAD_FINISH";
    public static final int IMAGE_TYPE_COVER = 0;
    public static final int IMAGE_TYPE_HEAD = 1;
    static ImageDataListParser parser = new ImageDataListParser();
    List imageList;
    boolean updated;
    /**
     * Created on the thread that constructs the service, so toasts are posted there.
     */
    Handler handler = new Handler();

    public UploadBgImageService() {
        super("UploadBgImageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String path = intent.getStringExtra("bgImagePath");
        int type = intent.getIntExtra("extra_image_type", IMAGE_TYPE_COVER);
        imageList = null;
        updated = false;
        if (path != null && new File(path).exists()) {
            uploadImage(path, type);
            if (!CommonUtils.isCollectionEmpty(imageList)) {
                // The avatar is stored as url_type "head" like UploadHeadImageService's; the cover
                // as "cover", the key of the user reply's coverurl.
                updatePicture((ImageData) imageList.get(0), type == IMAGE_TYPE_HEAD ? "head" : "cover");
            }
        }
        final String text;
        if (updated) {
            text = type == IMAGE_TYPE_HEAD ? "头像上传成功" : "封面上传成功";
            // Reloads the user data, so the sidebar and the profile show the new picture.
            KOKApplication.userDataManager.getUserData(true);
        } else {
            text = type == IMAGE_TYPE_HEAD ? "头像上传失败，请重试" : "封面上传失败，请重试";
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
        sendBroadcast(new Intent(ACTION_UPLOAD_FINISH));
    }

    /**
     * An avatar goes up as pagetype kokhead, a cover as kokalbumpic. The reply's files[0].images
     * becomes imageList.
     */
    private void uploadImage(String path, int type) {
        HttpRequest httpRequest = new HttpRequest();
        if (type == IMAGE_TYPE_HEAD) {
            ApiRequests.uploadHeadPicture(httpRequest, path);
        } else {
            ApiRequests.uploadAlbumPicture(httpRequest, path);
        }
        new HttpTask(httpRequest, new RequestCallback(this) {
            @Override
            public void onResponse(HttpRequest request) {
                try {
                    imageList = (List) parser.parser(new JSONObject(request.getBody())
                            .getJSONArray("files").getJSONObject(0).getJSONArray("images"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void updatePicture(ImageData imageData, String urlType) {
        HttpRequest httpRequest = new HttpRequest();
        ApiRequests.updatePictureUrl(httpRequest, imageData, urlType);
        new HttpTask(httpRequest, new RequestCallback(this) {
            @Override
            public void onResponse(HttpRequest request) {
                // Any body that contains "error" counts as a failure.
                updated = !request.getBody().contains("error");
            }
        }).start();
    }
}
