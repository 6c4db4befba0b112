package com.beltatra.presto.window;

import com.beltatra.studio.biz.R;

/**
 * Shows the splash layout as a plain window with no extra behaviour.
 */
public class SplashWindow extends BaseWindow {

    public SplashWindow() {
        super(R.layout.splash_window, null);
    }
}
