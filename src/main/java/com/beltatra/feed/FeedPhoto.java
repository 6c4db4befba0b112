/*
 * Wraps one feed JSON entry as a FeedItem. It builds image URLs from the photo id and looks up its
 * design by hashtag in the design library.
 */
package com.beltatra.feed;

import com.beltatra.BeltatraApp;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.design.BackgroundItem;

public class FeedPhoto implements FeedItem {

	public final int    photoId;
	public final String hashtag;
    public final String requestComment;
	
	public FeedPhoto(PropertyBag data) {
		photoId = data.getInt("photoId");
		hashtag = data.getString("hashtag");
		requestComment = data.getString("requestComment");
        data.getInt("orderType");
	}


	/**
	 * Example: photoId 42 and size "300" give base + "photo/42/edit/custom/300/300".
	 */
	private String buildImageUrl(String size) {
        String url = StringUtil.getResourceString(R.string.beltatra_api_url);
        url += "photo/" + photoId + "/edit/custom/" + size + "/" + size;
        return url;
    }

    // FeedItem implementation

    @Override
    public String getThumbnailUrl() {
        return buildImageUrl("300");
    }

    /**
     * The design is looked up again on each call. FeedLoader keeps only photos whose design was
     * found when the feed loaded.
     */
    @Override
    public BackgroundItem getProject() {
        return BeltatraApp.get().mDesignLibrary.findBackgroundById(hashtag);
    }

    /**
     * Every feed photo reports itself as enabled.
     */
    @Override
    public Boolean isEnabled() {
        return true;
    }

    @Override
    public String getLargeImageUrl() {
        return buildImageUrl("500");
    }

    @Override
    public String getRequestComment() {
        return requestComment;
    }

}
