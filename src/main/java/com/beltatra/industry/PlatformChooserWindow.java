/*
 * Lists the platforms of one chosen industry under its icon, one tappable cell per platform. A tap
 * pushes a tips window when the platform has tips, and otherwise opens the project directly with
 * the platform's first target, passing along the background item it was given.
 */
package com.beltatra.industry;

import android.view.View;
import android.widget.LinearLayout;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.ProjectOpener;
import com.beltatra.studio.project.design.BackgroundItem;

class PlatformChooserWindow extends BaseWindow {

    PlatformChooserWindow(Industry industry, BackgroundItem background) {
        super(R.layout.platform_chooser, AnalyticsEvent.platformChooser);

        UIImageView image = (UIImageView) findView(R.id.industryImageId);
        image.setImageByResourceName(industry.icon);

        LinearLayout container = (LinearLayout) findView(R.id.platformsContainerId);
        for (final Platform platform : industry.platforms) {
            View cell = ViewUtils.inflateLayout(R.layout.platform_chooser_cell, container);
            container.addView(cell);
            UITextView lbl = (UITextView) cell.findViewById(R.id.targetTitleId);
            lbl.setText(platform.title);
            // The listener captures the loop's final platform variable, so each cell acts on its
            // own platform.
            cell.setOnClickListener(new WindowManager.SingleTapClickListener() {
                @Override
                public void onTap(View v) {
                    // The tips window reads platform.tips without a null check, so it is only
                    // pushed here when tips exist.
                    if (platform.tips != null) {
                        WindowManager.get().pushWindow(new PlatformTipsWindow(platform, background));
                    } else {
                        ProjectOpener opener = new ProjectOpener();
                        opener.openWithTarget(background, platform.firstTarget());
                    }
                }
            });
        }
    }
}
