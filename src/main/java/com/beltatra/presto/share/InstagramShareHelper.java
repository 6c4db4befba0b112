/*
 * Sends one JPEG with a subject and text to Instagram through a SEND intent aimed directly at the
 * Instagram package. When no matching activity resolves, it opens the app or its store listing
 * instead. Before launching, the helper registers itself with the app broadcaster. A message of
 * type 27, the same number used as the request code, unregisters it and fires the callback stored
 * by the last shareToInstagram call.
 */
package com.beltatra.presto.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.beltatra.presto.Presto;
import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.Log2;

import java.io.File;

public class InstagramShareHelper implements MessageListener {

	private InstagramShareCallback callback;

	public interface InstagramShareCallback {
		void onComplete();
	}

	public void shareToInstagram(String title, String comment, String imagePath, InstagramShareCallback callback) {

		// Kept in a field because completion arrives later, through listenToMessage; a second
		// share before completion replaces it.
		this.callback = callback;

		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("image/jpeg");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, comment);
		intent.putExtra(Intent.EXTRA_STREAM, AppUtils.getUriForFile(new File(imagePath)));

		PackageManager pm = Presto.activity().getPackageManager();
		boolean hasInstagram = false ;
		// Scans the activities that accept this intent and targets the first whose lower-cased
		// package name starts with the Instagram prefix; setPackage then makes the launch skip the
		// system chooser.
		for ( final ResolveInfo app : pm.queryIntentActivities(intent, 0) ) {
			if (app.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) {
				hasInstagram = true;
				intent.setPackage(app.activityInfo.packageName);
				break;
			}
		}

		if (hasInstagram) {
			try {
				// Registered before the launch so the completion message cannot arrive while
				// nothing is listening; the catch below undoes it when the launch throws.
				Presto.get().mBroadcaster.addListener(this);
				// request code 27 comes back as the share-completed message
				Presto.activity().startActivityForResult(intent, 27);
			} catch (Exception exception) {
				Presto.get().mBroadcaster.removeListener(this);
				Log2.logException(exception);
			}
		} else {
			AppUtils.openAppOrStore("com.instagram.android");
		}
	}

	@Override
	public void listenToMessage(int msgType, Object sender, Object data) {
		// Other message types pass through untouched; the helper unregisters on the first 27 so it
		// fires once per share.
		if ( msgType == 27 ) {
			Presto.get().mBroadcaster.removeListener(this);
			if ( callback != null ) {
				callback.onComplete();
			}
		}
	}
}
