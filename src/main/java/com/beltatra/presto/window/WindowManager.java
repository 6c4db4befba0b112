/*
 * Hosts every screen of the app inside one activity: it keeps a stack of windows in a single
 * RelativeLayout and animates them in and out. A window enters by push, sliding in from the right
 * while the previous one slides left, or by present, rising from the bottom. It leaves by the
 * matching pop or dismiss, and the isPushed flag that push sets decides which one the back key
 * uses. Floaters and alerts are views laid over the stack and tracked in their own lists, and they
 * get the back key and view clicks before the stack does. onCreate must run first: it sets the
 * static instance, builds the layout and the lists, and only then creates Presto.
 */
package com.beltatra.presto.window;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import com.crashlytics.android.Crashlytics;
import com.beltatra.attribution.AttributionHandler;
import com.beltatra.presto.Presto;
import com.beltatra.presto.util.HandlerAnimationListener;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.PermissionRequest;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.util.geometry.Point;
import com.beltatra.presto.util.geometry.Region;
import com.beltatra.presto.view.Titlebar;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.view.WindowFrame;
import com.beltatra.presto.window.BaseWindow.Orientation;
import com.beltatra.studio.biz.R;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

@Keep
public class WindowManager extends Activity
{

    /**
     * Set in onCreate and cleared in onDestroy, so get() returns null before the activity is
     * created and after it is destroyed.
     */
    private static WindowManager mgInstance;		// singleton instance

    /**
     * A tap accepted by isSingleTap blocks every further tap for this many milliseconds.
     */
    private static final int DOUBLE_CLICK_DELAY = 600; // click delay in millis

    /**
     * Earliest time, in System.currentTimeMillis() units, at which isSingleTap will accept the
     * next tap. It is shared by buttons, view clicks, the back key and the menu key.
     */
    private long mNextTapTime; // used to prevent frequent clicking

    /**
     * Set in onCreate when the screen diagonal is over 6 inches; phones below that are locked to
     * portrait.
     */
    private boolean mIsTablet;			// true if android is running in tablet sizes
    /**
     * Set in onCreate when the diagonal is at least 7 inches; only then are forms wrapped in a
     * WindowFrame.
     */
    private boolean mUseFormView;		// true if running in tablet & at least 7"

    /**
     * Root RelativeLayout set as the content view; every window, frame, floater and subview is a
     * child of it.
     */
    private ViewGroup mLayout;

    private static final int PUSH_DURATION = 380; // push duration in millis
    private static final int POP_DURATION = 380; // pop duration in millis
    private static final int PRESENT_DURATION = 380; // present duration in millis
    private static final int DISMISS_DURATION = 380; // dismiss duration in millis

    /**
     * Ordered bottom to top, so the last element is the top window and index 0 is the root.
     */
    private ArrayList<BaseWindow> mStack;	// contains all windows being shown
    /**
     * Views laid over the stack, with the last element on top; it is checked before the stack for
     * the back key and clicks.
     */
    private ArrayList<BaseWindow> mFloaters;	// contains all floaters being shown
    /**
     * Every alert is also added to mFloaters by presentAlert, so this list only marks which
     * floaters are alerts.
     */
    private ArrayList<BaseWindow> mAlerts;	// contains all alerts being shown

    private RevealWindow mRevealController;

    // Singleton pattern
    public static WindowManager get()
    {
        return mgInstance;
    }

    // === Public methods ===

    // For overriding single click events
    public abstract static class SingleTapClickListener implements View.OnClickListener
    {
        /**
         * Runs only for taps that pass the shared isSingleTap throttle. A tap within 600 ms of any
         * other accepted tap, including a back key press, is dropped.
         */
        protected abstract void onTap(View v);

        @Override
        public void onClick(View v)
        {
            if (WindowManager.get().isSingleTap())
            {
                onTap(v);
            }
        }
    }

    /**
     * Returns the size of the visible display frame, which leaves out system bars and the area
     * covered by the soft keyboard. getDimensions gives the full display size instead.
     */
    public Point getLayoutSize()
    {
        Rect r = new Rect();
        mLayout.getWindowVisibleDisplayFrame(r);
        return new Point(r.width(), r.height());
    }

