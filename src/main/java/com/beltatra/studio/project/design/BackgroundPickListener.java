/*
 * Receives a chosen background together with the window it was picked in.
 */
package com.beltatra.studio.project.design;

import com.beltatra.presto.window.BaseWindow;

public interface BackgroundPickListener {

    public void onBackgroundChosen(final BackgroundItem background,
                                   final BaseWindow parent);
}
