/*
 * Shows the app's industries as a list and lets the user pick one or skip. The window is its own
 * list data provider, reading the count and rows from the shared industry list on the app. Tapping
 * a row pushes a platform chooser for that industry. The titlebar skip button opens the project
 * straight away with the default platform's first target. The background item given to the
 * constructor is carried into whichever path opens the project.
 */
package com.beltatra.industry;

import android.view.View;
import android.view.ViewGroup;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.Titlebar;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UIListView;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.ProjectOpener;
import com.beltatra.studio.project.design.BackgroundItem;

public class IndustryChooserWindow extends BaseWindow implements ItemAdapter {

    private final BackgroundItem background;

    public IndustryChooserWindow(BackgroundItem background) {
        super(R.layout.industry_chooser, AnalyticsEvent.industryChooser);
        this.background = background;

        Titlebar titlebar = (Titlebar) findView(R.id.titlebarId);
        String lbl = StringUtil.getResourceString(R.string.button_skip);
        titlebar.setRightButton(this, lbl, R.id.skipIndustriesBtnId);

        UIListView list = (UIListView) findView(R.id.industryChooserListId);
        list.setDataProvider(this);
    }

    @Override
    public int getCount() {
        BeltatraApp app = BeltatraApp.get();
        return app.mIndustries.industryCount();
    }

    /**
     * All rows share one layout, so a single view type is reported.
     */
    @Override
    public int getItemViewType(int item) {
        return 0;
    }

    @Override
    public View getView(ViewGroup list, View view, int item) {

        // A freshly inflated cell is handed back without being filled
        if (view == null) {
            view = ViewUtils.inflateLayout(R.layout.industry_chooser_cell, list);
        } else {
            // Only a recycled view reaches here; it gets the title, prompt, description and icon
            // of the industry at this position.
            BeltatraApp app = BeltatraApp.get();
            Industry industry = app.mIndustries.industryAt(item);
            UITextView lbl = (UITextView) view.findViewById(R.id.industryTitleId);
            lbl.setText(industry.title);
            lbl = (UITextView) view.findViewById(R.id.industryPromptId);
            lbl.setText(industry.prompt);
            lbl = (UITextView) view.findViewById(R.id.industryDescId);
            lbl.setText(industry.desc);
            UIImageView icon = (UIImageView) view.findViewById(R.id.industryImageId);
            icon.setImageByResourceName(industry.icon);
        }

        return view;
    }

    @Override
    public void onItemTapped(View view, int item) {
        BeltatraApp app = BeltatraApp.get();
        Industry industry = app.mIndustries.industryAt(item);

        WindowManager.get().pushWindow(new PlatformChooserWindow(industry, background));
    }

    /**
     * Only the skip button is handled. It relies on a default platform having been found and
     * holding at least one target; a null platform or empty target list fails here.
     */
    @Override
    public void onItemSelected(int viewId) {
        if (viewId == R.id.skipIndustriesBtnId) {
            BeltatraApp app = BeltatraApp.get();
            Platform platform = app.mIndustries.getDefaultPlatform();
            Target target = platform.firstTarget();
            ProjectOpener opener = new ProjectOpener();
            opener.openWithTarget(background, target);
        }
    }
}
