// Stand-in for the Facebook SDK: one photo to share, an image Uri with a caption.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds only a caption and an image Uri; the SDK's SharePhoto can also carry a Bitmap.
 */
public final class SharePhoto
{
    private final String caption;
    private final Uri imageUrl;

    private SharePhoto(Builder builder)
    {
        caption = builder.caption;
        imageUrl = builder.imageUrl;
    }

    public String getCaption()
    {
        return caption;
    }

    public Uri getImageUrl()
    {
        return imageUrl;
    }

    public static final class Builder
    {
        private String caption;
        private Uri imageUrl;

        public Builder()
        {
        }

        public Builder setCaption(String caption)
        {
            this.caption = caption;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl)
        {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build()
        {
            return new SharePhoto(this);
        }
    }
}
