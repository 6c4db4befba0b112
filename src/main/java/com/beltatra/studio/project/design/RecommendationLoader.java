/*
 * Posts a photo as a multipart form to the recommendation service and turns the JSON reply into
 * lookbooks and designs from the app's design library. load stores the callback and sends the
 * request with this object as the response handler, so onResponse reports to whichever callback
 * the latest load set. The reply is capped at 8 lookbook names and 20 design ids before they are
 * resolved by name and by id, so unknown or repeated entries drop out and fewer items may come
 * back. Every HTTP or parsing failure ends in onError.
 */
package com.beltatra.studio.project.design;

import com.beltatra.BeltatraApp;
import com.beltatra.api.ApiHelper;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.MultipartBuilder;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.util.ByteData;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.biz.R;

import java.io.IOException;

/**
 * Get a list of recommended designs from the recommendation service.
 */

public class RecommendationLoader implements ResponseCallback {

    /**
     * Exactly one of these methods is called for each response.
     */
    public interface  Callback {
        public void onLoaded(ObjectList<Lookbook> lookbooks, ObjectList<BackgroundItem> background);
        public void onError(String message);
    }

    /**
     * Set by load; a second load before the first reply arrives replaces it for both.
     */
    private Callback callback;


    public RecommendationLoader() { }


    @Override
    public void onResponse(final HttpResponse response,
                           final boolean silent) {
        if (response.isSuccess()) {
            try {
                // A missing "recommendation", "lookbooks" or "designs" entry raises an exception
                // that the catch below turns into onError.
                final PropertyBag payload = response.parseJsonMap().getBag("recommendation");
                final ObjectList lookbookMultiBag = payload.getList("lookbooks");
                final ObjectList designMultiBag = payload.getBag("designs").getList("all");
                // Truncating happens before resolving, so the lists passed to onLoaded hold at
                // most 8 lookbooks and 20 designs.
                lookbookMultiBag.truncate(8);
                designMultiBag.truncate(20);
                // find matching designs as determined by recommendation engine
                final DesignLibrary catalog = BeltatraApp.get().mDesignLibrary;
                final ObjectList<Lookbook> lookbooks = catalog.findLookbooksByNames(lookbookMultiBag);
                final ObjectList<BackgroundItem> designs = catalog.findBackgroundsByIds(designMultiBag);
                callback.onLoaded(lookbooks, designs);
            } catch (final Exception e) {
                callback.onError(ApiHelper.exceptionMessage(e));
            }
        } else {
            callback.onError(ApiHelper.responseErrorMessage(response));
        }
    }


    /**
     * Ask for recommended lookbooks and designs based on the given photo.
     */
    public void load(final Photo photo,
                     final boolean silent,
                     final Callback callback) throws IOException {
        // The callback must be stored before the post, since onResponse reads this field.
        this.callback = callback;

        final BeltatraApp app = BeltatraApp.get();
        final String url = StringUtil.getResourceString(R.string.niki_recommend_api_url);
        final String secret = StringUtil.getResourceString(R.string.niki_recommend_api_secret);

        final MultipartBuilder parts = new MultipartBuilder("UTF8");
        // The token is a signature built from a resource string and the device id, and uid sends
        // the same device id in decimal.
        parts.addFormField("token", ApiHelper.buildSignature(secret, app.mDeviceId));
        parts.addFormField("uid", Integer.toString(app.mDeviceId));
        // The photo is sent as JPEG at quality 80.
        parts.addFile("image.jpg", "image", photo.toJpeg(80));

        final ByteData payload = parts.build();
        final String accept = "application/json";

        // This object is the response callback, so the result arrives in onResponse; silent
        // is passed through.
        HttpRequests.post(url, parts.getContentType(), payload, accept, null, silent, this);
    }
}
