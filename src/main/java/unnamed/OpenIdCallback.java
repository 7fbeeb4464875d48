/*
 * Receives the result of the open-id lookup that AuthResultReceiver starts. On success it stores
 * the open id under qq_open_id, which QqAuthManager.restoreState later reads for sharing, and
 * posts what=1 with the response text. On failure it posts what=2 with "code : message", the same
 * failure format AuthResultReceiver uses.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.garreno.ntc.kok.KOKApplication;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

class OpenIdCallback implements Callback
{
    private final Handler handler;

    final AuthResultReceiver receiver;
    
    OpenIdCallback(AuthResultReceiver _receiver, Handler _handler)
    {
        this.receiver = _receiver;
        this.handler = _handler;
    }
    
    @Override
    public void onFail(int ret, String msg)
    {
        if (handler != null)
        {
            Message m = new Message();
            m.what = 2;
            m.obj = ret + " : " + msg;
            handler.sendMessage(m);
        }
    }
    
    @Override
    public void onSuccess(Object response)
    {
        // The cast assumes the response is an OpenId; any other type throws ClassCastException
        // before anything is stored.
        OpenId o = (OpenId) response;
        String openid = o.getOpenId();
        KOKApplication.preference.putString("qq_open_id", openid);
        
        if (handler != null)
        {
            Message m = new Message();
            m.what = 1;
            m.obj = response.toString();
            handler.sendMessage(m);
        }
    }
    
}
