/*
 * Turns raw touch events into drag, fling and scale callbacks on a GestureCallback. onTouchEvent
 * feeds every event first to a ScaleGestureDetector, whose listener forwards only finite scale
 * factors. It then passes the event to a state machine that follows one active pointer, waits for
 * movement beyond the touch slop before reporting drags, and measures release velocity with a
 * VelocityTracker to decide on a fling. The active pointer id and index, the last touch position
 * and the dragging flag persist between events, so a gesture's events must arrive in order,
 * starting with ACTION_DOWN.
 */
package com.beltatra.presto.view.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class PhotoViewTouchHandler {
    /**
     * Marks that no pointer is tracked; handleTouchEvent then looks up pointer id 0 instead.
     */
    private static final int INVALID_POINTER_ID = -1;

    private final ScaleGestureDetector scaleDetector;
    private final float minimumFlingVelocity;
    /**
     * Minimum movement in display-scaled pixels before a drag starts; both thresholds come from
     * ViewConfiguration.
     */
    private final float touchSlop;

    private int activePointerId = INVALID_POINTER_ID;
    /**
     * Index of the active pointer within the current event, recomputed after every event because
     * pointer indices can shift between events while ids stay fixed.
     */
    private int activePointerIndex = 0;

    private float lastTouchX;
    private float lastTouchY;
    /**
     * Exists only from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and is null otherwise.
     */
    private VelocityTracker velocityTracker;
    private boolean isDragging;

    private GestureCallback listener;

    PhotoViewTouchHandler(Context context, GestureCallback cb) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();

        listener = cb;

        final ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();

                // A NaN or infinite factor is dropped rather than forwarded, so listeners only
                // ever see finite values.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;

                listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true makes the detector keep delivering onScale calls for this
                // gesture.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        scaleDetector = new ScaleGestureDetector(context, scaleGestureListener);
    }

    /**
     * Extract the pointer index that the touch event refers to.
     * Touch events are not association with a pointer but instead have an
     * index. Using this index we can find the ID of the touch event and
     * thus handle the scroll.
     */
    static int getPointerIndex(int action) {
        // Example: for ACTION_POINTER_UP of the second finger the action is 0x0106, and (0x0106 &
        // 0xff00) >> 8 gives index 1.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    private float getActiveX(MotionEvent ev) {
        try {
            // If the stored index is not valid for this event, getX throws and the fallback reads
            // the first pointer.
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    public boolean isDragging() {
        return isDragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {

        try {
            // The scale detector sees every event, including ones the drag logic ignores, so
            // pinches are tracked alongside drags.
            scaleDetector.onTouchEvent(ev);
            return handleTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    private boolean handleTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture always starts with the first pointer as the active one.
                activePointerId = ev.getPointerId(0);

                // A fresh tracker per gesture, recycled on ACTION_UP or ACTION_CANCEL.
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                }

                // Baseline for the first MOVE delta; the gesture starts out not yet dragging.
                lastTouchX = getActiveX(ev);
                lastTouchY = getActiveY(ev);
                isDragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                // Once dragging, deltas are measured from the last reported position, so each
                // onDrag carries only the new movement.
                final float dx = x - lastTouchX,
                        dy = y - lastTouchY;

                // Example: with a slop of 16 px, a move of dx 12, dy 9 gives a distance of 15 and
                // does not start a drag, while dx 12, dy 16 gives 20 and does.
                if (!isDragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                // Until dragging starts, lastTouchX and lastTouchY stay at the DOWN point, so
                // small moves add up until their total distance reaches the slop.
                if (isDragging) {
                    listener.onDrag(dx, dy);
                    lastTouchX = x;
                    lastTouchY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // A cancel ends tracking without any fling.
                activePointerId = INVALID_POINTER_ID;
                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = INVALID_POINTER_ID;
                if (isDragging) {
                    if (null != velocityTracker) {
                        // The release position becomes the fling's start point.
                        lastTouchX = getActiveX(ev);
                        lastTouchY = getActiveY(ev);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(ev);
                        // A unit of 1000 ms gives pixels per second, the same unit as
                        // minimumFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(),
                                vY = velocityTracker.getYVelocity();

                        // If the velocity is greater than minVelocity, tell the listener
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumFlingVelocity) {
                            // Only one axis has to reach the minimum: with vX 50, vY -900 and a
                            // minimum of 100, the 900 passes. Velocities are passed negated, so a
                            // finger moving right gives a negative velocityX.
                            listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // The index of the lifted pointer is packed into the action bits.
                final int pointerIndex = getPointerIndex(ev.getAction());
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // The other of the first two pointers takes over, and its position becomes the
                    // new baseline so the next MOVE delta does not jump.
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                }
                break;
            }
        }

        // Maps the kept id to an index for the next event, falling back to id 0 after UP or
        // CANCEL; findPointerIndex gives -1 for an absent id, which getActiveX and getActiveY fall
        // back from.
        activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
        return true;
    }

    public boolean isScaling() {
        // True while the detector is inside a pinch, so callers can tell scaling apart from
        // dragging.
        return scaleDetector.isInProgress();
    }
}
