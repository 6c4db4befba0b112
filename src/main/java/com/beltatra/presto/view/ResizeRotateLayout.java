/*
 * Wraps a child view in a padded frame that the user can drag with one finger and can resize and
 * rotate by dragging a handle in the bottom-right corner. The padding, half the handle size on
 * each side, leaves room for an orange border around the child and for the handle, and both are
 * shown only while setEditing(true) is in effect. Touches on the frame move it by screen-space
 * deltas, while touches on the handle scale it about its center and rotate it by the angle swept
 * around that center. Both handlers store their last touch in lastTouchX and lastTouchY, with
 * different meanings. getBounds and setBounds convert between the child's rectangle and the padded
 * frame.
 */
package com.beltatra.presto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.MathUtil;
import com.beltatra.studio.biz.R;

public class ResizeRotateLayout extends RelativeLayout {
	/**
	 * Smallest length in pixels allowed for the shorter side while scaling; it is computed at
	 * field initialisation, so ViewUtils.density must be set before any instance is created.
	 */
	private final float minSize = ViewUtils.dpToPx(55);
	private final int padding;
	/**
	 * Notified when a drag on the frame begins; a touch on the rotate handle does not call it.
	 */
	public interface TransformListener {
		public void onTransformStart(ResizeRotateLayout v);
	}
	private BorderView border;
	private ImageView rotateHandle;
	private TransformListener delegate;
	
	
	
	public ResizeRotateLayout(Context context, View child, int w, int h) {
		super(context);
		// calculate padding to give room for border and rotation control
		padding = ViewUtils.dpToPx(30) / 2;
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w + padding*2, h + padding*2);
		setLayoutParams(lp);
		
		// add the child view
		lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.setMargins(padding, padding, padding, padding);
    	addView(child, lp);
		
    	// add border view
    	border = new BorderView(context);
    	lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	lp.setMargins(padding, padding, padding, padding);
    	addView(border, lp);

    	// add rotate handler
    	rotateHandle = new ImageView(context);
    	rotateHandle.setImageResource(R.drawable.rotate);
    	int handleSize = ViewUtils.dpToPx(30);
    	lp = new RelativeLayout.LayoutParams(handleSize, handleSize);
    	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	addView(rotateHandle, lp);
    	
    	// hide border view and rotate handle
    	setEditing(false);
    	
