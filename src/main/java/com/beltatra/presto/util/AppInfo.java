/*
 * Captures fixed app and device details once, at construction: the app label, version name and
 * code from the package manager, the secure Android ID, and the build model, release and hardware
 * strings.
 */
package com.beltatra.presto.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.beltatra.presto.Presto;

public class AppInfo
{
    public final String versionName;
    public final int versionCode;
    public final String platform;
    public final String model;
    public final String osVersion;
    public final String androidId;
    public final String name, vendor;

    public AppInfo(Context c)
    {
        try
        {
            PackageManager pm = c.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(c.getPackageName(), 0);
            name = pm.getApplicationLabel(ai).toString();
            final PackageInfo info = pm.getPackageInfo(c.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
            // The ID is read through Presto.activity rather than the passed context, so an
            // activity must be available even when c is another kind of context.
            androidId = Settings.Secure.getString(Presto.activity().getContentResolver(), Settings.Secure.ANDROID_ID);
            platform = "Android";
            model = Build.MODEL;
            osVersion = Build.VERSION.RELEASE;
            vendor = Build.HARDWARE;
        }
        catch (Exception ex)
        {
            // Any lookup failure, such as a missing package, is rethrown unchecked, so no instance
            // exists with unassigned fields.
            throw new RuntimeException(ex);
        }
    }
}
