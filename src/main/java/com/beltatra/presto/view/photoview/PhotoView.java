package com.beltatra.presto.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.beltatra.presto.view.UIImageView;

/**
 * Image view that shows its drawable fitted and centred, zooms with a pinch and pans with a drag.
 * The fit is recomputed, and any zoom dropped, whenever the drawable or the view size changes.
 */
public class PhotoView extends UIImageView {
    private static final float MAX_SCALE = 3.0f;

    // baseMatrix fits the drawable into the view; suppMatrix holds the user's zoom and pan.
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();

    private PhotoViewTouchHandler touchHandler;
    private GestureDetector tapDetector;
    private OnViewTapListener viewTapListener;

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        touchHandler = new PhotoViewTouchHandler(context, new GestureCallback() {
            @Override
            public void onDrag(float dx, float dy) {
                suppMatrix.postTranslate(dx, dy);
                applyMatrix();
            }

            @Override
            public void onFling(float startX, float startY, float velocityX, float velocityY) {
                // A fling does not move the image; only drags pan it.
            }

            @Override
            public void onScale(float scaleFactor, float focusX, float focusY) {
                // The zoom stays between the fitted size and MAX_SCALE times it.
                float scale = getScale() * scaleFactor;
                if (scale > MAX_SCALE) {
                    scaleFactor = MAX_SCALE / getScale();
                } else if (scale < 1.0f) {
                    scaleFactor = 1.0f / getScale();
                }
                suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
                applyMatrix();
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set a drawable before this class's fields exist.
        if (baseMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        return touchHandler.onTouchEvent(event);
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void resetMatrix() {
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable d = getDrawable();
        // A drawable without an intrinsic size, or a view not yet laid out, keeps the identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && getContentWidth() > 0 && getContentHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getContentWidth(), getContentHeight());
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // Keeps the image on screen: centred along an axis where it is smaller than the view,
            // otherwise with no gap at either edge.
            displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(displayRect);
            float dx = 0;
            float dy = 0;
            int width = getContentWidth();
            int height = getContentHeight();
            if (displayRect.width() <= width) {
                dx = (width - displayRect.width()) / 2 - displayRect.left;
            } else if (displayRect.left > 0) {
                dx = -displayRect.left;
            } else if (displayRect.right < width) {
                dx = width - displayRect.right;
            }
            if (displayRect.height() <= height) {
                dy = (height - displayRect.height()) / 2 - displayRect.top;
            } else if (displayRect.top > 0) {
                dy = -displayRect.top;
            } else if (displayRect.bottom < height) {
                dy = height - displayRect.bottom;
            }
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }
}
