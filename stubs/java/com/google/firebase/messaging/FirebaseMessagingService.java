// Stand-in for Firebase Cloud Messaging: the service that receives push tokens and messages. No
// connection is opened, so tokens and messages reach a subclass only when a test hands them to
// onNewToken and onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service
{
    private static final String TAG = "FirebaseMessaging";

    public FirebaseMessagingService()
    {
    }

    public void onMessageReceived(RemoteMessage message)
    {
        Log.i(TAG, "Message from " + message.getFrom());
    }

    public void onNewToken(String token)
    {
        Log.i(TAG, "New token " + token);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
