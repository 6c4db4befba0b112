/*
 * One shared, reference-counted loading spinner window. Each show call raises the count; only the
 * call that raises it from zero creates and presents the window and starts the spinner. Each
 * hide() lowers the count, and the call that brings it back to zero stops the spinner, dismisses
 * the window and drops the instance. For example, show, show, hide leaves the spinner up, and a
 * second hide closes it. Text setters do nothing while no instance exists.
 */
package com.beltatra.presto.window;

import android.view.View;
import android.widget.TextView;

import com.beltatra.presto.view.UIActivityView;
import com.beltatra.studio.biz.R;

public class LoadingWindow extends BaseWindow {
    private static LoadingWindow instance;
    private static int refCount;
    private UIActivityView activityView;
    
    private static void setViewText(int viewId, String text) {
        if (instance != null) {
            TextView view = instance.findView(viewId);
            if (view != null) {
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void setLoadingText(String text) {
        setViewText(R.id.loadingTextId, text);
    }
    
    public static void setLoadingTitle(String title) {
        setViewText(R.id.loadingTitleId, title);
    }

    private LoadingWindow(int layoutId) {
        super(layoutId, null);
        activityView = findView(R.id.loadingActivityId);
    }

    /**
     * layoutId is used only when a new instance is created, so nested calls keep the first call's
     * layout.
     */
    public static void showWithLayout(int layoutId) {
        if (refCount == 0) {
            if (instance == null) {
                instance = new LoadingWindow(layoutId);
            }
            WindowManager.get().presentFloater(instance);
            instance.startSpinner();
        }
        refCount += 1;
    }

    public static void hide() {
        refCount -= 1;
        if (refCount == 0) {
            instance.stopSpinner();
            instance.dismiss();
            instance = null;
        }
    }

    public static void show() {
        showWithLayout(R.layout.loading_window);
    }

    public void startSpinner() {
        activityView.start();
    }
    
    public void stopSpinner() {
        activityView.stop();
    }

    /**
     * Back presses are consumed, so the user cannot close the spinner.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

}
