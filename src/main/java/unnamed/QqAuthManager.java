/*
 * Drives QQ login, profile lookup and sharing through the Tencent open API. startLogin registers
 * an AuthResultReceiver for the authorization broadcast, then opens TAuthView. That receiver and
 * its callbacks store the token, expiry and open id in the application preferences and report to
 * the caller's Handler. verify then fetches user info, restoreState posts a share, and
 * isSessionValid checks the stored deadline. release or clear unregisters the receiver.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.LoginActivity;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;

import java.util.Date;

/**
 * QQ认证管理器
 * 
 */
public class QqAuthManager extends OAuthTask
{
    /**
     * Holds at most one registered receiver, because registerReceiver releases the previous one
     * first.
     */
    private BroadcastReceiver receiver = null;
    
    public QqAuthManager(Context _context)
    {
        super(_context);
    }
    
    private void registerReceiver(Handler handler)
    {
        // 侦听授权结果的广播
        release();
        receiver = new AuthResultReceiver(this, handler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.auth.BROWSER");
        // From API level 33, the receiver is registered as not exported, so broadcasts from other
        // apps cannot reach it.
        if (Build.VERSION.SDK_INT >= 33)
        {
            appContext.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            appContext.registerReceiver(receiver, intentFilter);
        }
    }
    
    /**
     * The field is not cleared after unregistering, so a later call unregisters a receiver that is
     * already removed. The RuntimeException this raises is swallowed.
     */
    public void release()
    {
        if (receiver != null)
        {
            try
            {
                appContext.unregisterReceiver(receiver);
            }
            catch (RuntimeException re)
            {
                // 忽略注销失败
            }
        }
    }
    
    /**
     * 发送QQ分享
     */
    @Override
    protected void restoreState(Activity activity, Bundle bundle)
    {
        // The token and open id come from preferences written during an earlier login and open-id
        // lookup.
        String QqAccessToken = LoginUtils.getQqAccessToken();
        String openid = KOKApplication.preference.getString("qq_open_id");
        // When a comment is present, it gets a fixed suffix. The bundle is changed in place before
        // it is passed to addShare.
        String comment = bundle.getString("comment");
        if(comment != null){
        	
            StringBuffer sb = new StringBuffer();
            sb.append(bundle.getString("comment"));
            sb.append("（通过@示例应用 录制）");
            
            bundle.putString("comment", sb.toString());
        }
        
        TencentOpenAPI.addShare(QqAccessToken, "YOUR_QQ_APP_ID", openid, bundle, new ShareCallback(this, activity));
    }
    
    /**
     * 启动QQ授权页面
     */
    @Override
    public void startLogin(Activity context, Handler handler)
    {
        // 设置广播接收器
        registerReceiver(handler);
        
        Intent i = new Intent(context, TAuthView.class);
        i.putExtra("client_id", "YOUR_QQ_APP_ID");
        i.putExtra("scope", "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album");
        i.putExtra("target", "_slef");
        i.putExtra("callback", "tencentauth://auth.qq.com");
        LoginActivity.isThirdPressed = false;
        context.startActivity(i);
    }
    
    @Override
    public void clear(Handler handler)
    {
        try
        {
            // 移除侦听
            if (receiver != null)
            {
                // Whether or not a receiver existed, clear always finishes by sending what=1
                // through SnsOAuthTask.send.
                release();
            }
        }
        catch (Exception e)
        {
        }
        SnsOAuthTask.send(handler, 1, null);
    }
    
    @Override
    public void verify(String oauth_verifier, Handler handler)
    {
        // Uses the stored token; UserInfoCallback saves the profile and reports to the Handler.
        String accessToken = LoginUtils.getQqAccessToken();
        TencentOpenAPI.userInfo(accessToken, "YOUR_QQ_APP_ID", oauth_verifier, new UserInfoCallback(this, handler));
    }
    
    public boolean isSessionValid()
    {
        boolean result = false;
        
        String qq_access_token = KOKApplication.preference.getString("qq_access_token");
        String qq_access_token_expires_in = KOKApplication.preference.getString("qq_expires_in");
        // A session needs both a stored token and a stored lifetime. The deadline itself comes
        // from qq_deadline, which AuthResultReceiver writes along with them. Example: a deadline
        // 1000 ms in the past clears the QQ data and returns false.
        if (!TextUtils.isEmpty(qq_access_token) && !TextUtils.isEmpty(qq_access_token_expires_in))
        {
            long deadlineTime = Long.parseLong(KOKApplication.preference.getString("qq_deadline"));
            DebugLog.info("QQ时效：" + new Date(deadlineTime).toLocaleString());
            if (System.currentTimeMillis() >= deadlineTime)
            {
                // 授权已过期，清除QQ登录信息
                LoginUtils.clearQq();
            }
            else
            {
                result = true;
            }
        }
        
        return result;
    }
    
}
