/*
 * Shows the rough draft layout and closes only when its close item is selected; every other item
 * id is ignored.
 */
package com.beltatra.studio.marketing.tutorial;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.studio.biz.R;

public class RoughDraftWindow extends BaseWindow {

    public RoughDraftWindow () {
        super(R.layout.roughdraft_window, AnalyticsEvent.roughdraftWindow);
    }

    @Override
    public void onItemSelected (int itemId) {
        if (itemId == R.id.closeRoughDraftWindowId) {
            dismiss();
        }
    }
}
