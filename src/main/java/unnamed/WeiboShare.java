package unnamed;

import android.content.Context;

import com.garreno.ntc.kok.KOKApplication;

import oauth.SocialNetwork;

/**
 * Sina Weibo sign-in and share (prefix sina). Like QQ it also keeps sina_deadline, the time the
 * token runs out.
 */
public class WeiboShare extends SnsOAuthTask
{
    public WeiboShare(Context _context)
    {
        super(_context, "sina", "sina");
    }
    
    @Override
    void saveGrant(SocialNetwork.Grant grant)
    {
        super.saveGrant(grant);
        long deadline = System.currentTimeMillis() + grant.expiresIn * 1000;
        KOKApplication.preference.putString("sina_deadline", deadline + "");
    }
}
