/*
 * Checks push handling by calling the two services directly, as the messaging library would. A new
 * token must reach the server's device record and the saved settings, and be sent again on the
 * next start. A message must show as an alert while the app is up, else become a notification.
 * device reads the first device record in the test server's store, so startToHome must have
 * recorded one first; notifications reads what the shadow notification manager has posted.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.beltatra.presto.json.Json;
import com.beltatra.presto.util.FileUtil;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.notification.PushReceiver;
import com.beltatra.studio.notification.PushRegistrar;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** J37: push tokens handed to PushRegistrar, messages handed to PushReceiver (as Firebase would). */
public class PushTest extends AppTest
{
    private Map<String, Object> device()
    {
        // iterator().next() throws if no device has been recorded yet.
        return server.store.devices.values().iterator().next();
    }

    private List<Notification> notifications()
    {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aNewTokenIsSavedAndSentWithSetupAgain() throws Exception
    {
        startToHome();
        assertNull(device().get("token"));
        // setupService creates the service and runs its creation callback before the token is
        // delivered.
        Robolectric.setupService(PushRegistrar.class).onNewToken("token-1");
        waitUntil("the token on the server", () -> "token-1".equals(device().get("token")));
        // The token must also be written to settings.json under pushToken.
        PropertyBag settings = (PropertyBag) Json.fromJson(FileUtil.readString(FileUtil.getFilesPath("settings.json"), "UTF8"));
        assertEquals("token-1", settings.getString("pushToken"));

        // the server keeps what each setup sends: the next start's setup sends the saved token
        restart();
        waitUntil("the home window", () -> showing("HomeWindow") && !showing("SplashWindow"));
        // After the restart's setup, the server must still hold token-1.
        assertEquals("token-1", device().get("token"));
    }

    @Test
    public void aMessageShowsAnAlertWhileTheAppIsUpElseANotificationThatOpensIt()
    {
        startToHome();
        PushReceiver receiver = Robolectric.setupService(PushReceiver.class);
        // With the app up and no alert showing, the text becomes an alert and nothing is posted.
        receiver.onMessageReceived(new RemoteMessage("sender", null, "Your photo is ready"));
        idle(100);
        assertEquals("Your photo is ready", alertText());
        assertEquals(0, notifications().size());

        // A message carrying only mp_message data, arriving while the first alert is still up,
        // must be posted as a notification instead.
        receiver.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("mp_message", "A question"), null));
        idle(100);
        assertEquals("with an alert up: a notification", "A question", shadowOf(notifications().get(0)).getContentText());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull("posted on a channel of the app, as Android 8 and later require", manager.getNotificationChannel(notifications().get(0).getChannelId()));

        // The activity is paused, stopped and destroyed and controller is nulled, so the app is no
        // longer up when the next message arrives.
        controller.pause().stop().destroy();
        controller = null;
        receiver.onMessageReceived(new RemoteMessage("sender", null, "Your order is done"));
        idle(100);
        Notification note = notifications().get(0);
        assertEquals("Your order is done", shadowOf(note).getContentText());
        // Tapping that notification must start WindowManager.
        assertEquals(WindowManager.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
