/*
 * A side-menu container that holds a fixed-width menu window and a content window. Revealing
 * slides the content right by menuWidth to uncover the menu, and a shadow strip follows the
 * content's left edge. The content is moved by the titlebar hamburger, by drags that TouchHandler
 * handles on the content root and on an overlay, or by reveal()/setRevealed from outside, as
 * BaseWindow.onBackPressed does. setRevealed sets the revealed flag before animating, and the end
 * of a closing slide checks that flag before hiding the menu. setContent swaps content windows and
 * pins each one.
 */
package com.beltatra.presto.window;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.HandlerAnimationListener;
import com.beltatra.presto.util.MathUtil;
import com.beltatra.presto.view.Titlebar;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.studio.biz.R;

public class RevealWindow extends BaseWindow {
    private BaseWindow contentWindow;
    private BaseWindow menuWindow;
    private ViewGroup contentOverlay;
    private ViewGroup shadowView;
    /**
     * 300 dp on tablets, 200 dp otherwise; this is both the menu's width and how far the content
     * slides.
     */
    private final int menuWidth = AppUtils.isTablet() ? ViewUtils.dpToPx(300) : ViewUtils.dpToPx(200);
    private final int shadowWidth = ViewUtils.dpToPx(10);
    private boolean revealed;

    /**
     * Drags the content with the finger. On release it settles the content open or closed by fling
     * speed, or by position when the fling is slow.
     */
    private class TouchHandler implements View.OnTouchListener {
        private VelocityTracker velocityTracker;
        float startX;
        float startOffset;
        boolean dragging;

        TouchHandler() {
            velocityTracker = VelocityTracker.obtain();
        }
        
        private void trackMovement(MotionEvent e) {
            // Copies the event with raw screen coordinates, because the content view moves during
            // the drag and view-relative positions would move with it. The copy is recycled once
            // the tracker has read it.
            MotionEvent event = MotionEvent.obtain(e.getDownTime(), e.getEventTime(), e.getAction(), e.getRawX(), e.getRawY(), 0);
            velocityTracker.addMovement(event);
            event.recycle();
        }
        
        private void onDrag(View view, MotionEvent e) {
            if (!dragging) {
                float delta = (startX - e.getRawX());
                // A drag begins only after the finger moves more than 10 px horizontally from the
                // press point, so plain taps do not move the content.
                dragging = (MathUtil.abs(delta) > 10);
            }
            if (dragging) {
                // The new x is the content's offset at press time plus the finger's travel,
                // clamped to 0..menuWidth. With menuWidth 600 and a closed start, 250 px of travel
                // gives 250, and 700 px gives 600.
                int x = (int)(e.getRawX() - startX + startOffset);
                x = MathUtil.clamp(x, 0, menuWidth);
                view.setX(x);
                shadowView.setX(x - shadowWidth);
            }
            trackMovement(e);
        }
        
        /**
         * Velocity is in px per second (computeCurrentVelocity(1000)). Above 800 px/s the fling's
         * direction decides, rightward meaning open. Slower releases open only past half the menu
         * width: with menuWidth 600, x 350 opens and x 250 closes. A tap without a drag does
         * nothing while closed and closes the menu while it is open.
         */
        private void onRelease(View view, MotionEvent e) {
            boolean reveal = false;
            if (dragging) {
                trackMovement(e);
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity();
                if (MathUtil.abs(xVelocity) > 800) {
                    reveal = xVelocity > 0;
                }
                else {
                    float x = view.getX();
                    reveal = (x > menuWidth / 2);
                }
            }
            else if (!revealed) {
                return;
            }

            setRevealed(reveal);
        }
        
        private void onPress(View view, MotionEvent e) {
            // The menu is shown on press, so it is already visible when a drag starts to uncover
            // it.
            menuWindow.rootView.setVisibility(View.VISIBLE);
            startX = e.getRawX();
            startOffset = view.getX();
            dragging = false;
            velocityTracker.clear();
            trackMovement(e); 
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                onDrag(contentWindow.rootView, e);
                return true;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onRelease(contentWindow.rootView, e);
                return true;
                
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                onPress(contentWindow.rootView, e);
                return true;
            }

