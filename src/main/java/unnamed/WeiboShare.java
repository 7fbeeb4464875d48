package unnamed;

import android.content.Context;

/**
 * Sina Weibo sign-in and share (prefix sina).
 */
public class WeiboShare extends SnsOAuthTask
{
    public WeiboShare(Context _context)
    {
        super(_context, "sina", "sina");
    }
}
