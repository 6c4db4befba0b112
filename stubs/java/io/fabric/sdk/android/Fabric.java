// Stand-in for Fabric: starts kits. Nothing is sent; the kits given are kept in kits (for tests to
// read) and written to the log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric
{
    private static final String TAG = "Fabric";

    private static Fabric instance;

    /**
     * Read by tests: every kit given to with, oldest first.
     */
    public static final List<Kit<?>> kits = new ArrayList<Kit<?>>();

    public static Fabric with(Context context, Kit<?>... given)
    {
        kits.addAll(Arrays.asList(given));
        Log.i(TAG, "With " + Arrays.toString(given));
        if (instance == null)
        {
            instance = new Fabric();
        }
        return instance;
    }
}
