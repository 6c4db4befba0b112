/*
 * Shows a paged onboarding carousel whose pages come from the "onboard" list in the Onboard.json
 * asset. The carousel calls this window as its delegate to build each page and to report
 * selection. Each selection updates the page dots and records the furthest page reached. On the
 * last page it swaps skip and next for the start button. Skip or start ends onboarding: in sign-up
 * mode it first logs how far the user got and opens a sign-up form. The window then dismisses in
 * both modes.
 */
package com.beltatra.studio.marketing.tutorial;

import android.view.View;
import android.view.ViewGroup;

import com.beltatra.AnalyticsEvent;
import com.beltatra.auth.SignUpWindow;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.FileUtil;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.util.geometry.Region;
import com.beltatra.presto.view.CarouselView;
import com.beltatra.presto.view.PageControl;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UITextButton;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;

class OnboardWindow extends BaseWindow implements CarouselView.CarouselDelegate {

    private final ObjectList<PropertyBag> onboardPages;
    private final CarouselView carousel;
    private final PageControl pageControl;
    private final boolean isSignup;
    /**
     * Highest page index selected so far. It starts at 0 and only grows, so swiping back does not
     * lower it; finishOnboarding uses it to decide whether the user skipped.
     */
    private int maxPageReached;

    OnboardWindow (boolean isSignup) {
        super(R.layout.onboard_window, AnalyticsEvent.onboardWindow);

        PropertyBag bundle = FileUtil.readAssetProperties("Onboard.json");
        onboardPages = bundle.getList("onboard");

        this.isSignup = isSignup;
        ((UITextButton)findView(R.id.startBtnId)).setText(StringUtil.getResourceString(this.isSignup ? R.string.button_getstarted : R.string.button_done));

        carousel = findView(R.id.designCarouselId);
        carousel.setDelegate(this);

        pageControl = findView(R.id.designPageControlId);
        // The page dots and the carousel are sized from the same list, which keeps their indexes
        // in step with onboardPages.
        pageControl.setNumberOfPages(onboardPages.size());
        carousel.setNumberOfPages(onboardPages.size());
    }

    private void finishOnboarding () {
        if (isSignup) {
            EventBus.EventBuilder build = EventBus.begin(AnalyticsEvent.onboardAction);
            // Skipped is true unless the last page was ever reached. Example with 4 pages: leaving
            // after reaching index 2 gives 2 < 3, so skipped. Reaching index 3 and swiping back to
            // 1 gives 3 < 3, so not skipped.
            build.put("skipped", maxPageReached < pageControl.getNumberOfPages() - 1);
            // Pages are reported 1-based, so current index 0 becomes exit_page 1.
            build.put("exit_page", pageControl.getCurrentPage() + 1);
            build.put("total_pages", pageControl.getNumberOfPages());
            build.send();

            // The sign-up form is presented before this window dismisses itself.
            SignUpWindow signUp = new SignUpWindow(StringUtil.getResourceString(R.string.signup_prompt_onboard), true);
                WindowManager.get().presentWindowAsForm(signUp, false);
        }

        // Runs in both modes; outside sign-up mode no event is sent and no other window opens.
        dismiss();
    }

    @Override
    public void onPrepare (Orientation orientation, Region safeArea) {
        super.onPrepare(orientation, safeArea);
        // Refreshes the carousel on each preparation pass, after the base window has handled the
        // orientation and safe area; createPageView reads the orientation when it builds a page.
        carousel.refresh();
    }

    @Override
    public void onItemSelected (int itemId) {
        // Skip and start both end onboarding, while next only advances the carousel.
        switch (itemId) {
        case R.id.skipBtnId:
        case R.id.startBtnId:
            finishOnboarding();
            break;
        case R.id.nextBtnId:
            carousel.showNextPage();
            break;
        }
    }

    @Override
    public void onPageSelected (int index, CarouselView carousel) {
        // On the last page, skip becomes INVISIBLE and keeps its space, next becomes GONE and
        // leaves the layout, and start appears. Every other page gets the reverse.
        boolean lastPage = (index == onboardPages.size() - 1);

        maxPageReached = Math.max(maxPageReached, index);

        pageControl.setCurrentPage(index);
        findView(R.id.skipBtnId).setVisibility(lastPage ? View.INVISIBLE : View.VISIBLE);
        findView(R.id.nextBtnId).setVisibility(lastPage ? View.GONE : View.VISIBLE);
        findView(R.id.startBtnId).setVisibility(lastPage ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageClicked (View pageView, int index) {
        // ignore
    }

    @Override
    public ViewGroup createPageView (int index, CarouselView carousel) {
        PropertyBag pageInfo = onboardPages.get(index);
        ViewGroup pageView = ViewUtils.inflateLayout(R.layout.onboard_view, null);

        UIImageView image = pageView.findViewById(R.id.onboardImageId);
        // On phones the image shows only in portrait. On tablets its visibility stays as the
        // layout sets it.
        if (!AppUtils.isTablet()) {
            image.setVisibility((WindowManager.get().getOrientation() == BaseWindow.Orientation.PORTRAIT) ?
                View.VISIBLE : View.GONE);
        }
        image.setImageByResourceName(pageInfo.getString("image"));

        return pageView;
    }

    @Override
    public boolean onBackPressed () {
        // Returns the isSignup flag, so back-press handling differs between sign-up and plain
        // onboarding.
        return isSignup;
    }
}
