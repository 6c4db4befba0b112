// Stand-in for the Facebook SDK: share content made of photos.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only photos; the SDK's content also carries a content URL, hashtag and more.
 */
public final class SharePhotoContent extends ShareContent
{
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder)
    {
        photos = new ArrayList<SharePhoto>(builder.photos);
    }

    public List<SharePhoto> getPhotos()
    {
        return photos;
    }

    public static final class Builder
    {
        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        public Builder()
        {
        }

        public Builder addPhoto(SharePhoto photo)
        {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build()
        {
            return new SharePhotoContent(this);
        }
    }
}
