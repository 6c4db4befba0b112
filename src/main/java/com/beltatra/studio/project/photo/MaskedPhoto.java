/*
 * Keeps a photo's URI, mask and scale, and converts them to and from a property bag config. The
 * mask is stored as base64 PNG text under "mask". The image itself is not stored; getImage loads
 * it from the URI the first time it is asked for.
 */
package com.beltatra.studio.project.photo;

import android.net.Uri;

import com.beltatra.presto.image.Photo;
import com.beltatra.presto.util.ByteData;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;

import java.io.IOException;

/**
 * Helper class that holds mask data for a photo.
 */
public class MaskedPhoto {

	private final Uri uri;
	private Photo image;
	private Photo mask;
	private float scale;


	public MaskedPhoto(Uri uri, Photo photo, Photo mask, float scale) {
		this.uri = uri;
		this.image = photo;
		this.mask = mask;
		this.scale = scale;
	}

	public MaskedPhoto(PropertyBag config) throws IOException {
		uri = Uri.parse(config.getString("uri"));
		scale = config.getFloat("scale");
		image = null;
		mask = null;

		String encodedMask = config.getString("mask");
		// A config without "mask" leaves the mask null, which matches toConfig writing that key
		// only when a mask exists.
		if (encodedMask != null) {
			byte[] maskData = StringUtil.decodeBase64(encodedMask);
			mask = new Photo(maskData, maskData.length);
		}
	}

	public Photo getMask() {
		return mask;
	}

	public float getScale() {
		return scale;
	}

	public Photo getImage() {
		try {
			if (image == null) {
				// If loading throws, the error is logged and the image can stay null, so a later
				// call tries again.
				image = new Photo(uri, 750, false);
				image = image.fixOrientation(uri);
			}
		} catch (Exception e) {
			Log2.logThrowable(e);
		}

		return image;
	}

	public Uri getUri() {
		return uri;
	}


	public PropertyBag toConfig() throws IOException {
		PropertyBag config = new PropertyBag();
		config.putObject("uri", uri.toString());
		config.putFloat("scale", scale);

		if (mask != null) {
			ByteData maskData = mask.toPng();
			config.putString("mask", StringUtil.encodeBase64(maskData.bytes));
		}

		return config;
	}

}
