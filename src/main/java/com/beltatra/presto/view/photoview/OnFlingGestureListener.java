/*
 * Public callback for a fling between two motion events.
 */
package com.beltatra.presto.view.photoview;

import android.view.MotionEvent;

public interface OnFlingGestureListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
