// Stand-in for the Facebook SDK: the callback manager behind CallbackManager.Factory. It routes an
// activity result by its request code to the callback registered for that code. The codes lie in
// 9500-9699, the range that the app forwards to its CallbackManager.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager
{
    public static final int LOGIN_REQUEST_CODE = 9500;
    public static final int SHARE_REQUEST_CODE = 9501;

    public interface Callback
    {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    /**
     * A later callback for the same request code replaces the earlier one.
     */
    public void registerCallback(int requestCode, Callback callback)
    {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
