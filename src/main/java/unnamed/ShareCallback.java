/*
 * Reports the outcome of a share started by QqAuthManager.restoreState. It posts ShareFailToast or
 * ShareSuccessToast onto the activity's UI thread, and shows nothing when the activity is null.
 */
package unnamed;

import android.app.Activity;

import com.tencent.tauth.http.Callback;

class ShareCallback implements Callback
{
	final QqAuthManager owner;
    private final Activity activity;
    
    ShareCallback(QqAuthManager _owner, Activity _activity)
    {
    	this.owner = _owner;
        this.activity = _activity;
    }
    
    @Override
    public void onFail(int ret, String msg)
    {
        // 提示分享失败
        if (activity != null)
        {
            activity.runOnUiThread(new ShareFailToast(this));
        }
    }
    
    @Override
    public void onSuccess(Object response)
    {
        // 提示分享成功
        if (activity != null)
        {
            activity.runOnUiThread(new ShareSuccessToast(this));
        }
    }
    
}
