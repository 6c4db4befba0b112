/*
 * Background backed by an image URI on the device, loaded through PhotoLoader with a rotation that
 * the constructor always sets to 0. It reports itself as local, type 1, demand 0 and disabled,
 * with no image URLs and empty search text. toJson writes the type "camera", the lookbook id, the
 * id and the URI, and fromJson rebuilds the object by looking the lookbook up again in the app's
 * design library.
 */
package com.beltatra.studio.project.design;

import android.net.Uri;

import com.beltatra.BeltatraApp;
import com.beltatra.presto.image.PhotoCallback;
import com.beltatra.presto.image.PhotoLoader;
import com.beltatra.presto.image.ViewPhotoCallback;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.studio.biz.R;

/**
 * Background taken from a photo on the device.
 */
public class CameraBackground implements BackgroundItem {

	private final Lookbook     lookbook;
	private final String       id;
	private final String       name;
    private final String       label;
	private final Uri          uri;
    /**
     * Always 0, since the constructor is the only place that sets it.
     */
    private final int          rotation;


    public CameraBackground(final Uri uri,
                               final Lookbook lookbook,
                               final String id) {
    	this.lookbook = lookbook;
		this.id = id;
    	// Name and label come from string resources; getDescription returns the label.
    	this.name = StringUtil.getResourceString(R.string.background_name);
        this.label = StringUtil.getResourceString(R.string.bkg_yourphoto);
    	this.uri = uri;
        this.rotation = 0;
	}


    public static CameraBackground fromJson(final PropertyBag pb) {
    	final String lookbookId = pb.getString("lookbookId");
    	// lookbook is null when no lookbook in the library has the stored id, or none was stored.
    	final Lookbook lookbook = BeltatraApp.get().mDesignLibrary.findLookbookById(lookbookId);
        final Uri uri = Uri.parse(pb.getString("uri"));
    	return new CameraBackground(uri, lookbook, pb.getString("id"));
    }


	@Override
	public int getType() {
		return 1;
	}

	@Override
	public int getDemand() {
		return 0;
	}

    @Override
    public String getName() {
        return name;
    }


    @Override
    public void loadImage(final int size,
                          final PhotoCallback callback) {
        // The size is passed straight to PhotoLoader with the stored URI and rotation.
        PhotoLoader.getInstance().loadUri(uri, size, rotation, callback);
    }


    @Override
    public void loadImageInto(final UIImageView target,
                              final int         size,
                              final ViewPhotoCallback callback) {
        PhotoLoader.getInstance().loadUriInto(uri, size, rotation, callback, target);
    }


    @Override
    public void loadPreviewInto(final UIImageView target,
                                final int threshold,
                                final ViewPhotoCallback callback) {
        // Preview and full load are the same; the threshold is used as the size.
        loadImageInto(target, threshold, callback);
    }


	@Override
	public String getId() {
		return id;
	}


	@Override
	public BackgroundItem getProject() {
		return this;
	}


	@Override
	public boolean isLocal() {
		return true;
	}


	@Override
	public Boolean isEnabled() {
		return false;
	}


	@Override
	public Lookbook getParent() {
		return lookbook;
	}


	@Override
	public String getDescription() {
		return label;
	}


	@Override
	public String getSearchText() {
		// An empty string never matches DesignLibrary's search patterns, which need a word of at
		// least 3 characters, so this background never appears in search results.
		return "";
	}


	@Override
	public PropertyBag toJson() {
		final PropertyBag pb = new PropertyBag();
		pb.putString("type", "camera");
		// A background restored without its lookbook (no longer in the library) is written without
		// lookbookId, and fromJson restores it without one again.
		pb.putString("lookbookId", lookbook != null ? lookbook.getId() : null);
		pb.putString("id", id);
		pb.putObject("uri", uri.toString());
		return pb;
	}


	@Override
	public Uri getUri() {
		return uri;
	}


	@Override
	public String getLargeImageUrl() {
		// There is no remote image, so getThumbnailUrl is null as well.
		return null;
	}


	@Override
	public String getThumbnailUrl() {
		return getLargeImageUrl();
	}


	@Override
	public String getRequestComment() {
		return null;
	}
}
