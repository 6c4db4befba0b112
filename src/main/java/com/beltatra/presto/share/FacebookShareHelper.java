/*
 * Shares one local image through the Facebook share dialog, or opens the Facebook app or its store
 * listing when the dialog cannot show photo content. One lazily created instance owns a single
 * CallbackManager. The hosting activity reaches it through getCallbackManager and must pass its
 * activity results to it, as the Facebook SDK requires, for a dialog result to arrive. Only a
 * successful share calls the caller's onComplete; cancel and error do nothing.
 */
package com.beltatra.presto.share;

import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.FacebookException;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.beltatra.presto.Presto;
import com.beltatra.presto.util.AppUtils;

import java.io.File;

public class FacebookShareHelper {

	public interface FacebookShareCallback {
		void onComplete();
	}

	private static FacebookShareHelper instance;
	private final CallbackManager callbackManager;

	private FacebookShareHelper() {
		callbackManager = CallbackManager.Factory.create();
	}

	/**
	 * Builds the instance on the first call and returns the same one afterwards, so every share
	 * registers with the same CallbackManager.
	 */
	public static FacebookShareHelper getInstance() {
		if (instance == null) {
			instance = new FacebookShareHelper();
		}
		return instance;
	}

	public CallbackManager getCallbackManager() {
		return callbackManager;
	}

	public void sharePhoto( String filePath, final FacebookShareCallback callback ) {
		// Checks whether the dialog can show photo content before building anything; when it
		// cannot, the else branch sends the user to the app or store instead.
		if (com.facebook.share.widget.ShareDialog.canShow(SharePhotoContent.class)) {
			// The image is handed to the SDK as a URI built from the file path rather than as a
			// bitmap.
			final Uri uri = AppUtils.getUriForFile(new File(filePath));
			SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
			photoBuilder.setCaption("Photo by sample.example");
			photoBuilder.setImageUrl(uri);
			SharePhoto photo = photoBuilder.build();
			SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder();
			contentBuilder.addPhoto(photo);
			SharePhotoContent content = contentBuilder.build();
			FacebookDialogBase<com.facebook.share.model.ShareContent, com.facebook.share.Sharer.Result> shareDialog = new com.facebook.share.widget.ShareDialog(Presto.activity());
			// A fresh callback is registered on the shared manager for each share and captures
			// this call's callback.
			shareDialog.registerCallback(callbackManager, new com.facebook.FacebookCallback<com.facebook.share.Sharer.Result>() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onError(FacebookException error) {
				}

				@Override
				public void onSuccess(com.facebook.share.Sharer.Result result) {
					// The callback is optional; a null one makes success silent.
					if ( callback != null ) {
						callback.onComplete();
					}
				}
			});
			shareDialog.show(content);
		} else {
			AppUtils.openAppOrStore("com.facebook.katana");
		}
	}
}
