/*
 * Extends ImageButton with no background or padding. The image darkens while it is pressed and
 * fades to half opacity while disabled.
 */
package com.beltatra.presto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class UIImageButton extends ImageButton {

    public UIImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UIImageButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Removing the default background and padding lets the image alone fill the view.
        setBackgroundColor(0);
        setPadding(0, 0, 0, 0);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Darkens the image with a half-opaque black filter while pressed. It is cleared on
            // release or when the touch is cancelled.
            setColorFilter(0x88000000);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setColorFilter(null);
        }
        // Passing the event on to super keeps the normal press and click handling after the filter
        // is set.
        return super.onTouchEvent(event);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The image alpha runs from 0 to 255, so 127 draws it at about half opacity while
        // disabled.
        setAlpha(enabled ? 255 : 127);
    }
}
