/*
 * Uploads an image from a content Uri as a multipart POST to the upload endpoint and turns the
 * JSON reply into a listener call. uploadPhoto saves the listener in a field, builds a JSON body
 * from the current user's id and an optional folder id, and sends it as the "body" form field next
 * to the file part, with this object as the response callback. onResponse later reads that saved
 * listener, so one instance tracks one pending upload, and a second uploadPhoto before the reply
 * replaces the listener.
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
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.io.IOException;

public class PhotoUploader implements ResponseCallback
{
    private PhotoUploadListener listener;

    public interface PhotoUploadListener
    {
        void onSuccess(int photoId, int folderId);

        void onFailure();
    }

    public PhotoUploader()
    {
    }

    public void uploadPhoto(final Uri uri, final int folderId, final PhotoUploadListener listener) throws IOException
    {
        // Saved before posting because onResponse, the only reader, runs later with no other way
        // to reach the caller.
        this.listener = listener;

        final UserAccount user = UserManager.getInstance().getCurrentUser();

        final PropertyBag userInfo = new PropertyBag();
        // The account keeps userId as a string but the server gets an integer; a non-numeric id
        // makes parseInt throw NumberFormatException before anything is sent.
        userInfo.putInt("userId", Integer.parseInt(user.userId));

        // A folderId of 0 leaves the key out entirely, so the body is just the user id.
        if (folderId != 0)
        {
            userInfo.putInt("folderId", folderId);
        }

        MultipartBuilder builder = new MultipartBuilder("UTF8");
        String jsonString = Json.toJson(userInfo);
        // The same JSON text is passed to buildHeaders below, so the headers are derived from
        // exactly the body that is sent.
        builder.addFormField("body", jsonString);
        builder.addFile("studioImage.jpg", "file", uri);

        ByteData postData = builder.build();
        String contentType = builder.getContentType();

        String url = ApiHelper.apiUrl("upload");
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
            try
            {
                final PropertyBag map = response.parseJsonMap();
                // A successful HTTP status can still carry an "error" string; only its absence
                // counts as success.
                final String error = map.getString("error");
                if (error == null)
                {
                    int photoId = map.getInt("photoId");
                    int folderId = map.getInt("folderId");
                    listener.onSuccess(photoId, folderId);
                    // Returning here skips the shared onFailure at the end, which every other
                    // branch falls through to.
                    return;
                }
                else
                {
                    ApiHelper.reportError("upload", error);
                }
            }
            catch (final Exception e)
            {
                ApiHelper.reportException("upload", e);
            }
        }
        else
        {
            ApiHelper.reportHttpFailure("upload", response);
        }

        // fail
        listener.onFailure();
    }
}
