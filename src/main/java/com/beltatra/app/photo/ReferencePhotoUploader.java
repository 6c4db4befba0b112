/*
 * Uploads a reference image for one annotation of an order as a multipart POST and reports the
 * outcome to a listener. uploadReference saves the listener, builds a JSON body from the user id,
 * order id and annotation index, and sends it as the "body" field next to the file part, with this
 * object as the callback. onResponse judges the result by HTTP status alone: the reply body is
 * never parsed, so a successful status always reaches onSuccess, whatever the JSON says.
 */
package com.beltatra.app.photo;

import android.net.Uri;

import com.beltatra.api.ApiHelper;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.MultipartBuilder;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.ByteData;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.io.IOException;

public class ReferencePhotoUploader implements ResponseCallback
{
    private ReferenceUploadListener listener;

    public interface ReferenceUploadListener
    {
        void onSuccess();

        void onFailure();
    }

    public void uploadReference(final Uri uri, final String orderId, final int annotationIndex, String filename, final ReferenceUploadListener listener) throws IOException
    {
        this.listener = listener;

        final UserAccount user = UserManager.getInstance().getCurrentUser();

        final PropertyBag userInfo = new PropertyBag();
        // parseInt throws if the account's string id is not numeric, and the request is then never
        // posted.
        userInfo.putInt("userId", Integer.parseInt(user.userId));
        userInfo.putString("orderId", orderId);
        userInfo.putInt("annotationIndex", annotationIndex);

        MultipartBuilder builder = new MultipartBuilder("UTF8");
        String jsonString = Json.toJson(userInfo);
        builder.addFormField("body", jsonString);
        // The caller's filename is used as the part's file name, where PhotoUploader uses a fixed
        // one.
        builder.addFile(filename, "file", uri);

        ByteData postData = builder.build();
        String contentType = builder.getContentType();

        String url = ApiHelper.apiUrl("reference");
        HttpRequests.post(url,
                contentType,
                postData,
                "application/json",
                ApiHelper.buildHeaders(jsonString),
                false,
                this);
    }

    @Override
    public void onResponse(final HttpResponse response, final boolean silent)
    {
        if (response.isSuccess())
        {
            listener.onSuccess();
        }
        else
        {
            // Only the status code is logged, not the response body.
            Log2.logError(
                    "Failed to upload reference photo for an order. Server response=" + response.getStatusCode());
            listener.onFailure();
        }
    }
}
