/*
 * Runnable that shows the share-failed string as a short toast, using the QqAuthManager
 * application context reached through its ShareCallback.
 */
package unnamed;

import android.widget.Toast;

import com.garreno.ntc.kok.R;

class ShareFailToast implements Runnable
{
	final ShareCallback share;
    

    ShareFailToast(ShareCallback _share)
    {
    	this.share = _share;
    }
    
    @Override
    public void run()
    {
        Toast.makeText(share.owner.appContext, share.owner.appContext.getString(R.string.tencent_send_failed), Toast.LENGTH_SHORT).show();
    }
}
