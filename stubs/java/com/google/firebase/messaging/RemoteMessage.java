// Stand-in for Firebase Cloud Messaging: a push message, with its sender, its data payload and an
// optional notification body. Tests build one with the public constructor.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage
{
    public static class Notification
    {
        private final String body;

        Notification(String body)
        {
            this.body = body;
        }

        public String getBody()
        {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * For tests: a null data map stands for an empty one, a null body for a data-only message.
     */
    public RemoteMessage(String from, Map<String, String> data, String notificationBody)
    {
        this.from = from;
        this.data = data != null ? data : new HashMap<String, String>();
        notification = notificationBody != null ? new Notification(notificationBody) : null;
    }

    public String getFrom()
    {
        return from;
    }

    public Map<String, String> getData()
    {
        return data;
    }

    public Notification getNotification()
    {
        return notification;
    }
}
