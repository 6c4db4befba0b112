package com.beltatra.studio.project.photo;

import com.beltatra.BeltatraApp;
import com.beltatra.api.ApiHelper;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.MultipartBuilder;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.ByteData;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.biz.R;

import java.io.IOException;

/**
 * Adapter used to request a mask for a photo from the segmentation API.
 */
class MaskGenerator implements ResponseCallback {

	private MaskCallback callback;
	/**
	 * Kept so the callback receives the same photo that was sent.
	 */
	private Photo source;


	/**
	 * A client error is passed on as a null mask, not as an error, so the caller can go on with
	 * the unmasked photo. Other failures call onError.
	 */
	@Override
	public void onResponse(HttpResponse r, boolean silent) {
		if (r.isSuccess()) {
			try {
				Photo mask = r.getPhoto();
				callback.onMaskReady(source, mask);
			} catch (Exception e) {
				callback.onError(ApiHelper.exceptionMessage(e));
			}
		}
		else {
			Log2.logDebug("Request to generate a photo mask (nikiupload)" +
					" failed with code=" + r.getStatusCode());

			if (r.isClientError()) {
				callback.onMaskReady(source, null);
				return;
			}

			callback.onError(ApiHelper.responseErrorMessage(r));
		}
	}


	/**
	 * Sends an image to the segmentation API to get its mask.
	 *
	 * @param photo Image to be masked.
	 * @param silent Flag passed on to the request.
	 * @param callback Messages will be sent here as they become available.
	 * @throws IOException
	 */
	public void generate(Photo photo, boolean silent, MaskCallback callback) throws IOException {
		BeltatraApp app = BeltatraApp.get();
		// Source and callback are fields. A second generate on the same instance before the reply
		// arrives replaces both.
		source = photo;
		this.callback = callback;

		String baseUrl = StringUtil.getResourceString(R.string.niki_segment_api_url);
		String secret = StringUtil.getResourceString(R.string.niki_segment_api_secret);

		MultipartBuilder multipart = new MultipartBuilder("UTF8");
		multipart.addFormField("token", ApiHelper.buildSignature(secret, app.mDeviceId));
		multipart.addFormField("uid", Integer.toString(app.mDeviceId));
		multipart.addFile("image.jpg", "image", source.toJpeg(80));

		ByteData data = multipart.build();
		HttpRequests.post(baseUrl, multipart.getContentType(), data, "image/jpeg", null, silent, this);
	}


	/**
	 * Every object that needs to receive the results from the MaskGenerator class must implement
	 * this method and will be invoked appropriately when its call was successful.
	 */
	public interface MaskCallback {
		void onError(String errorMsg);
		void onMaskReady(Photo source, Photo mask);
	}

}
