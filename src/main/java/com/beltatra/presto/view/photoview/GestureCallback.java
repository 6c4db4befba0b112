/*
 * Declares the drag, fling and scale callbacks that the touch handler reports to.
 */
package com.beltatra.presto.view.photoview;

interface GestureCallback {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
