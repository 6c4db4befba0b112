/*
 * Singleton front over Picasso for loading images from URIs or URLs. Each request sets the width
 * to size with the height following the aspect ratio, never enlarges the image, and for URIs
 * applies a rotation in degrees. A PhotoCallback receives the result through a CallbackTarget,
 * which is held in targets until it fires. Loads into a UIImageView show its placeholder first,
 * and ViewCallback reads the displayed bitmap back into a Photo. Requests can be cancelled by view
 * or by tag.
 */
package com.beltatra.presto.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.view.UIImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class PhotoLoader
{
    /**
     * Created lazily by getInstance on first use.
     */
    private static PhotoLoader instance;

    // Keeps targets referenced until their load completes.
    private final ObjectList<Target> targets = new ObjectList<>();

    private PhotoLoader()
    {
    }

    private ViewCallback createViewCallback(ViewPhotoCallback callback, UIImageView view)
    {
        return new ViewCallback(callback, view);
    }

    /**
     * Picasso holds Targets only weakly, so the list's strong reference keeps the target alive
     * until onBitmapLoaded or onBitmapFailed removes it.
     */
    private CallbackTarget createCallback(PhotoCallback callback)
    {
        CallbackTarget target = new CallbackTarget(callback);
        targets.add(target);
        return target;
    }

    public static PhotoLoader getInstance()
    {
        if (instance == null)
        {
            instance = new PhotoLoader();
        }
        return instance;
    }

    /**
     * resize(size, 0) lets Picasso derive the height from the aspect ratio, and onlyScaleDown
     * leaves smaller images at their own size. A null callback still loads, but nothing is
     * reported.
     */
    public void loadUri(Uri uri, int size, int rotation, PhotoCallback callback)
    {
        RequestCreator r = Picasso.get().load(uri);
        r.resize(size, 0);
        r.onlyScaleDown();
        r.rotate((float) rotation);
        r.into(createCallback(callback));
    }

    /**
     * A ViewCallback is created only for a non-null callback; otherwise Picasso gets null and just
     * fills the view.
     */
    public void loadUriInto(Uri uri, int size, int rotation, ViewPhotoCallback callback, UIImageView imageView)
    {
        RequestCreator r = Picasso.get().load(uri);
        r.resize(size, 0);
        r.onlyScaleDown();
        r.rotate((float) rotation);
        r.placeholder(UIImageView.getPlaceholder());
        r.into(imageView, (callback != null) ? createViewCallback(callback, imageView) : null);
    }

    public void cancel(UIImageView imageView)
    {
        Picasso.get().cancelRequest(imageView);
    }

    public void cancelByTag(String tag)
    {
        Picasso.get().cancelTag(tag);
    }

    /**
     * Same as loadUri but without rotation.
     */
    public void loadUrl(String url, int size, PhotoCallback callback)
    {
        RequestCreator r = Picasso.get().load(url);
        r.resize(size, 0);
        r.onlyScaleDown();
        r.into(createCallback(callback));
    }

    public void loadUrlInto(String imageUrl, int size, ViewPhotoCallback callback, UIImageView imageView)
    {
        RequestCreator r = Picasso.get().load(imageUrl);
        r.resize(size, 0);
        r.onlyScaleDown();
        r.placeholder(UIImageView.getPlaceholder());
        r.into(imageView, (callback != null) ? createViewCallback(callback, imageView) : null);
    }

    /**
     * Static, so it holds no PhotoLoader reference, only the callback and the view it reads back
     * from.
     */
    private static class ViewCallback implements Callback
    {
        private final ViewPhotoCallback photoCallback;
        private final UIImageView view;

        ViewCallback(ViewPhotoCallback photoCallback, UIImageView view)
        {
            this.photoCallback = photoCallback;
            this.view = view;
        }

        @Override public void onSuccess()
        {
            // Runs after Picasso has set the loaded image, and the cast requires the view's
            // drawable to be a BitmapDrawable.
            BitmapDrawable d = (BitmapDrawable)view.getDrawable();
            photoCallback.onSuccess(new Photo(d.getBitmap()));
        }

        @Override public void onError(Exception e)
        {
            photoCallback.onFailure();
        }
    }

    /**
     * An inner class so that it can remove itself from targets. This runs on both success and
     * failure, so the list holds only pending loads.
     */
    private class CallbackTarget implements Target
    {
        private final PhotoCallback callback;

        private CallbackTarget(PhotoCallback callback)
        {
            this.callback = callback;
        }

        @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            if (callback != null)
            {
                callback.onSuccess(new Photo(bitmap));
            }
            targets.remove(this);
        }

        @Override public void onBitmapFailed(Exception e, Drawable errorDrawable)
        {
            if (callback != null)
            {
                callback.onFailure();
            }
            targets.remove(this);
        }

        /**
         * No placeholder is used for Target loads.
         */
        @Override public void onPrepareLoad(Drawable placeHolderDrawable)
        {
        }
    }
}
