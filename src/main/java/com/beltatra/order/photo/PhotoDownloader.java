/*
 * Fetches a photo with an HTTP GET that asks for JPEG data and hands the body bytes to the
 * callback on success. On failure it reports the error and never calls the callback. The callback
 * is held in a field for onResponse, so one instance serves one download.
 */
package com.beltatra.order.photo;

import com.beltatra.api.ApiHelper;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.ByteData;

class PhotoDownloader implements ResponseCallback
{
    private DownloadCallback listener;

    @Override
    public void onResponse(HttpResponse httpResponse, boolean silent)
    {
        if (httpResponse.isSuccess())
            listener.onDownloaded(httpResponse.getBodyBytes());
        else
            ApiHelper.reportHttpFailure("download", httpResponse);
    }

    public void download(String url, DownloadCallback listener)
    {
        this.listener = listener;
        HttpRequests.get(url, null, "image/jpeg", false, false, this);
    }

    public interface DownloadCallback
    {
        void onDownloaded(ByteData data);
    }
}
