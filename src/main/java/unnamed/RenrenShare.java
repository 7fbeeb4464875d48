package unnamed;

import android.content.Context;

/**
 * Renren sign-in and share (prefix rr).
 */
public class RenrenShare extends SnsOAuthTask
{
    public RenrenShare(Context _context)
    {
        super(_context, "rr", "rr");
    }
}
