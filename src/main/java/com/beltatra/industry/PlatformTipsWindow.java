/*
 * Shows a platform's tips before a project is opened: the tips icon, the prompt and a numbered
 * list of items, with a choose-photo button that opens the project using the platform's first
 * target.
 */
package com.beltatra.industry;

import android.view.View;
import android.widget.LinearLayout;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.ProjectOpener;
import com.beltatra.studio.project.design.BackgroundItem;

class PlatformTipsWindow extends BaseWindow {

    private final Platform platform;
    private final BackgroundItem project;

    /**
     * platform.tips must be non-null; the platform chooser only pushes this window in that case.
     */
    PlatformTipsWindow(Platform platform, BackgroundItem project) {
        super(R.layout.platform_tips_window, AnalyticsEvent.platformChooser);

        Tips tips = platform.tips;
        this.platform = platform;
        this.project = project;

        UIImageView image = (UIImageView) findView(R.id.platformImageId);
        image.setImageByResourceName(tips.icon);

        UITextView prompt = (UITextView) findView(R.id.platformPromptId);
        prompt.setText(tips.prompt);

        LinearLayout container = (LinearLayout) findView(R.id.tipsContainerId);

        // Numbers are shown from 1, so the item at index 0 is labelled "1"; an empty items list
        // leaves the container empty.
        for (int x = 0, count = tips.items.size(); x < count; ++x) {
            View cell = ViewUtils.inflateLayout(R.layout.platform_tips_cell, container);
            container.addView(cell);
            UITextView lbl = (UITextView) cell.findViewById(R.id.ruleNumberId);
            lbl.setText(StringUtil.formatInt(x + 1));
            lbl = (UITextView) cell.findViewById(R.id.ruleTextId);
            lbl.setText(tips.items.get(x));
        }
    }

    /**
     * Only the choose-photo button acts; the project is opened with the same background item the
     * chooser passed in.
     */
    @Override
    public void onItemSelected(int viewId) {
        if (viewId == R.id.choosePhotoBtnId) {
            ProjectOpener opener = new ProjectOpener();
            opener.openWithTarget(project, platform.firstTarget());
        }
    }
}
