/*
 * Runnable that shows the share-succeeded string as a short toast, using the QqAuthManager
 * application context reached through its ShareCallback.
 */
package unnamed;

import android.widget.Toast;

import com.garreno.ntc.kok.R;

class ShareSuccessToast implements Runnable
{
    final ShareCallback share;
    

    ShareSuccessToast(ShareCallback _share)
    {
        this.share = _share;
    }
    
    @Override
    public void run()
    {
        Toast.makeText(share.owner.appContext, share.owner.appContext.getString(R.string.tencent_send_success), Toast.LENGTH_SHORT).show();
    }
    
}
