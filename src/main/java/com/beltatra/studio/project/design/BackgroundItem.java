package com.beltatra.studio.project.design;

import android.net.Uri;

import com.beltatra.feed.FeedItem;
import com.beltatra.presto.image.PhotoCallback;
import com.beltatra.presto.image.ViewPhotoCallback;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.view.UIImageView;

/**
 * A background design. DesignLibrary groups these in lookbooks, looks them up by getId and
 * searches getSearchText.
 */
public interface BackgroundItem extends FeedItem {

	public String getName();


	/**
	 * size is the requested image size; CameraBackground passes it to PhotoLoader as the size.
	 */
	public void loadImage(final int size,
                          final PhotoCallback callback);


	public void loadImageInto(final UIImageView target,
                              final int         imageThreshold,
                              final ViewPhotoCallback callback);


	public int getType();


	public int getDemand();


	public void loadPreviewInto(final UIImageView target,
                               final int         imageThreshold,
                               final ViewPhotoCallback callback);


	public String getId();


	// is the image stored on the device?  (camera images are)
	public boolean isLocal();


    public Lookbook getParent();


	public String getDescription();

	// returns the text matched when searching
	public String getSearchText();


	public PropertyBag toJson();


	@Override
	public String getLargeImageUrl();


	public Uri getUri();
}
