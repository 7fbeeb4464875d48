package unnamed;

import android.content.Context;

/**
 * Netease sign-in and share (prefix netease, type "ne").
 */
public class NeteaseOAuth extends SnsOAuthTask
{
    public NeteaseOAuth(Context _context)
    {
        super(_context, "ne", "netease");
    }
}
