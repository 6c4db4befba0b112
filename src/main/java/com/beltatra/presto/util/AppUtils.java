/*
 * Static helpers for Android code: a rounded percentage drop, current time, FileProvider URIs,
 * quiet closing and copying of streams, the clipboard, opening links, and starting an app or its
 * Play store page. The Context comes from WindowManager.get() or Presto.activity(), not from a
 * parameter.
 */
package com.beltatra.presto.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.beltatra.presto.Presto;
import com.beltatra.presto.window.WindowManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppUtils {

    /**
     * Gives the drop from first to second as a whole percent, rounded half up and never negative.
     * For example, first 200 and second 150 give 25.5, truncated to 25; a rise gives 0; and first
     * 0 returns 0 instead of dividing.
     */
    public static int percentDrop(float first, float second) {
        return first == 0 ? 0 : Math.max(0, (int) ((double) (100 * (1 - (second / first))) + 0.5));
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static Uri getUriForFile(File file) {
        Context ctx = WindowManager.get();
        // The authority is the package name plus ".provider", so a FileProvider must be declared
        // under that name, and the file must lie in one of its configured paths.
        return FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName() + ".provider", file);
    }

    /**
     * Closes the closable while suppressing an {@code IOException}.
     */
    public static void closeQuietly(Closeable closable) {
        try {
            if (closable != null) {
                closable.close();
            }
        } catch (IOException e) {
            // Ignore
        }
    }

    /*
     * Stream Manipulation
     */

    public static void copyStream(InputStream in, OutputStream out, boolean closeIn, boolean closeOut) throws IOException {
        // Copies until read returns -1. The streams are closed only after a full copy, so if read
        // or write throws, neither stream is closed here.
        byte buffer[] = new byte[10240];
        int len = 0;
        while ((len = in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, len);
        }
        if (closeIn) {
            in.close();
        }
        if (closeOut) {
            out.close();
        } else {
            // A stream left open is still flushed so that buffered bytes reach their destination.
            out.flush();
        }
    }

    public static void copyToClipboard(String str) {
        Activity activity = Presto.activity();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", str);
        clipboard.setPrimaryClip(clip);
    }

    public static void openUrl(String url) {
        // No exception is caught here, so when no app handles the URL, the error goes to the
        // caller.
        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        Activity activity = Presto.activity();
        activity.startActivity(viewIntent);
    }

    public static boolean isTablet() {
        return WindowManager.get().isTablet();
    }

    public static void noop() {
    }

    /**
     * Send the user to the specified app, if it is installed
     * otherwise send the user to the app entry on the Google Play store.
     */
    public static void openAppOrStore(String appName) {
        try {
            Activity activity = Presto.activity();
            // This returns null when the package is not installed or has no launcher activity, and
            // the code then falls back to a market link.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + appName));
            }
            activity.startActivity(intent);
        } catch (Exception error) {
            // the intent could not be started, open the store page in the browser.
            openUrl("https://play.google.com/store/apps/details?id=" + appName);
        }
    }

    public static void rateApp() {
        Activity activity = Presto.activity();
        String appid = activity.getPackageName();
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Uses this app's own package name, so the store opens on this app's page.
            marketIntent.setData(Uri.parse("market://details?id=" + appid));
            activity.startActivity(marketIntent);
        } catch (Exception error) {
            openUrl("https://play.google.com/store/apps/details?id=" + appid);
        }
    }

}
