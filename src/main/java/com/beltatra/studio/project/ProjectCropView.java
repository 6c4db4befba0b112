/*
 * Draws the crop frame over the project editor: a translucent overlay everywhere outside the crop
 * rectangle and, optionally, a dashed border around it. setCrop supplies the size of the shown
 * photo and the aspect ratio. computeCropRect turns these into the crop rectangle, and ProjectView
 * also uses it to place its layer.
 */
package com.beltatra.studio.project;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.beltatra.presto.image.RectUtils;

class ProjectCropView extends RelativeLayout {

    private int cropWidth, cropHeight;
    private float aspectRatio;
    private Rect bounds = new Rect();
    private boolean showBorder = true;

    private Paint overlayPaint = new Paint();
    private Paint borderPaint;

    public ProjectCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.overlayPaint.setARGB(0x99, 0, 0, 0);

        this.borderPaint = new Paint();
        this.borderPaint.setColor(Color.WHITE);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(2f);
        this.borderPaint.setPathEffect(new DashPathEffect(new float[] {10, 20}, 0));
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setOverlayColor(int color) {
        this.overlayPaint.setColor(color);
    }

    public void setCrop(int width, int height, float ar) {
        cropWidth = width;
        cropHeight = height;
        aspectRatio = ar;

        requestLayout();
        invalidate();
    }

    public void setShowBorder(boolean showBorder){
        this.showBorder = showBorder;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero width means setCrop has not supplied a size yet, so no overlay is drawn.
        if (cropWidth == 0) return;
        // The canvas is in this view's own frame, and the crop rectangle is moved into it from
        // the parent's frame that computeCropRect gives.
        bounds.set(0, 0, getWidth(), getHeight());

        Rect cropBounds = computeCropRect(this, cropWidth, cropHeight, aspectRatio);
        cropBounds.offset(-getLeft(), -getTop());

        canvas.save();

        // darken everything outside the crop area
        canvas.clipRect(cropBounds, Region.Op.DIFFERENCE);
        canvas.drawRect(bounds, overlayPaint);

        canvas.restore();

        if (showBorder) {
            // Growing the rectangle by 1 moves the 2-pixel stroke, which is centred on the edge,
            // to just outside the crop area so it does not cover the photo inside.
            cropBounds.inset(-1, -1);
            canvas.drawRect(cropBounds, borderPaint);
        }
    }

    /**
     * Works in the parent's frame: the photo size is centre-scaled into the view's frame, the
     * largest rectangle of the aspect ratio is fitted into that, and the result is shifted by the
     * photo rectangle's left and top.
     */
    public static Rect computeCropRect(View view, int cropWidth, int cropHeight, float aspectRatio) {
        Rect outer = new Rect(view.getLeft(), view.getTop(), view.getLeft() + view.getWidth(), view.getTop() + view.getHeight());
        outer = RectUtils.centerScaledRect(cropWidth, cropHeight, outer);
        Rect inner = RectUtils.aspectFitRect(outer.width(), outer.height(), aspectRatio);
        inner.offset(outer.left, outer.top);
        return inner;
    }
}
