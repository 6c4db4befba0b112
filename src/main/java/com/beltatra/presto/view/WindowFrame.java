/*
 * Builds a full-screen overlay for a BaseWindow: a translucent dark backdrop behind a centered
 * form container of computed size that holds the window's root view. The constructor links the
 * window to this frame through its overlay field and inserts its root view. addWindow and
 * removeWindow let more windows share the same container. show and hide run the caller's animation
 * on the container while fading the backdrop in or out over 350 ms. The form size is derived from
 * WindowManager's layout size.
 */
package com.beltatra.presto.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.beltatra.presto.util.geometry.Point;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;

public class WindowFrame extends RelativeLayout {
	private RelativeLayout formContainer;
	private RelativeLayout backdrop;
	
	public WindowFrame(Context context, final BaseWindow window, boolean dismissOnTouch) {
		super(context);
		
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// backdrop/grey window
		backdrop = new RelativeLayout(context);
		backdrop.setBackgroundColor(0x66000000);
		// Because the backdrop is clickable, it consumes touches so they do not reach views behind
		// the overlay, even when taps do not dismiss the window.
		backdrop.setClickable(true);
		if (dismissOnTouch) {
			backdrop.setOnClickListener(new WindowManager.SingleTapClickListener() {
				@Override
				public void onTap(View view) {
		            window.dismiss();
				}
	        });
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    addView(backdrop, lp);
	    
	    
	    // A full-size LinearLayout with centered gravity is layered above the backdrop so that the
	    // fixed-size form container sits in the middle.
	    LinearLayout ll = new LinearLayout(context);
	    ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	    ll.setGravity(Gravity.CENTER);
		ll.setBackgroundColor(0);
	    addView(ll);
	    
		Point size = computeFormSize();
		lp = new RelativeLayout.LayoutParams(size.x, size.y);
		
		// form container
	    formContainer = new RelativeLayout(context);
	    formContainer.setBackgroundResource(R.drawable.form_view);
	    ll.addView(formContainer, lp);

	    window.overlay = this;
	    formContainer.addView(window.rootView);
	    
		setBackgroundColor(0);
		requestLayout();
	    window.rootView.requestLayout();
	}
	
	/**
	 * For a 1080 by 1920 layout at density 2, the padding is 240, so width and height become 840,
	 * and 840 times 0.87 gives a 730 by 840 form.
	 */
	private Point computeFormSize() {
		Point layoutSize = WindowManager.get().getLayoutSize();
		// use the smaller of the layout's width and height
		int width = layoutSize.x;
		int height = layoutSize.y;
		width = (width <= height ? width : height);
		int padding = ViewUtils.dpToPx(60) * 2;
		width -= padding;
	    height = width;
	    return new Point((int)(width * 0.87), height);
	}
	
	public void hide(Animation a) {
	    formContainer.startAnimation(a);
	    
	    Animation backdropFade = new AlphaAnimation(1.0f, 0.0f);
	    backdropFade.setDuration(350);
	    // Fill-after keeps the backdrop transparent once the fade ends.
	    backdropFade.setFillAfter(true);
	    backdrop.startAnimation(backdropFade);
	}

	public void removeWindow(BaseWindow w) {
	    formContainer.removeView(w.rootView);
	}

	/**
	 * Compact mode keeps the current width and takes 60 percent of the current height, so calling
	 * it twice leaves 36 percent; non-compact mode restores the computed size.
	 */
	public void setCompact(boolean compact) {
		Point size = compact ? 
				new Point(formContainer.getWidth(), (int)(formContainer.getHeight() * 0.6)) :
				computeFormSize();
		formContainer.setLayoutParams(new LinearLayout.LayoutParams(size.x, size.y));
	}

	/**
	 * Attached here means only that the frame currently has a parent view.
	 */
	public boolean isAttached() {
		return (getParent() != null);
	}

	public int getContentCount() {
		return formContainer.getChildCount();
	}

	public void show(Animation a) {
	    formContainer.startAnimation(a);
	    
	    Animation backdropFade = new AlphaAnimation(0.0f, 1.0f);
	    backdropFade.setDuration(350);
	    backdropFade.setFillAfter(true);
	    backdrop.startAnimation(backdropFade);
	}

	public void addWindow(BaseWindow w) {
	    w.overlay = this;
		formContainer.addView(w.rootView);
	}

	public int getWindowHeight() {
		return formContainer.getHeight();
	}

	public int getWindowWidth() {
		return formContainer.getWidth();
	}

	
	
}