    public Point getDimensions()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new Point(metrics.widthPixels,metrics.heightPixels);
    }

    public Orientation getOrientation()
    {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    public boolean isTablet()
    {
        return mIsTablet;
    }

    /**
     * Accepts a tap only once the previous delay has passed, and a rejected tap does not extend
     * it. Example: a tap at t=1000 is accepted and sets the next time to 1600. A tap at 1300
     * returns false, and a tap at exactly 1600 is accepted because the test is strictly greater.
     */
    public boolean isSingleTap()
    {
        long currentTime = System.currentTimeMillis();
        if (mNextTapTime > currentTime) return false;

        mNextTapTime = currentTime + DOUBLE_CLICK_DELAY;
        return true;
    }

    /**
     * PRESENT_WINDOW rises from the bottom, PRESENT_AS_FORM may be framed on large tablets, and
     * PUSH_WINDOW slides in from the right.
     */
    public void showWindow(BaseWindow window, PresentMode mode)
    {
        if (mode == PresentMode.PRESENT_WINDOW)
        {
            this.presentWindow(window);
        }
        else if (mode == PresentMode.PRESENT_AS_FORM)
        {
            this.presentWindowAsForm(window, false);
        }
        else if (mode == PresentMode.PUSH_WINDOW)
        {
            this.pushWindow(window);
        }
        else // any other mode shows the window in the reveal controller
        {
            this.setRevealFrontWindow(window);
        }
    }

    public void presentWindow(BaseWindow window)
    {
        this.present(window);
    }

    public void presentWindowAsForm(BaseWindow window, boolean fullscreen)
    {
        // On phones and tablets under 7 inches, a form is presented as an ordinary full window.
        if (mIsTablet && mUseFormView)
        {
            // The frame attaches itself to the window as its overlay
            new WindowFrame(this, window, fullscreen);
        }
        this.present(window);
    }

    /**
     * When the current top window sits inside a frame, the new window is handed to that frame
     * before push adds it to the stack.
     */
    public void pushWindow(BaseWindow window)
    {
        BaseWindow topWindow = this.topWindow();
        if (topWindow != null && topWindow.overlay != null) topWindow.overlay.addWindow(window);
        this.push(window);
    }

    /**
     * On large tablets the form is framed and rises from the bottom. Elsewhere it is pushed and
     * gets a back button instead of a close button.
     */
    public void pushWindowAsForm(BaseWindow window)
    {
        if (mIsTablet && mUseFormView)
        {
            new WindowFrame(this, window, false);
            this.present(window);
        }
        else
        {
            this.pushWindow(window);
        }
    }

    public void presentAlert(BaseWindow window)
    {
        this.mAlerts.add(window);
        this.presentFloater(window);
    }

    /**
     * The floater's root view is appended last to the layout, so it draws above every stacked
     * window.
     */
    public void presentFloater(BaseWindow floater)
    {
        this.mFloaters.add(floater);
        this.mLayout.addView(floater.rootView);
    }

    /**
     * Walks the stack from the top down and removes every window except root. The loop does not
     * stop at root, so windows below it are removed too. A pinned window ends the walk and closes
     * the reveal, and it and everything beneath it are kept.
     */
    public void removeUntilRoot(BaseWindow root)
    {
        BaseWindow topWindow;
        for (int i = this.mStack.size() - 1 ; i >= 0; i--)
        {
            topWindow = this.mStack.get(i);
            if (topWindow.isPinned == true)
            {
                // close the reveal
                mRevealController.setRevealed(false);
                break;
            }
            if (topWindow != root) removeWindow(topWindow);
        }
    }

    /**
     * Removes the window without animation. A framed window is taken out of its frame, and the
     * frame leaves the layout only once it holds no more windows.
     */
    public void removeWindow(BaseWindow window)
    {
        this.mStack.remove(window);
        WindowFrame frame = window.overlay;
        if (frame != null)
        {
            frame.removeWindow(window);
            if (frame.getContentCount() == 0)
            {
                mLayout.removeView(frame);
            }
        }
        else
        {
            mLayout.removeView(window.rootView);
        }
        window.onShown();
    }

    /**
     * Windows flagged isPushed, which push sets, leave by sliding right. All others leave by
     * dropping down.
     */
    public void dismissWindow(BaseWindow window)
    {
        if (window.isPushed)
        {
            this.pop(window);
        }
        else
        {
            this.dismiss(window);
        }
    }

    /**
     * The back button is labelled with the previous window's title when that title is non-empty,
     * and otherwise with the resource string. When tapped, the window's onBackPressed gets the
     * first chance; only a false return pops it.
     */
    public void addBackButton(BaseWindow window, BaseWindow previousWindow)
    {
        Titlebar titlebar = window.findView(R.id.titlebarId);
        if (titlebar != null)
        {
            String title = StringUtil.getResourceString(R.string.button_back);

            // Use the previous window's title when it has one
            if (previousWindow != null)
            {
                Titlebar previousTitlebar = previousWindow.findView(R.id.titlebarId);
                if (previousTitlebar != null)
                {
                    String previousTitle = previousTitlebar.getTitle();
                    if (previousTitle != null && previousTitle.length() > 0) title = previousTitle;
                }
            }

            Button button = titlebar.createButton(null, title, 0, true);
            button.setOnClickListener(new SingleTapClickListener()
            {
                @Override
                protected void onTap(View v)
                {
                    if (!window.onBackPressed()) pop(window);
                }
            });
            titlebar.setLeftView(button);
        }
    }

    /**
     * Adds a close button only when the titlebar has no left view yet, so it never replaces a
     * button already set there. The window's onBackPressed runs first, and a false return
     * dismisses it.
     */
    public void addCloseButton(BaseWindow window)
    {
        Titlebar titlebar = window.findView(R.id.titlebarId);
        if (titlebar != null && titlebar.getLeftView() == null)
        {
            Button button = titlebar.createButton(null, StringUtil.getResourceString(R.string.button_close), 0, false);
            button.setOnClickListener(new SingleTapClickListener()
            {
                @Override
                protected void onTap(View v)
                {
                    if (!window.onBackPressed()) dismiss(window);
                }
            });
            titlebar.setLeftView(button);
        }
    }

    public void addSubView(View v)
    {
        mLayout.addView(v);
    }

    /**
     * The window always joins mStack, but when its frame is already attached (another window in
     * the same frame) no view is added again. Otherwise the view goes directly above the current
     * top window's root view. If that root view is not a direct child of the layout, for example
     * because it sits inside a frame, indexOfChild is -1 and the view is appended at the end. The
     * first window goes in at index 0, beneath any floaters or subviews.
     */
    public void addWindow(BaseWindow window)
    {
        BaseWindow topWindow = topWindow();
        mStack.add(window);

        ViewGroup view = window.rootView;
        WindowFrame frame = window.overlay;
        if (frame != null)
        {
            if (frame.isAttached()) return;
            view = window.overlay;
        }
        ViewGroup parent = mLayout;

        // insert above the current top window, if any
        if (topWindow != null)
        {
            int topIndex = parent.indexOfChild(topWindow.rootView);
            if (topIndex >= 0)
            {
                parent.addView(view, topIndex + 1);
            }
            else parent.addView(view);
        }
        else
        {
            parent.addView(view,0);
        }
    }

    public void removeSubView(View v)
    {
        mLayout.removeView(v);
    }

    /**
     * The root is added like any other window; it is the bottom of the stack, and pop and dismiss
     * never animate it away because they require an index above 0.
     */
    public void setRootWindow(BaseWindow root)
    {
        addWindow(root);
    }

    public void setRevealController(RevealWindow revealController)
    {
        mRevealController = revealController;
    }

    public RevealWindow getRevealController()
    {
        return mRevealController;
    }

    /**
     * Used by showWindow for every mode other than the three explicit ones.
     */
    public void setRevealFrontWindow(BaseWindow window)
    {
        if (mRevealController != null) mRevealController.setContent(window);
        else Log2.logError("No reveal controller for window.");
    }

    /**
     * Routes through onBackPressed, so it is subject to the same tap throttle as the back key.
     */
    public void onCloseWindow(View v)
    {
        onBackPressed();
    }

    // === Keyboard methods ===

    public void becomeFirstResponder(EditText edit)
    {
        // The view must hold focus before showSoftInput, because the input method attaches to the
        // focused view.
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void resignFirstResponder(EditText edit)
    {
        edit.clearFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    public void dismissKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();

        // If no view currently has focus, fall back to the decor view
        if (view == null) view = this.getWindow().getDecorView();

        if (imm != null && view != null)
        {
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was forced open with SHOW_FORCED.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean isAlertShown()
    {
        return !mAlerts.isEmpty();
    }

    // === Hidden methods ===

    private void setKeyboardVisibilityListener()
    {
        // The threshold is 148 dp from Lollipop on and 100 dp before it.
        final int defaultValue = 48;
        final int threshold = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? defaultValue : 0) + 100;
        final Rect r = new Rect();

        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            // Last reported state; the top window is told only when this flips, not on every
            // layout pass.
            private boolean keyboardOpen;

            @Override
            public void onGlobalLayout()
            {
                // Convert the threshold from dp to pixels
                int thresholdAdjusted = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, threshold, mLayout.getResources().getDisplayMetrics());

                mLayout.getWindowVisibleDisplayFrame(r);
                // The keyboard counts as shown when the root view is at least the threshold taller
                // than the visible frame. Example at density 2.0: 148 dp becomes 296 px, and a
                // root height of 1920 with a visible height of 1500 differs by 420, so the
                // keyboard is shown.
                boolean showing = (mLayout.getRootView().getHeight() - r.height() >= thresholdAdjusted);
                if (showing == keyboardOpen) return;
                keyboardOpen = showing;
                BaseWindow window = topWindow();
                if (window != null) window.setKeyboardShown(showing);
            }
        });
    }

    /**
     * mStack is null until onCreate allocates it, so callers such as the layout listener get null
     * rather than an exception.
     */
    private BaseWindow topWindow()
    {
        if (this.mStack != null)
        {
            int currentIndex = this.mStack.size() - 1;
            if (currentIndex >= 0)
            {
                return this.mStack.get(currentIndex);
            }
        }
        return null;
    }

    private BaseWindow topFloater()
    {
        if (mFloaters != null && mFloaters.size() > 0)
        {
            return mFloaters.get(mFloaters.size()-1);
        }
        return null;
    }

    /**
     * A shown floater always gets the key. If it returns false, the task is moved to the back
     * rather than falling through to the stack. With no floater, the top window is handled only
     * when it is not alone in the stack: it may consume the key itself, and otherwise it leaves by
     * pop or dismiss according to isPushed. With only the root left, the task moves to the back.
     */
    private void handleBackPressed()
    {
        // A shown floater gets the back key first
        boolean handled = false;
        BaseWindow handledWindow = topFloater();
        if (handledWindow != null) handled = handledWindow.onBackPressed();
        else
        {
            handledWindow = topWindow();
            if (handledWindow != null && this.mStack.size() > 1)
            {
                if (handledWindow.onBackPressed() == false)
                {
                    if (handledWindow.isPushed) pop(handledWindow);
                    else dismiss(handledWindow);
                }
                handled = true;
            }
        }

        if (handled == false) this.moveTaskToBack(true);
    }

    /**
     * Does nothing while a floater is shown; otherwise it goes to the top window.
     */
    private void handleMenuPressed()
    {
        // Ignored while a floater is shown
        BaseWindow topFloater = this.topFloater();
        if (topFloater == null)
        {
            BaseWindow topWindow = this.topWindow();
            if (topWindow != null) topWindow.onHidden();
        }
    }

    /**
     * addWindow runs first so that the window just below the new top is at size minus 2 when
     * looking up the previous window.
     */
    private void push(BaseWindow window)
    {
        window.isPushed = true;
        this.addWindow(window);
        this.dismissKeyboard();
        int width = getDimensions().x;

        int previousIndex = this.mStack.size() - 2;
        BaseWindow previousWindow = (previousIndex >= 0) ? this.mStack.get(previousIndex) : null;
        this.addBackButton(window, previousWindow);

        BaseWindow currentWindow = window;
        // Starts one screen width to the right and slides to its resting place. fillAfter keeps
        // the final position once the animation ends.
        TranslateAnimation anim = new TranslateAnimation(width,0,0,0);
        anim.setDuration(PUSH_DURATION);
        anim.setFillAfter(true);
        anim.setAnimationListener(new HandlerAnimationListener()
        {
            @Override
            public void onEnded(Animation animation)
            {
                currentWindow.onAttached();
            }
        });
        currentWindow.rootView.startAnimation(anim);

        if (previousWindow != null)
        {
            // The previous window slides one width to the left. It is then made INVISIBLE and
            // detached, and stays in the stack so pop can bring it back.
            TranslateAnimation slideOut = new TranslateAnimation(0,-width,0,0);
            slideOut.setDuration(PUSH_DURATION);
            slideOut.setFillAfter(true);
            slideOut.setAnimationListener(new HandlerAnimationListener()
            {
                @Override
                public void onEnded(Animation animation)
                {
                    previousWindow.rootView.setVisibility(View.INVISIBLE);
                    previousWindow.onDetached();
                }
            });
            previousWindow.rootView.startAnimation(slideOut);
        }
    }

    /**
     * Only windows above the root, at index greater than 0, can be popped; the root or a window
     * not in the stack is ignored.
     */
    private void pop(BaseWindow window)
    {
        int index = this.mStack.indexOf(window);
        if (index > 0)
        {
            this.dismissKeyboard();
            int width = getDimensions().x;

            BaseWindow prevWindow = null;
            BaseWindow currentWindow = window;
            if (--index >= 0) prevWindow = this.mStack.get(index);
            TranslateAnimation anim = new TranslateAnimation(0,width,0,0);
            anim.setDuration(POP_DURATION);
            anim.setFillAfter(true);
            anim.setAnimationListener(new HandlerAnimationListener()
            {
                @Override
                public void onEnded(Animation animation)
                {
                    // The window stays in the stack until its slide-out finishes, and only then is
                    // it removed.
                    removeWindow(currentWindow);
                }
            });
            currentWindow.rootView.startAnimation(anim);
            if (prevWindow != null)
            {
                // The window below was left INVISIBLE by push, so it is made visible before
                // sliding back in from the left.
                prevWindow.rootView.setVisibility(View.VISIBLE);
                TranslateAnimation slideIn = new TranslateAnimation(-width,0,0,0);
                slideIn.setDuration(POP_DURATION);
                slideIn.setFillAfter(true);
                BaseWindow previousWindow = prevWindow;
                slideIn.setAnimationListener(new HandlerAnimationListener()
                {
                    @Override
                    public void onEnded(Animation animation)
                    {
                        previousWindow.onAttached();
                    }
                });
                prevWindow.rootView.startAnimation(slideIn);
            }
        }
    }

    /**
     * The close button is added after addWindow, so it appears only when the titlebar still has no
     * left view.
     */
    private void present(BaseWindow window)
    {
        this.addWindow(window);
        this.dismissKeyboard();
        this.addCloseButton(window);
        int height = getDimensions().y;
        BaseWindow currentWindow = window;

        int previousIndex = this.mStack.size() - 2;
        BaseWindow previousWindow = (previousIndex >= 0) ? this.mStack.get(previousIndex) : null;
        // Starts one screen height below its place and rises to it.
        TranslateAnimation anim = new TranslateAnimation(0,0,height,0);
        anim.setDuration(PRESENT_DURATION);
        anim.setFillAfter(true);
        anim.setAnimationListener(new HandlerAnimationListener()
        {
            @Override
            public void onEnded(Animation animation)
            {
                if (previousWindow != null)
                {
                    // The window beneath is hidden only when the new window is not framed, so it
                    // stays visible around a form frame. It is detached in both cases.
                    if (currentWindow.overlay == null) previousWindow.rootView.setVisibility(View.INVISIBLE);
                    previousWindow.onDetached();
                }
                currentWindow.onAttached();
            }
        });
        // A framed window animates through its frame, so the frame and its content move together.
        if (currentWindow.overlay != null) currentWindow.overlay.show(anim);
        else currentWindow.rootView.startAnimation(anim);
    }

    /**
     * For windows above the root, the one beneath is shown and attached at once, before the drop,
     * so it appears under the falling window. At index 0 or for a window not in the stack, which
     * covers floaters and alerts, the window is removed without animation and also dropped from
     * the alert and floater lists.
     */
    private void dismiss(BaseWindow window)
    {
        int index = this.mStack.indexOf(window);
        this.dismissKeyboard();
        if (index > 0)
        {
            int height = getDimensions().y;

            BaseWindow prevWindow = null;
            BaseWindow currentWindow = window;
            if (--index >= 0)
            {
                prevWindow = this.mStack.get(index);
                prevWindow.rootView.setVisibility(View.VISIBLE);
                prevWindow.onAttached();
            }

            // Perform a drop transition
            TranslateAnimation anim = new TranslateAnimation(0,0,0,height);
            anim.setDuration(DISMISS_DURATION);
            anim.setFillAfter(true);
            anim.setAnimationListener(new HandlerAnimationListener()
            {
                @Override
                public void onEnded(Animation animation)
                {
                    removeWindow(currentWindow);
                }
            });

            if (currentWindow.overlay != null) currentWindow.overlay.hide(anim);
            else currentWindow.rootView.startAnimation(anim);
        }
        else if (window != null)
        {
            this.removeWindow(window);
            this.mAlerts.remove(window);
            if (this.mFloaters.remove(window))
            {
                mLayout.removeView(window.rootView);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // Crash reporting starts first, before anything else here can fail.
            Fabric.with(this, new Crashlytics());

            mgInstance = this;

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // The diagonal in inches is the pixel diagonal over dots per inch. Example: 1080x1920
            // at 480 dpi gives about 2203 / 480 ≈ 4.6, a phone locked to portrait. 1200x1920 at
            // 213 dpi gives about 2264 / 213 ≈ 10.6, a tablet that uses form view.
            double screenInches = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / dm.densityDpi;
            mIsTablet = screenInches > 6;
            mUseFormView = screenInches >= 7;

            if (! mIsTablet) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            params.leftMargin = 0;
            params.topMargin = 0;

            mLayout = new RelativeLayout(this);
            mLayout.setBackgroundColor(Color.BLACK);
            mLayout.setLayoutParams(params);
            this.setContentView(mLayout);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The density is stored statically so other view code can convert sizes without a
            // context.
            ViewUtils.densityDpi = metrics.densityDpi;
            ViewUtils.density = metrics.density;

            mStack = new ArrayList<>(50);
            mFloaters = new ArrayList<>(5);
            mAlerts = new ArrayList<>(5);

            // The listener calls topWindow, so it is installed only after mStack exists.
            setKeyboardVisibilityListener();

            // Create the presto instance
            Presto.create(this);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            System.exit(0);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Presto is told before the top window is attached again.
        Presto.get().applicationWillEnterForeground();
        BaseWindow topWindow = this.topWindow();
        if (topWindow != null) topWindow.onAttached();
        Uri data = this.getIntent().getData();
        // A deep link is handled on the first resume after it arrives (onNewIntent keeps the
        // intent current), and its data is then cleared so that later resumes skip it.
        if (data != null)
        {
            this.getIntent().setData(null);
            AttributionHandler.getInstance().handleDeepLink(data);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Only the top window is detached; windows beneath it were already detached when covered.
        Presto.get().applicationWillResignActive();
        BaseWindow topWindow = this.topWindow();
        if (topWindow != null) topWindow.onDetached();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // Replaces the stored intent, so the next onResume reads the new deep link data.
        this.setIntent(intent);
    }

    /**
     * Passes the clicked view's id to the top floater if one is shown, and otherwise to the top
     * window. Taps inside the throttle delay are ignored.
     */
    public void onViewClicked(View sender)
    {
        if (isSingleTap())
        {
            BaseWindow topWindow = topFloater();
            if (topWindow == null) topWindow = topWindow();
            if (topWindow == null) return;
            topWindow.onItemSelected(sender.getId());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Sizes are read on the next layout pass so that mLayout's width and height reflect the
        // new configuration. The listener removes itself so it runs once per change.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Region layoutRegion = new Region(0,0,mLayout.getWidth(),mLayout.getHeight());
                Orientation orientation = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? Orientation.LANDSCAPE : Orientation.PORTRAIT;

                // Only stacked windows are prepared; floaters are not told about the new
                // orientation or region.
                for (BaseWindow window : mStack) window.onPrepare(orientation, layoutRegion);
            }
        });
    }

    @Override
    public void onDestroy()
    {
        Presto.get().applicationWillShutdown();
        // Cleared after Presto shuts down, so get() returns null from here on.
        mgInstance = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        Presto.get().onLowMemory();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent e)
    {
        // The menu key is consumed even when the throttle rejects it, so the default menu handling
        // never runs.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            if (isSingleTap()) handleMenuPressed();
            return true;
        }

        return super.onKeyUp(keyCode, e);
    }

    // back key handling
    @Override
    public void onBackPressed()
    {
        if (isSingleTap()) handleBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Permission results are handed on unfiltered, keyed by the request code used when asking.
        PermissionRequest.handleResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to Presto's broadcaster with the result code boxed, keyed by
        // the request code.
        Presto.get().mBroadcaster.dispatch(requestCode, Integer.valueOf(resultCode), data);
    }
}
