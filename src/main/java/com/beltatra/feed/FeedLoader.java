/*
 * Downloads the shared photo feed, sorts it newest photo id first, and keeps only entries whose
 * hashtag matches a design in the app's design library. The kept list replaces BeltatraApp's
 * mFeedPhotos before the callback's onLoaded runs, so the callback reads the new list from there.
 * Failures are reported once through onError with a message.
 */
package com.beltatra.feed;

import com.beltatra.BeltatraApp;
import com.beltatra.api.ApiHelper;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.design.BackgroundItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class FeedLoader implements ResponseCallback {

    private FeedLoadCallback callback;

    public FeedLoader() {

    }

    public void load(FeedLoadCallback callback) {
        this.callback = callback;
        String url = ApiHelper.apiUrl("feed");

        // The feed request carries no user id, unlike the editor request.
        PropertyBag headers = ApiHelper.buildHeaders(null);

        HttpRequests.get(url, headers, "application/json", false, false, this);
    }

    @Override
    public void onResponse(HttpResponse response, boolean silent) {
        if (response.isSuccess()) {
            try {
                PropertyBag json = response.parseJsonMap();
                // Entries are read from the "userSharedFeed" array, and the list's backing items
                // are sorted in place.
                ObjectList<PropertyBag> feedSource = json.getList("userSharedFeed");

                //sort by photo id, descending
                Collections.sort(feedSource.items, new Comparator<PropertyBag>() {
                    @Override
                    public int compare(PropertyBag o1, PropertyBag o2) {
                        // Larger ids sort first. For photo ids 7 and 12, compare returns 1, so 12
                        // comes before 7. Collections.sort is stable, so equal ids keep the
                        // server's order.
                        int photoId1 = o1.getInt("photoId");
                        int photoId2 = o2.getInt("photoId");

                        if (photoId1 < photoId2) {
                            return 1;
                        } else if (photoId1 > photoId2) {
                            return -1;
                        }

                        return 0;
                    }
                });

                //keep only photos whose hashtag is in the design library
                ObjectList<FeedPhoto> photos = new ObjectList<>();
                for (PropertyBag def : feedSource) {
                    String hashtag = def.getString("hashtag");
                    // The hashtag is used as the background id. An entry with no matching design
                    // is dropped.
                    BackgroundItem info = BeltatraApp.get().mDesignLibrary.findBackgroundById(hashtag);
                    if (info != null) {
                        photos.add(new FeedPhoto(def));
                    }
                }

                //keep in memory
                BeltatraApp.get().mFeedPhotos = photos;

                // onLoaded runs only after mFeedPhotos has been replaced.
                callback.onLoaded();

            } catch (Exception e) {
                // A parse or processing failure is logged and reported with a localized message
                // instead of the server text.
                String msg = StringUtil.getResourceString(R.string.err_feed_photos_parse);
                Log2.logThrowable(e);
                callback.onError(msg);
            }
        } else {
            // For an unsuccessful response, the message comes from ApiHelper and is logged at
            // debug level.
            String error = ApiHelper.responseErrorMessage(response);
            Log2.logDebug(error);
            callback.onError(error);
        }
    }


    public interface FeedLoadCallback {
        void onLoaded();
        void onError(String errString);
    }

}
