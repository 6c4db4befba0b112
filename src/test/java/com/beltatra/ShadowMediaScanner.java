package com.beltatra;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

/**
 * The media scanner as a device runs it: it scans each file and tells the caller later that it is done. Robolectric's
 * own shadow only records the paths and never calls back, so a saved photo would never be reported.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner extends ShadowMediaScannerConnection
{
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback)
    {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, null);
        if (callback != null)
            for (String path : paths)
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, Uri.fromFile(new File(path))));
    }
}
