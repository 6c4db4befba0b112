/*
 * Public callback for scale changes around a focus point.
 */
package com.beltatra.presto.view.photoview;

public interface OnScaleChangeListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
