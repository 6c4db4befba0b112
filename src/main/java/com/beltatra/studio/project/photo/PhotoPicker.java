package com.beltatra.studio.project.photo;

import android.net.Uri;

import com.beltatra.presto.Presto;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.PhotoChooser;
import com.beltatra.studio.biz.R;

/**
 * Provides an interface for users to select a photo from the collection on their devices.
 * After the user is done, the result callback will be invoked with the data retrieved.
 */
public class PhotoPicker implements PhotoChooser.ChoiceCallback {

	private PhotoCallback callback;


	@Override
	public void onCancelled() {
	}

	@Override
	public void onPhotoSelected(Uri uri) {
		try {
			Photo photo = new Photo(uri, 750, false);
			// Photos wider than 2.5 times their height are refused as panoramic.
			if (photo.aspectRatio() > 2.5f) {
				AlertWindow.showMessageById(R.string.frg_chooser_panoramicerr);
			}
			else if (photo.width < 500 && photo.height < 500) {
				AlertWindow.showMessageById(R.string.frg_chooser_imagetoosmallerr);
			}
			else {
				// Orientation is fixed only after both checks pass.
				photo = photo.fixOrientation(uri);
				callback.onPhotoReady(photo, uri);
			}
		} catch (Exception e) {
			Log2.logException(e);
			AlertWindow.showMessageById(R.string.frg_chooser_retrieveerr);
		}
	}

	/**
	 * Displays a dialog and lets the user pick a photo from the device.
	 * @param callback Recipient of the photo result.
	 */
	public void pickPhoto(PhotoCallback callback) {
		// The callback is kept in a field. A second pickPhoto before the result arrives replaces it.
		this.callback = callback;
		PhotoChooser.askUserForPhoto(null, 5, Presto.activity(), this);
	}


	/**
	 * Every object that needs to receive the results of the PhotoPicker must implement this
	 * method and will be invoked appropriately when a photo is ready for use.
	 */
	public interface PhotoCallback {
		void onPhotoReady(Photo photo, Uri uri);
	}

}
