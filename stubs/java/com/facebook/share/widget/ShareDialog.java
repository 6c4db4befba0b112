// Stand-in for the Facebook SDK: the share dialog. It shows photo content only: show starts
// FacebookActivity for a result (request code 9501) with the photos' image Uris and captions.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

/**
 * Shares photo content only, passing captions and image Uris to FacebookActivity.
 */
public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result>
{
    public ShareDialog(Activity activity)
    {
        super(activity, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }

    public static boolean canShow(Class<? extends ShareContent> contentType)
    {
        // The SDK's canShow also accepts link and video content.
        return SharePhotoContent.class.isAssignableFrom(contentType);
    }

    @Override
    protected Intent createIntent(Activity activity, ShareContent content)
    {
        ArrayList<String> captions = new ArrayList<String>();
        ArrayList<Uri> imageUrls = new ArrayList<Uri>();
        for (SharePhoto photo : ((SharePhotoContent) content).getPhotos())
        {
            captions.add(photo.getCaption());
            imageUrls.add(photo.getImageUrl());
        }
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_SHARE);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_CAPTIONS, captions);
        intent.putParcelableArrayListExtra(FacebookActivity.EXTRA_IMAGE_URLS, imageUrls);
        return intent;
    }

    @Override
    protected Sharer.Result createResult(Intent data)
    {
        // The SDK's Result carries a post id; this one carries nothing.
        return new Sharer.Result();
    }
}