            return false;
        }
    };
    
    /**
     * Jumps the view to its target at once, then plays a translation from its old position
     * (-deltaX) back to zero, so it appears to glide. The duration is 185 ms for a full menuWidth
     * and scales with distance: half the width takes about 92 ms, and no movement takes 0 ms.
     */
    private void slideContent(View view, float newX) {
        float deltaX = newX - view.getX();
        
        view.setX(newX);
        shadowView.setX(newX - shadowWidth);

        long duration = (long)(185 * MathUtil.abs(deltaX) / menuWidth);
        Animation slide = new TranslateAnimation(-deltaX, 0, 0, 0);
        slide.setDuration(duration);
        slide.setFillAfter(true);
        slide.setAnimationListener(new HandlerAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Checks the flag when the slide ends, so if the menu was reopened during a
                // closing slide it stays visible.
                if (!revealed) {
                    menuWindow.rootView.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        Animation shadowSlide = new TranslateAnimation(-deltaX, 0, 0, 0);
        shadowSlide.setDuration(duration);
        shadowSlide.setFillAfter(true);

        view.startAnimation(slide);
        shadowView.startAnimation(shadowSlide);
    }

    /**
     * Does nothing until both windows exist.
     */
    private void toggle() {
        if (menuWindow != null && contentWindow != null) {
            setRevealed(!revealed);
        }
    }

    /**
     * A new content window detaches and removes the previous one, and it is pinned so that its
     * dismiss and back handling defer to this container. If the new window has a titlebar, a
     * hamburger button is placed on its left; tapping it hides and resets the badge, then toggles
     * the menu.
     */
    public void setContent(BaseWindow window) {
        if (window != contentWindow) {
            WindowManager wm = WindowManager.get();
            if (contentWindow != null) {
                wm.removeWindow(contentWindow);
                contentWindow.onDetached();
            }
            contentWindow = window;
            contentWindow.isPinned = true;

            final Titlebar titlebar = window.findView(R.id.titlebarId);
            if (titlebar != null) {
                final ViewGroup hamburger = ViewUtils.inflateLayout(R.layout.hamburger, null);
                hamburger.setOnClickListener(new WindowManager.SingleTapClickListener() {
                    @Override
                    public void onTap(View v) {
                        UITextView badgeView = hamburger.findViewById(R.id.hamburgerBadgeId);
                        badgeView.setVisibility(View.GONE);
                        badgeView.setText("0");
                        toggle();
                    }
                });
                titlebar.setLeftView(hamburger);
            }

            window.rootView.setOnTouchListener(new TouchHandler());
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // A transparent, clickable overlay covers the content while the menu is revealed.
            // Touches on the content then reach a TouchHandler instead of the content's own views.
            contentOverlay = new RelativeLayout(wm);
            contentOverlay.setBackgroundColor(0);
            contentOverlay.setLayoutParams(params);
            contentOverlay.setVisibility(revealed ? View.VISIBLE : View.INVISIBLE);
            contentOverlay.setClickable(true);
            contentOverlay.setOnTouchListener(new TouchHandler());
            window.rootView.addView(contentOverlay);
            // Content set while the menu is open starts at the open offset.
            if (revealed) {
                window.rootView.setX(menuWidth);
            }

            wm.addWindow(window);
            window.onAttached();
        }
        
        // Runs even when the same window is passed again, so choosing content while the menu is
        // open always slides it closed.
        if (revealed) {
            toggle();
        }
    }
    
    /**
     * Precondition: the menu, content and overlay exist, which holds once the constructor's
     * setContent has run. The flag is stored before sliding, so the slide's end callback sees the
     * new state.
     */
    public void setRevealed(boolean revealed) {
        this.revealed = revealed;
        if (revealed) {
            menuWindow.rootView.setVisibility(View.VISIBLE);
            slideContent(contentWindow.rootView, menuWidth);
            contentOverlay.setVisibility(View.VISIBLE);
        }
        else {
            slideContent(contentWindow.rootView, 0);
            contentOverlay.setVisibility(View.INVISIBLE);
        }

    }

    public boolean isRevealed() {
        return revealed;
    }

    public void reveal() {
        if (menuWindow != null && contentWindow != null && !revealed) {
            setRevealed(true);
        }
    }

    /**
     * The menu is given a fixed menuWidth and added to WindowManager before any content window.
     * The shadow lives inside the menu's root with a negative margin, so it sits just left of x 0,
     * next to the closed content's left edge.
     */
    public RevealWindow(BaseWindow menuWindow, BaseWindow contentWindow) {
        super(R.layout.revealwindow, null);

        this.menuWindow = menuWindow;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.menuWindow.rootView.setLayoutParams(params);
        this.menuWindow.rootView.requestLayout();
        WindowManager.get().addWindow(this.menuWindow);

        params = new RelativeLayout.LayoutParams(shadowWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = -shadowWidth;
        shadowView = new RelativeLayout(WindowManager.get());
        shadowView.setBackgroundColor(0);
        shadowView.setBackgroundResource(R.drawable.revealshadow);
        shadowView.setLayoutParams(params);
        shadowView.setClickable(false);
        this.menuWindow.rootView.addView(shadowView);
        
        setContent(contentWindow);
    }

}
