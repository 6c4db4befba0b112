/*
 * Builds one ACTION_SEND_MULTIPLE intent step by step: addFile collects file URIs, and setSubject
 * and setText add extras. share then wraps the intent in a system chooser and launches it with
 * request code 25. Until message 25 arrives through the app broadcaster, the sender stays
 * registered as a listener. That message unregisters it and calls the stored callback. Files and
 * text must be added before share, which reads them at that moment.
 */
package com.beltatra.presto.share;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.beltatra.presto.Presto;
import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class MultiShareSender implements MessageListener {

	public static interface ShareCallback {
		void onComplete();
	}

	private Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
	private ArrayList<Uri> streamUris = new ArrayList<Uri>();
	private ShareCallback listener;

	public void addFile(File file)
	{
		// Each file becomes a URI in the list that share attaches as EXTRA_STREAM; duplicates are
		// kept.
		streamUris.add(AppUtils.getUriForFile(file));
	}

	public void setSubject(String message)
	{
		if ( message != null ) {
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, message);
		}
	}

	public void share(String title, ShareCallback callback)
	{
		try {
			this.listener = callback;
			Presto.get().mBroadcaster.addListener(this);

			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The list is attached only here, so files added after share are not part of that
			// launch.
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streamUris);
			Intent chooserIntent = Intent.createChooser(shareIntent, title);
			// request code 25 comes back as the share-completed message
			Presto.activity().startActivityForResult(chooserIntent, 25);
		} catch ( Exception ex ) {
			// Unregisters when anything in the launch throws, so a failed share leaves no listener
			// behind.
			Presto.get().mBroadcaster.removeListener(this);
		}
	}

	public void setText(String text, boolean isHtml)
	{
		if ( text != null ) {
			// The HTML branch stores the parsed text and the type text/html, the other stores the
			// raw string and text/plain; the last call wins for both extra and type.
			if (isHtml) {
				shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
				shareIntent.setType("text/html");
			} else {
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				shareIntent.setType("text/plain");
			}
		}
	}

	@Override
	public void listenToMessage(int msgType, Object sender, Object data) {
		if ( msgType == 25 ) {
			Presto.get().mBroadcaster.removeListener(this);
			if (listener != null) {
				listener.onComplete();
			}
		}
	}
}
