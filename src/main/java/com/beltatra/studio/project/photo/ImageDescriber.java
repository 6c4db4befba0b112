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
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.biz.R;

import java.io.IOException;

/**
 * Adapter used to retrieve the category of an image from the describe API.
 */
public class ImageDescriber implements ResponseCallback {

	private DescribeCallback callback;


	/**
	 * Category -1 means unknown. It is used both when "category" is missing and when the server
	 * answers with a client error, so neither is reported as an error. Parse failures and other
	 * failed statuses go to onError.
	 */
	@Override
	public void onResponse(HttpResponse r, boolean silent) {
		if (r.isSuccess()) {
			try {
				PropertyBag model = r.parseJsonMap();
				callback.onCategory(model.getIntOr("category", -1));
			} catch (Exception e) {
				callback.onError(ApiHelper.exceptionMessage(e));
			}
		}
		else {
			Log2.logDebug("Request to describe an image failed (/api/v2/image/describe/)");
			if (r.isClientError()) {
				callback.onCategory(-1);
				return;
			}

			callback.onError(ApiHelper.responseErrorMessage(r));
		}
	}


	/**
	 * Sends an image to the describe API to get its category.
	 * @param photo Image to be analyzed.
	 * @param silent Flag passed on to the request.
	 * @param callback Messages will be sent here as they become available.
	 * @throws IOException
	 */
	public void describe(Photo photo, boolean silent, DescribeCallback callback) throws IOException {
		BeltatraApp app = BeltatraApp.get();
		// Only one callback is held. A second describe on the same instance before the reply
		// arrives replaces it.
		this.callback = callback;

		String baseUrl = StringUtil.getResourceString(R.string.niki_describe_api_url);
		String secret = StringUtil.getResourceString(R.string.niki_describe_api_secret);

		MultipartBuilder multipart = new MultipartBuilder("UTF8");
		// The token is a signature built from the secret resource and the device id. The device id
		// is also sent as uid.
		multipart.addFormField("token", ApiHelper.buildSignature(secret, app.mDeviceId));
		multipart.addFormField("uid", Integer.toString(app.mDeviceId));
		multipart.addFile("image.jpg", "image", photo.toJpeg(80));

		ByteData data = multipart.build();
		HttpRequests.post(baseUrl, multipart.getContentType(), data, "image/jpeg", null, silent, this);
	}


	/**
	 * Every object that needs to receive the result from the ImageDescriber class must implement
	 * this method and will be invoked appropriately when its call was successful.
	 */
	public interface DescribeCallback {
		void onError(String errorMsg);
		void onCategory(int categoryId);
	}

}
