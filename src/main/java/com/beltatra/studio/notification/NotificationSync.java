/*
 * Re-sends the device setup, passing true and no callback.
 */
package com.beltatra.studio.notification;

import com.beltatra.app.setup.DeviceSetup;

public class NotificationSync
{
	public void sync()
	{
		new DeviceSetup().send(true, null);
	}
}