    	// drag action
		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				handleDrag(e);
				return true;
			}
		});
		
		// resize and rotate action
		rotateHandle.setOnTouchListener(new View.OnTouchListener() {
	    			public boolean onTouch(View v, MotionEvent e) {
	    				handleResize(e);
	    				return true;
	    			}
			});				
    }
	

	
	/**
	 * Draws the border around the child view.
	 * The border is inside of the view so the view must be positioned appropriately.
	 */
	private class BorderView extends View {
		private final Paint paint;
		private final  Rect bounds;
		public BorderView(Context ctx) {
			super(ctx);
			bounds = new Rect();
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(ViewUtils.dpToPx(2));
			paint.setARGB(255, 255, 128, 0);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// compute the rectangle from this view's position and margins
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getLayoutParams();
			// With margins equal to the padding inside a frame of width W, left is padding minus
			// padding, which is 0, and right is (W minus padding) minus padding, which is this
			// view's own width, so the stroke traces this view's edges in its local canvas.
			bounds.left = getLeft() - lp.leftMargin;
			bounds.top = getTop() - lp.topMargin;
			bounds.right = getRight() - lp.rightMargin;
			bounds.bottom = getBottom() - lp.bottomMargin;
			
			canvas.drawRect(bounds, paint);
		}
	}
	
	
	private float startDistance;
	private float startRotation;
	private float minScale;
	private float baseWidth;
	private float baseHeight;
	private float centerX;
	private float centerY;
	private float lastTouchX;
	private float lastTouchY;
	
	/**
	 * Euclidean distance between (x2, y2) and (x1, y1); note that the second point comes first in
	 * the argument list.
	 */
	private float distance(float x2, float y2, float x1, float y1) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		return MathUtil.sqrt(dx*dx + dy*dy);
	}


	/**
	 * Raw screen coordinates are shifted by the parent's screen offset so they share a coordinate
	 * space with getX and getY; ACTION_DOWN must come first because it records the center, the
	 * start vector, the base size, the rotation and the distance that ACTION_MOVE uses.
	 */
	private void handleResize(MotionEvent e) {
		View parent = (View)getParent();
		int[] parentOffset = new int[2];
	    parent.getLocationOnScreen(parentOffset);
	    int x = (int)e.getRawX() - parentOffset[0];
	    int y = (int)e.getRawY() - parentOffset[1];
	    switch (e.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    		    invalidate();
    		    centerX = getX() + getWidth()/2;
    		    centerY = getY() + getHeight()/2;
    		    lastTouchX = x - centerX;
    		    // The y value is flipped so that up is positive, which matches the atan2 angles
    		    // used below.
    		    lastTouchY = centerY - y;
    		    baseWidth = getWidth();
    		    baseHeight = getHeight();
    		    startRotation = getRotation();
    		    startDistance = distance(x, y, centerX, centerY);
    		    float mn = MathUtil.min(baseWidth, baseHeight);
    		    // With a base of 200 by 100 and minSize 110, minScale is 1.1, so the frame can
    		    // never be scaled below 1.1 times its size at touch-down.
    		    minScale = minSize / mn;
    		    break;
    			
    		case MotionEvent.ACTION_UP:
    			Log2.logInfo("SIZE: "+getWidth()+" x "+getHeight());
    			break;
    				
    		case MotionEvent.ACTION_MOVE:
    		    float nd = distance(x, y, centerX, centerY);
    		    // The scale is the ratio of the current distance to the distance at touch-down;
    		    // for example, 150 against 100 gives 1.5, so 200 by 100 becomes 300 by 150, and
    		    // the X and Y set below keep the center fixed.
    		    float scale = MathUtil.max(nd / startDistance, minScale);
    		    // rescale image
    		    float nw = baseWidth * scale;
    		    float nh = baseHeight * scale;
    			setX(centerX - nw/2);
    			setY(centerY - nh/2); 
    			getLayoutParams().width = (int)nw;
    			getLayoutParams().height = (int)nh;
    		    // rotate image
    			double a1 = Math.atan2(lastTouchY, lastTouchX);
    			double a2 = Math.atan2(centerY - y, x - centerX);
    			float da = (float) Math.toDegrees(a1 - a2);
    			// Negative sweeps are shifted into the range 0 to 360.
    			if (da < 0) {da += 360;} 
    			
    			setRotation((startRotation + da) % 360);

    			postInvalidate();
    			// requestLayout is needed because the layout params width and height were changed
    			// directly.
    			requestLayout();
    	}	    
	}
	
	/**
	 * Raw screen positions are used so that the delta does not depend on this view's own movement
	 * or rotation; each ACTION_MOVE adds the change since the previous event and then stores the
	 * new position.
	 */
	private void handleDrag(MotionEvent e) {
	    switch (e.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    	        lastTouchX = e.getRawX();
    	        lastTouchY = e.getRawY();
    	        if (delegate != null) {
    	        	delegate.onTransformStart(this);
    	        }
    	        break;
    			
    		case MotionEvent.ACTION_MOVE: {
    	        final float x = e.getRawX();
    	        final float y = e.getRawY();

    	        // Calculate the distance moved
    	        final float dx = x - lastTouchX;
    	        final float dy = y - lastTouchY;

    	        // Move the object
    	        setX(getX() + dx);
    	        setY(getY() + dy);

    	        // Remember this touch position for the next move event
    	        lastTouchX = x;
    	        lastTouchY = y;

    	        break;
	        }
	    }
	}

	/**
	 * Returns the child's rectangle in parent coordinates without rotation; for example, x 100,
	 * padding 30 and width 260 give left 130 and right 330.
	 */
	public Rect getBounds() {
		Rect r = new Rect();
		r.left = (int)getX() + padding;
		r.top = (int)getY() + padding;
		r.right = r.left + (getWidth() - padding*2);
		r.bottom = r.top + (getHeight() - padding*2);
		return r;
	}
	
	/**
	 * Inverse of getBounds: it grows the rectangle by the padding on every side before applying it
	 * to the frame.
	 */
	public void setBounds(Rect r) {
		setX(r.left - padding);
		setY(r.top - padding);
		getLayoutParams().width  = r.width() + padding*2;
		getLayoutParams().height = r.height() + padding*2;
		requestLayout();
	}


	public void setDelegate(TransformListener d) {
		this.delegate = d;
	}


	/**
	 * INVISIBLE, not GONE, keeps the border and handle in the layout while they are hidden.
	 */
	public void setEditing(boolean editing) {
		int visibility = (editing ? View.VISIBLE : View.INVISIBLE);
    	border.setVisibility(visibility);
    	rotateHandle.setVisibility(visibility);
	}
	

	
	
}
