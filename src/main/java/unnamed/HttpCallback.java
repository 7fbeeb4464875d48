package unnamed;

import android.content.Context;

/**
 * The name most callers use for RequestCallback; code hands an HttpCallback wherever a
 * RequestCallback is taken.
 */
public abstract class HttpCallback extends RequestCallback {

    public HttpCallback(Context context) {
        super(context);
    }
}
