package com.beltatra.presto.share;

import android.content.Intent;

import com.beltatra.presto.Presto;
import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.util.AppUtils;

import java.io.File;

/**
 * Builds one ACTION_SEND intent from the subject, the text and an optional JPEG file. It launches
 * the intent through a chooser and calls back when the broadcaster delivers message type 26.
 */
public class SocialShareHelper implements MessageListener {

	public interface SocialShareCallback {
		void onComplete();
	}

	private SocialShareCallback listener;

	public void share(String title, String subject, String text, String filePath, SocialShareCallback callback)
	{
		try {
			this.listener = callback;
			Presto.get().mBroadcaster.addListener(this);

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			if ( filePath != null ) {
				shareIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getUriForFile(new File(filePath)));
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.setType("image/jpeg");
			} else {
				shareIntent.setType("text/plain");
			}
			Intent chooserIntent = Intent.createChooser(shareIntent, title);
			// request code 26 comes back as the share-completed message
			Presto.activity().startActivityForResult(chooserIntent, 26);
		} catch ( Exception ex ) {
			Presto.get().mBroadcaster.removeListener(this);
		}
	}

	@Override
	public void listenToMessage(int msgType, Object sender, Object data) {
		if ( msgType == 26 ) {
			Presto.get().mBroadcaster.removeListener(this);
			if (listener != null) {
				listener.onComplete();
			}
		}
	}
}
