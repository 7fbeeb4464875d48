/*
 * Handles the user-info reply requested by QqAuthManager.verify. On success it stores the nickname
 * and the getIcon_100 avatar URL in preferences, writes gender as a fixed 0 without reading it
 * from the reply, and posts what=1. On failure it posts what=2 with no text, unlike
 * OpenIdCallback, which attaches the code and message.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.garreno.ntc.kok.KOKApplication;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

class UserInfoCallback implements Callback
{

    private final Handler handler;

	final QqAuthManager owner;

    

    UserInfoCallback(QqAuthManager _owner, Handler _handler)
    {
    	this.owner = _owner;
        this.handler = _handler;
    }
    
    @Override
    public void onFail(int ret, String msg)
    {
        if (handler != null)
        {
            Message m = new Message();
            m.what = 2;
            handler.sendMessage(m);
        }
    }
    
    @Override
    public void onSuccess(Object response)
    {
        // The cast assumes the response is a UserInfo; any other type throws ClassCastException
        // before anything is saved.
        UserInfo userInfo = (UserInfo) response;
        
        // 保存用户信息
        String name = userInfo.getNickName();
        KOKApplication.preference.putString("qq_name", name);
        KOKApplication.preference.putString("qq_head_url", userInfo.getIcon_100());
        KOKApplication.preference.putInt("qq_gender", 0);
        
        if (handler != null)
        {
            Message m = new Message();
            m.what = 1;
            handler.sendMessage(m);
        }
    }
    
}
