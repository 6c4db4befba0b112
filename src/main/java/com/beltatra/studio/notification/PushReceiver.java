/*
 * Receives Firebase push messages and shows their text to the user. Each incoming message is
 * handed to the main thread, where its text is taken from the notification body or, when there is
 * no notification, from the data field mp_message. When a window manager exists and no alert is on
 * screen, a non-empty text becomes an in-app alert. Otherwise the text is posted as a system
 * notification that opens WindowManager. In both cases a pushReceived analytics event is sent for
 * each shown text.
 */
package com.beltatra.studio.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;

import java.util.Map;

@Keep
public class PushReceiver extends FirebaseMessagingService
{
	/**
	 * A fixed id means each new notification replaces the previous one instead of stacking beside
	 * it.
	 */
	private static final int BELTATRA_NOTIFICATION_ID = 123654789;
	private static final String BELTATRA_CHANNEL_ID = "lumen_channel";

	private void sendNotification(String message)
	{
		// A null or empty body, including a notification without body text, shows nothing and
		// sends no analytics event.
		if (message != null && !message.isEmpty())
		{

			WindowManager windowManager = WindowManager.get();
			// A missing window manager, or an alert already on screen, routes the text to the
			// system tray so it is never shown over another alert.
			if (windowManager == null || windowManager.isAlertShown())
			{
				NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

				Intent intent = new Intent(this, WindowManager.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_MAIN);
				// With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses one
				// pending intent and updates it with this intent.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Notification.Builder notificationBuilder = new Notification.Builder(this)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle("Lumen Lab")
					.setContentText(message)
					.setAutoCancel(true)
					.setSound(soundUri)
					.setContentIntent(pendingIntent);

				if (notificationManager != null)
				{
					// Android 8 and later post a notification only on a channel of the app.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					{
						notificationManager.createNotificationChannel(new NotificationChannel(BELTATRA_CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
						notificationBuilder.setChannelId(BELTATRA_CHANNEL_ID);
					}
					notificationManager.notify(BELTATRA_NOTIFICATION_ID, notificationBuilder.build());
				}
			}
			else
			{
				AlertWindow.showAlert("New Message", message);
			}

			EventBus.begin(AnalyticsEvent.pushReceived).send();
		}
	}

	@Override
	public void onMessageReceived(final RemoteMessage message)
	{
		// Firebase calls this method off the main thread, so the window and alert work in
		// sendNotification is posted to the main looper below.
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				Log.i("LUMEN", "Push message received from: " + message.getFrom());
				RemoteMessage.Notification notification = message.getNotification();
				if (notification != null)
				{
					sendNotification(notification.getBody());
				}
				else
				{
					Map<String,String> data = message.getData();
					if (!data.isEmpty())
					{
						String dataPush = data.get("mp_message");
						if (dataPush != null && !dataPush.isEmpty())
						{
							sendNotification(dataPush);
						}
					}
				}
			}
		};

		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
