package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Sign-in and share for one social network. Results go to the caller's Handler: what 1 for
 * success (the sign-in message carries a non-null obj, which LoginActivity logs), 2 for failure.
 */
public abstract class OAuthTask
{
    protected Context appContext;
    
    protected Handler handler;
    
    public OAuthTask(Context _context)
    {
        this.appContext = _context;
    }
    
    /**
     * Sends a share; bundle holds its fields.
     */
    protected abstract void restoreState(Activity activity, Bundle bundle);
    
    public abstract void startLogin(Activity context, Handler handler);
    
    public abstract void clear(Handler handler);
    
    /**
     * Reads the profile of uid with the stored token and saves it.
     */
    public abstract void verify(String uid, Handler handler);
    
    public void authorize(Activity activity, Handler handler)
    {
        setHandler(handler);
        startLogin(activity, handler);
    }
    
    public void authorize(Activity activity, Bundle bundle)
    {
        restoreState(activity, bundle);
    }
    
    public void share(Activity activity, Bundle bundle)
    {
        restoreState(activity, bundle);
    }
    
    public void logout(Handler handler)
    {
        clear(handler);
    }
    
    /**
     * The bind flows' step after authorize: the account's profile is read again for uid.
     */
    public void refreshToken(String uid, Handler handler)
    {
        verify(uid, handler);
    }
    
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }
}
