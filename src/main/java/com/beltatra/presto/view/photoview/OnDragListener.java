/*
 * Public callback that receives drag movement deltas, in pixels.
 */
package com.beltatra.presto.view.photoview;

public interface OnDragListener {

    void onDrag(float dx, float dy);

}
