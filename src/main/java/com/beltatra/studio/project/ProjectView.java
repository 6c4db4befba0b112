/*
 * Shows the project being edited and renders its final image. The base photo (the foreground when
 * there is one, otherwise the background) fills the view under a ProjectCropView. When both photos
 * are given, the background sits in a ResizeRotateLayout that the user can move, resize and
 * rotate. setPhotos builds this and flags onLayout to place the layer once. renderPhoto later maps
 * the layer's on-screen bounds and rotation back into photo pixels to compose the output.
 */
package com.beltatra.studio.project;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beltatra.BeltatraApp;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.image.RectUtils;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.view.ResizeRotateLayout;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.studio.biz.R;

public class ProjectView extends FrameLayout {

    private Photo background, foreground;
    private float cropScale, aspectRatio;
    private boolean needsLayout;

    private ResizeRotateLayout selectedView;
    private ResizeRotateLayout layerView;

    public ProjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A press on this view clears the selection, and the listener consumes every event it
        // receives.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setSelectedView(null);
                }
                return true;
            }
        });
    }

    private void setSelectedView(ResizeRotateLayout view) {
        if (selectedView != view) {
            if (selectedView != null) {
                selectedView.setEditing(false);
            }
            selectedView = view;
            if (selectedView != null) {
                selectedView.setEditing(true);
            }
        }
    }

    public Photo renderPhoto(final int maxSize, final int minSize, final boolean addGuideLogo) {
        // Any failure, including both photos being null, is logged and returns null instead of an
        // image.
        try {
            final Photo photo = foreground != null ? foreground : background;

            // cropBox is in base-photo pixels: the largest rectangle of the crop aspect ratio that
            // fits in the photo.
            Rect cropBox = RectUtils.aspectFitRect(photo.width, photo.height, aspectRatio);
            Photo out = photo.crop(cropBox);

            if (foreground != null && background != null) {
                Rect originalBounds = new Rect(
                        (int) getX(),
                        (int) getY(),
                        (int) (getX() + getWidth()),
                        (int) (getY() + getHeight()));

                // fg and bg are the screen rectangles where the base photo and the background are
                // shown. Their offset times scale (photo pixels per screen pixel), minus cropBox,
                // places the background in output pixels. For example, a 2000-pixel-wide photo
                // shown 500 pixels wide gives scale 4. A background 20 pixels right of the photo
                // then starts at 80, and with cropBox.left 100 at -20.
                Rect fg = RectUtils.centerScaledRect(foreground.width, foreground.height, originalBounds);

                Rect newBounds = layerView.getBounds();

                Rect bg = RectUtils.centerScaledRect(background.width, background.height, newBounds);

                int offsetX = bg.left - fg.left;
                int offsetY = bg.top - fg.top;
                float scale = photo.width / (float) fg.width();

                Rect backSrcRect = new Rect();
                backSrcRect.left = (int) (offsetX * scale - cropBox.left);
                backSrcRect.top = (int) (offsetY * scale - cropBox.top);
                backSrcRect.right = (int) (backSrcRect.left + bg.width() * scale);
                backSrcRect.bottom = (int) (backSrcRect.top + bg.height() * scale);

                final float rotationInRadians = (float) Math.toRadians(layerView.getRotation());

                // srcRect covers the whole cropped image: cropBox moved to the origin.
                Rect srcRect = new Rect(cropBox);
                srcRect.offset(-srcRect.left, -srcRect.top);

                out = background.rotateOnto(backSrcRect, rotationInRadians, out, srcRect);
            }

            out = out.scaleDownTo(maxSize, minSize, true);

            if (addGuideLogo) {
                // Landscape and square images get the horizontal logo with argument 1, portrait
                // ones the vertical logo with argument 0.
                if (out.width >= out.height) {
                    Photo logo = new Photo(R.drawable.kromebrand_horz);
                    out = out.concatenate(logo, 1);
                }
                else {
                    Photo logo = new Photo(R.drawable.kromebrand_vert);
                    out = out.concatenate(logo, 0);
                }
            }

            return out;
        } catch (Exception e) {
            Log2.logThrowable(e);
            return null;
        }
    }

    public void setPhotos(Photo foreground, Photo background, float cropScale, float aspectRatio) {
        Context context = getContext();

        this.background = background;
        this.foreground = foreground;
        this.cropScale = cropScale;
        this.aspectRatio = aspectRatio;

        Photo p = foreground != null ? foreground : background;
        UIImageView backgroundView = (UIImageView) findViewById(R.id.backgroundId);
        backgroundView.setPhoto(p);
        ProjectCropView cropView = (ProjectCropView) findViewById(R.id.cropviewId);
        cropView.setCrop(p.width, p.height, aspectRatio);
        if (!BeltatraApp.get().isBusinessApp()) {
            cropView.setOverlayColor(0x88FFFFFF);
            cropView.setShowBorder(false);
        }

        // An earlier layer is removed so repeated calls do not stack layers.
        if (layerView != null) {
            removeView(layerView);
            layerView = null;
        }

        if (foreground != null && background != null) {
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(background.bitmap);
            layerView = new ResizeRotateLayout(context, imageView, background.bitmap.getWidth(), background.bitmap.getHeight());
            addView(layerView);

            layerView.setDelegate(new ResizeRotateLayout.TransformListener() {
                @Override
                public void onTransformStart(ResizeRotateLayout arrl) {
                    setSelectedView(arrl);
                }
            });
            setSelectedView(layerView);
            // onLayout places the layer only while this flag is set, so later layout passes keep
            // the user's moves.
            needsLayout = true;
            requestLayout();
            invalidate();
        }
        cropView.bringToFront();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (layerView != null && needsLayout) {
            needsLayout = false;
            Photo base = foreground != null ? foreground : background;
            Rect cropBounds = ProjectCropView.computeCropRect(this, base.width, base.height, aspectRatio);
            Rect scaledCropBounds = new Rect(cropBounds);
            // The crop rectangle is shrunk around its centre by cropScale, rounded; 400 by 300
            // with cropScale 0.5 gives 200 by 150, an inset of 100 and 75. The background is then
            // centre-scaled into that smaller rectangle.
            int scaledWidth = (int) (scaledCropBounds.width() * cropScale + 0.5f);
            int scaledHeight = (int) (scaledCropBounds.height() * cropScale + 0.5f);
            scaledCropBounds.inset((scaledCropBounds.width() - scaledWidth) / 2, (scaledCropBounds.height() - scaledHeight) / 2);
            Rect bgBounds = RectUtils.centerScaledRect(background.width, background.height, scaledCropBounds);
            layerView.setBounds(bgBounds);
        }
    }
}
