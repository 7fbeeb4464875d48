/*
 * Handles the broadcast that carries a QQ authorization result. When a token is present, it stores
 * the token, its lifetime and an absolute expiry time in the application preferences. It then asks
 * the Tencent API for the open id through an OpenIdCallback that shares the same Handler. When an
 * error extra is present, it posts message what=2 to the Handler.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garreno.ntc.kok.KOKApplication;
import com.tencent.tauth.TencentOpenAPI;

class AuthResultReceiver extends BroadcastReceiver
{
    private final Handler handler;
    
    AuthResultReceiver(QqAuthManager QqAuthManager, Handler _handler)
    {
        this.handler = _handler;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        String accessToken = extras.getString("access_token");
        String expiresIn = extras.getString("expires_in");
        String errorCode = extras.getString("error");
        String error_description = extras.getString("error_description");
        if (accessToken != null)
        {
            // 将accesstoken和失效时间保存到配置文件中
            KOKApplication.preference.putString("qq_access_token", accessToken);
            KOKApplication.preference.putString("qq_expires_in", expiresIn);
            // expires_in is in seconds, so "3600" gives a deadline of now plus 3600000 ms.
            // QqAuthManager.isSessionValid later parses this stored string. A non-numeric
            // expires_in makes parseLong throw here, after the token has already been stored.
            long deadline = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
            KOKApplication.preference.putString("qq_deadline", deadline + "");
            
            // 获取openid
            TencentOpenAPI.openid(accessToken, new OpenIdCallback(this, handler));
        }
        
        // This check is independent of the token branch, so an intent carrying both a token and an
        // error runs both.
        if (errorCode != null && handler != null)
        {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = errorCode + " : " + error_description;
            handler.sendMessage(msg);
        }
    }
    
}
