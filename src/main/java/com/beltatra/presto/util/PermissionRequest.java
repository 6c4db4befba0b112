package com.beltatra.presto.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.beltatra.presto.Presto;
import com.beltatra.presto.event.MessageListener;

/**
 * Utility class to get permissions, requiring a listener to handle the result of the async request.
 * The listener receives message 100 when all permissions are granted, 101 otherwise.
 */
public class PermissionRequest
{
    /**
     * At most one request may be pending. The field is cleared before each callback, so a listener
     * may start a new request from inside it.
     */
    private static MessageListener listener;

    /**
     * Only results carrying the request code used in request() are handled. Other codes are
     * ignored and leave the listener pending.
     */
    public static void handleResult(int requestCode, String permissions[], int[] grantResults)
    {
        if (requestCode != 123456) return;

        // If any rejected, this is considered a rejection, and so is an interrupted request, whose
        // results come back empty.
        boolean hasAllPermission = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++)
        {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
            {
                hasAllPermission = false;
                break;
            }
        }
        if (hasAllPermission)
        {
            // Allow the requester to receive the message after it assigns itself to the UI.
            final MessageListener listenerCopy = listener;
            listener = null;
            listenerCopy.listenToMessage(100, permissions, null);
        } else
        {
            // Allow the requester to receive the message after it assigns itself to the UI.
            final MessageListener listenerCopy = listener;
            listener = null;
            listenerCopy.listenToMessage(101, permissions, null);
        }
    }

    /**
     * If every permission is already granted, message 100 arrives synchronously before this
     * returns. Otherwise it arrives later through handleResult().
     */
    public static void request(String[] permissions, MessageListener listener)
    {
        if (PermissionRequest.listener != null)
        {
            throw new IllegalStateException("PermissionManager already has a listener.");
        }
        // Both checks run before the listener is stored, so a rejected call leaves no pending
        // state.
        if (permissions.length == 0)
        {
            throw new IllegalArgumentException("PermissionManager set cannot be empty.");
        }
        PermissionRequest.listener = listener;
        final Activity activity = Presto.activity();
        for (int i = 0; i < permissions.length; i++)
        {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED)
            {
                // The whole array is requested, including permissions already granted.
                ActivityCompat.requestPermissions(activity, permissions, 123456);
                return; // Return, not break, otherwise listener will be nullified prematurely.
            }
        }

        // Allow the requester to receive the message after it assigns itself to the UI.
        final MessageListener listenerCopy = PermissionRequest.listener;
        PermissionRequest.listener = null;
        listenerCopy.listenToMessage(100, permissions, null);
    }
}
