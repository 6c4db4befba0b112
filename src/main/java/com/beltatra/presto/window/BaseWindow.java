/*
 * Base type for every window. The constructor inflates the given layout into rootView and
 * dispatches the analytics event when one is given. Subclasses override the empty lifecycle hooks
 * they need. isPinned changes two behaviours: a pinned window ignores dismiss(), and on a back
 * press it opens the reveal menu or sends the task to the background.
 */
package com.beltatra.presto.window;

import android.view.View;
import android.view.ViewGroup;

import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.analytics.EventKey;
import com.beltatra.presto.util.geometry.Region;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.view.WindowFrame;

public abstract class BaseWindow  {
    public boolean isPushed;
    public boolean isPinned;
    public ViewGroup rootView;
    public WindowFrame overlay;

    public enum Orientation {PORTRAIT, LANDSCAPE}

    public BaseWindow(int layoutId, EventKey event) {
        rootView = ViewUtils.inflateLayout(layoutId, null);
        // A clickable root consumes touches on empty parts of the window, so they do not reach
        // views underneath.
        rootView.setClickable(true);
        if (event != null) {
            EventBus.getInstance().dispatch(event);
        }
    }
    
    public void onPrepare(Orientation orientation, Region safeRegion) {}
    
    public void setKeyboardShown(boolean shown) {
        if (overlay != null) {
            overlay.setCompact(shown);
        }
    }

    public <T extends View> T findView(int viewId) {
        return this.rootView.findViewById(viewId);
    }

    public void onItemSelected(int itemId ) {}

    public void onShown() {}

    public void dismiss() {
        if (!isPinned) {
            WindowManager.get().dismissWindow(this);
        }
    }

    /**
     * For a pinned window, the first back press opens the reveal menu; a back press while the menu
     * is open moves the task to the background. Either way it returns true. Unpinned windows
     * return false, leaving the back press to the caller.
     */
    public boolean onBackPressed() {
        if (isPinned) {
            RevealWindow reveal = WindowManager.get().getRevealController();
            if (!reveal.isRevealed()) {
                reveal.reveal();
            }
            else {
                WindowManager.get().moveTaskToBack(true);
            }
            return true;
        }
        else {
            return false;
        }
    }

    public void onHidden() {}

    public void onAttached() {}

    public void onDetached() {}
}
