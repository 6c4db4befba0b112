/*
 * Extends ImageView with optional rounded corners and helpers for filling the image. The corner
 * radii come from the cornerRadius layout attribute or a constructor argument and are stored in
 * pixels. onDraw clips the canvas to a rounded rectangle before the normal image drawing. The
 * image can come from PhotoLoader by URI or URL, from a Photo, or from a drawable named at
 * runtime. A placeholder drawable is cached once and shared by all instances.
 */
package com.beltatra.presto.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.beltatra.presto.Presto;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.image.PhotoLoader;
import com.beltatra.presto.image.ViewPhotoCallback;
import com.beltatra.presto.util.Log2;
import com.beltatra.studio.biz.R;

public class UIImageView extends ImageView {

    /**
     * Loaded on first use by getPlaceholder and then shared by every instance.
     */
    private static Drawable placeholder;
    
    /**
     * Eight values, an x and y radius per corner in the order upper left, upper right, lower
     * right, lower left, in pixels. It stays null when all radii are zero, which turns clipping
     * off.
     */
    private float[] cornerRadii;
    private Path clipPath;
    private RectF clipBounds;
    private ViewPhotoCallback photoObserver;

    public UIImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCornerRadii(0, 0, 0, 0);
    }

    public UIImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One value such as "8" rounds all four corners by 8 dp. Four comma-separated values such
        // as "8, 0, 8, 0" give upper left, upper right, lower right and lower left.
        String cornerRadius = attrs.getAttributeValue("http://schemas.beltatra.com/android/presto", "cornerRadius");
        if (cornerRadius != null) {
            // The pattern takes in spaces around commas, so "8,0" and "8 , 0" split the same way.
            String[] parts = cornerRadius.split("\\s*,\\s*");
            if (parts.length == 1) {
                int radius = Integer.parseInt(parts[0]);
                setCornerRadii(radius, radius, radius, radius);
            }
            else {
                setCornerRadii(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
            }
        }
        else {
            setCornerRadii(0, 0, 0, 0);
        }
    }

    public UIImageView(Context context) {
        super(context);
        setCornerRadii(0, 0, 0, 0);
    }

    public UIImageView(Context context, int cornerRadiusPx) {
        super(context);
        setCornerRadii(cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx);
    }
    
    private void setCornerRadii(int upperLeft, int upperRight, int lowerRight, int lowerLeft) {
        if (upperLeft > 0 || upperRight > 0 || lowerRight > 0 || lowerLeft > 0) {
            cornerRadii = new float[8];
            // Values arrive in dp and are multiplied by the display density; at density 2, a
            // radius of 8 becomes 16 pixels.
            cornerRadii[0] = cornerRadii[1] = upperLeft * ViewUtils.density;
            cornerRadii[2] = cornerRadii[3] = upperRight * ViewUtils.density;
            cornerRadii[4] = cornerRadii[5] = lowerRight * ViewUtils.density;
            cornerRadii[6] = cornerRadii[7] = lowerLeft * ViewUtils.density;
            // Hardware-accelerated canvases before API 18 do not support clipPath, so these views
            // draw in software there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Both objects are made even without radii; onDraw reuses them on every frame instead of
        // allocating.
        clipPath = new Path();
        clipBounds = new RectF();
    }

    public static Drawable getPlaceholder() {
        // The drawable is fetched the first time any instance asks, then reused.
        if (placeholder == null) 
            placeholder = ViewUtils.getDrawable(R.drawable.placeholder);
        return placeholder;
    }

    public void loadUri(Uri uri, int width, int height) {
        // PhotoLoader fills this view and reports to the observer set by setPhotoObserver, which
        // may be null if none was set.
        PhotoLoader.getInstance().loadUriInto(uri, width, height, photoObserver, this);
    }
    public void loadUrl(String url, int width) {
        PhotoLoader.getInstance().loadUrlInto(url, width, photoObserver, this);
    }
    public void setPhoto(Photo photo) {
        // Cancelling first means a load still pending for this view cannot later overwrite the
        // photo set here; a null photo only cancels.
        PhotoLoader.getInstance().cancel(this);
        if (photo != null) setImageBitmap(photo.bitmap);
    }
    public void setPhotoObserver(ViewPhotoCallback photoObserver) {
        this.photoObserver = photoObserver;
    }

    public void setImageByResourceName(String resourcePath) {
        int i = resourcePath.lastIndexOf('.');
        // The text after the last dot is dropped, so "star.png" looks up "star"; a name starting
        // with its only dot keeps it.
        if (i > 0) resourcePath = resourcePath.substring(0, i);
        Activity activity = Presto.activity();
        int resId = activity.getResources().getIdentifier(resourcePath, "drawable", activity.getPackageName());
        // getIdentifier returns 0 when no drawable has that name, which leads to a debug log
        // instead of a change of image.
        if (resId != 0) {
            setImageResource(resId);
        }
        else {
            Log2.logDebug("Image not found: " + resourcePath);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadii != null) {
            // The bounds are taken from the current size on each draw, so the clip follows any
            // resize.
            clipBounds.set(0, 0, getWidth(),getHeight());
            clipPath.addRoundRect(clipBounds, cornerRadii, Path.Direction.CW);
            canvas.clipPath(clipPath);
            // The path is reset after clipping, or each frame would add one more rounded rectangle
            // to it.
            clipPath.reset();
        }
        super.onDraw(canvas);
    }
    
}
