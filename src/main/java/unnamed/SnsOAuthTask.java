package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garreno.ntc.kok.KOKApplication;

import java.util.HashMap;
import java.util.Map;

import oauth.SocialNetwork;

/**
 * Sign-in and share for a network reached through the oauth.SocialNetwork stand-in. The account
 * is kept in the preferences under the network's prefix: _access_token, _expires_in, _uid and
 * _deadline (the time the token runs out), then _name, _head_url and _gender once verify has read
 * the profile.
 */
abstract class SnsOAuthTask extends OAuthTask
{
    private final String network;
    
    private final String prefix;
    
    SnsOAuthTask(Context _context, String network, String prefix)
    {
        super(_context);
        this.network = network;
        this.prefix = prefix;
    }
    
    static void send(Handler handler, int what, Object obj)
    {
        if (handler != null)
        {
            Message m = new Message();
            m.what = what;
            m.obj = obj;
            handler.sendMessage(m);
        }
    }
    
    String getAccessToken()
    {
        return KOKApplication.preference.getString(prefix + "_access_token");
    }
    
    /**
     * Saves the granted token; subclasses keep more.
     */
    void saveGrant(SocialNetwork.Grant grant)
    {
        KOKApplication.preference.putString(prefix + "_access_token", grant.accessToken);
        KOKApplication.preference.putString(prefix + "_expires_in", String.valueOf(grant.expiresIn));
        KOKApplication.preference.putString(prefix + "_uid", grant.uid);
        long deadline = System.currentTimeMillis() + grant.expiresIn * 1000;
        KOKApplication.preference.putString(prefix + "_deadline", deadline + "");
    }
    
    /**
     * A local check, like QqAuthManager.isSessionValid: a stored token before its stored deadline.
     */
    public boolean isTokenValid()
    {
        String deadline = KOKApplication.preference.getString(prefix + "_deadline");
        return !TextUtils.isEmpty(getAccessToken()) && !TextUtils.isEmpty(deadline)
                && System.currentTimeMillis() < Long.parseLong(deadline);
    }
    
    @Override
    public void startLogin(Activity context, Handler handler)
    {
        setHandler(handler);
        SocialNetwork.Grant grant = SocialNetwork.authorize(network);
        saveGrant(grant);
        send(this.handler, 1, grant.uid);
    }
    
    @Override
    public void verify(String uid, Handler handler)
    {
        SocialNetwork.Profile profile = SocialNetwork.profile(network, getAccessToken(), uid);
        if (profile == null)
        {
            send(handler, 2, network + " : no profile for " + uid);
            return;
        }
        KOKApplication.preference.putString(prefix + "_name", profile.name);
        KOKApplication.preference.putString(prefix + "_head_url", profile.headUrl);
        KOKApplication.preference.putInt(prefix + "_gender", profile.gender);
        send(handler, 1, profile.uid);
    }
    
    /**
     * Ends the session at the network; the stored keys are cleared by LoginUtils.
     */
    @Override
    public void clear(Handler handler)
    {
        SocialNetwork.revoke(network, getAccessToken());
        send(handler, 1, null);
    }
    
    /**
     * Sends a share (bundle keys such as shareContent, shareImage) with the stored token.
     */
    @Override
    protected void restoreState(Activity activity, Bundle bundle)
    {
        Map<String, String> fields = new HashMap<String, String>();
        for (String key : bundle.keySet())
        {
            fields.put(key, String.valueOf(bundle.get(key)));
        }
        if (SocialNetwork.share(network, getAccessToken(), fields) == null)
        {
            DebugLog.error(network + " share failed: token not valid");
        }
    }
}
