/*
 * A feed entry as the UI reads it: two image URLs, a linked design, an enabled flag and a comment.
 */
package com.beltatra.feed;

import com.beltatra.studio.project.design.BackgroundItem;

public interface FeedItem {

    String getThumbnailUrl();
    String getLargeImageUrl();
    BackgroundItem getProject();
    Boolean isEnabled();
    String getRequestComment();
}
