/*
 * Receives Firebase push token updates and hands each new token to BeltatraApp on the main thread.
 * Received messages are only passed on to the base service.
 */
package com.beltatra.studio.notification;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.beltatra.BeltatraApp;
import com.beltatra.presto.util.Log2;

@Keep
public class PushRegistrar extends FirebaseMessagingService
{
	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		super.onMessageReceived(message);
	}

	@Override
	public void onNewToken(final String token)
	{
		super.onNewToken(token);
		Log2.logInfo("Push token registered");

		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				Log2.logInfo("Received push token");
				BeltatraApp.get().setPushToken(token);
			}
		};

		// Posting to the main looper runs setPushToken on the UI thread, since Firebase delivers
		// new tokens on a background thread.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
