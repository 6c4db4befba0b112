/*
 * Draws a spinning ring used as a busy indicator. setup builds a ring-shaped ShapeDrawable painted
 * with a sweep gradient that fades from transparent to a light or dark tint. It also builds a
 * rotate animation about the view's center that loops forever at an even speed. onMeasure reports
 * the fixed square size and onDraw paints the drawable. start and stop show or hide the view and
 * run or clear the animation; the spinning flag makes repeated calls do nothing.
 */
package com.beltatra.presto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SweepGradient;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class UIActivityView extends View {
    
    /**
     * Diameter in pixels, always even after setup, used both for measuring and for the drawable's
     * bounds.
     */
    private int size;
    private ShapeDrawable indicator;
    private RotateAnimation spinAnimation;
    private boolean spinning;

    public UIActivityView(Context context) {
        super(context);
        setup(0, 40);
    }

    public UIActivityView(Context context, int type, int size) {
        super(context);
        setup(type, size);
    }

    public UIActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // "largewhite" gives type 0 at 40 dp, "largegray" type 1 at 40, "smallgray" type 3 at 18,
        // and any other value, or none, type 2 at 18; types 1 and 3 get the dark gradient.
        String style = attrs.getAttributeValue("http://schemas.beltatra.com/android/presto", "activitystyle");
        if ("largewhite".equals(style)) setup(0, 40);
        else if ("largegray".equals(style)) setup(1, 40);
        else if ("smallgray".equals(style)) setup(3, 18);
        else setup(2, 18);
    }

    public UIActivityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(0, 40);
    }

    private void setup(int type, int diam) {
        this.size = ViewUtils.dpToPx(diam);
        // Clearing the low bit keeps the diameter even so size / 2 is exact; for example 41 px
        // becomes 40, with center 20.
        if ((size & 0x01) != 0) size -= 1;
        SweepGradient gradient;
        int center = size / 2;
        if (type == 3) gradient = new SweepGradient(center, center, 0x00FFFFFF, 0xBB000000);
        else if (type == 1) gradient = new SweepGradient(center, center, 0x00FFFFFF, 0xBB000000);
        else gradient = new SweepGradient(center, center, 0x00FFFFFF, 0xBBFFFFFF);
        Paint circlePaint = new Paint();
        circlePaint.setShader(gradient);
        circlePaint.setAntiAlias(true);
        // Ring: inner circle clockwise, outer circle counter-clockwise
        Path shape = new Path();
        // The ring is 6 pixels thick whatever the density; at size 40 the hole has radius 14 and
        // the outer edge radius 20.
        int hole = center - 6;
        // The windings are opposite, so under the path's default fill rule they cancel inside the
        // inner circle and leave it unpainted.
        shape.addCircle(center, center, hole, Path.Direction.CW);
        shape.addCircle(center, center, center, Path.Direction.CCW);
        indicator = new ShapeDrawable(new PathShape(shape, size, size));
        indicator.getPaint().set(circlePaint);
        indicator.setBounds(0, 0, size, size);
        setBackgroundColor(0x00000000);
        // Pivots of 0.5 relative to the view put the rotation center at its middle; each full turn
        // takes 1200 ms.
        spinAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(1200);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setRepeatMode(Animation.RESTART);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        // The view starts visible even though spinning is false, so the first start() call still
        // runs the animation.
        setVisibility(View.VISIBLE);
    }

    public void start() {
        // The flag keeps a second start() from restarting the animation mid-turn and keeps stop()
        // from acting when nothing runs.
        if (!spinning) {
            spinning = true;
            setVisibility(View.VISIBLE);
            startAnimation(spinAnimation);
        }
    }

    public void stop() {
        if (spinning) {
            spinning = false;
            setVisibility(View.INVISIBLE);
            clearAnimation();
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        indicator.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view always asks for exactly size by size pixels.
        setMeasuredDimension(size, size);
    }
}
