/*
 * Lets the user pick a membership tier from a carousel with one page per active plan, in price
 * order. The carousel calls this window as its delegate to build each page and to report
 * selection, and the page control mirrors the selection. Joining takes the current page from the
 * page control and pushes an invoice window for that plan. When the invoice closes after a
 * successful subscription, this window dismisses as well.
 */
package com.beltatra.studio.membership;

import android.view.View;
import android.view.ViewGroup;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.CarouselView;
import com.beltatra.presto.view.PageControl;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;

public class MembershipTiersWindow extends BaseWindow implements CarouselView.CarouselDelegate {

    private final MembershipTiers tiers;
    private final CarouselView carousel;
    private final PageControl pageControl;
    /**
     * Backgrounds are cycled by page index modulo 3, so page 3 reuses the first and page 4 the
     * second.
     */
    private final int[] tierBackgrounds = {
        R.drawable.tier_background1,
        R.drawable.tier_background2,
        R.drawable.tier_background3
    };

    MembershipTiersWindow (MembershipTiers aTiers) {
        super(R.layout.membership_tiers_window, AnalyticsEvent.membershipPacksWindow);

        tiers = aTiers;

        carousel = findView(R.id.tiersCarouselId);
        carousel.setDelegate(this);

        pageControl = findView(R.id.tiersPageControlId);
        pageControl.setNumberOfPages(aTiers.plans.size());

        carousel.setNumberOfPages(aTiers.plans.size());
        // Opens on the middle page: 3 plans give 3 / 2 = 1, 4 plans give index 2, and no plans
        // give 0.
        carousel.setPage(aTiers.plans.size() / 2);
    }

    private void openSelectedTier () {
        // With no active plans there is no tier to join.
        if (tiers.plans.isEmpty()) {
            return;
        }
        // Uses the page control's current page as the plan index, so it relies on onPageSelected
        // keeping the two in step.
        int index = pageControl.getCurrentPage();
        MembershipPlan tier = tiers.plans.get(index);

        // The close listener runs only after a successful subscription, and it dismisses this
        // selector.
        MembershipInvoiceWindow invoice = new MembershipInvoiceWindow(tiers, tier, new MembershipInvoiceWindow.InvoiceCloseListener() {
            @Override
            public void onClosed () {
                MembershipTiersWindow.this.dismiss();
            }
        });

        // Pushed on top instead of replacing this window, so the tier selector stays behind the
        // invoice until the close listener dismisses it.
        WindowManager.get().pushWindow(invoice);
    }

    @Override
    public void onItemSelected (int aItemId) {
        switch (aItemId) {
        case R.id.tierJoinBtnId:
            openSelectedTier();
            break;
        }
    }

    @Override
    public void onPageSelected (int aPage, CarouselView aCarousel) {
        // This is the only place the page control follows the carousel, and openSelectedTier reads
        // the index it stores.
        pageControl.setCurrentPage(aPage);
    }

    @Override
    public void onPageClicked (View aPageView, int aPage) {
        // ignore
    }

    @Override
    public ViewGroup createPageView (int aPage, CarouselView aCarousel) {
        ViewGroup pageView = ViewUtils.inflateLayout(R.layout.membership_tier, null);
        // The page index doubles as the plan index, which holds because both counts come from
        // plans.size().
        MembershipPlan tier = tiers.plans.get(aPage);

        // Picks the singular string only for exactly one photo; zero and every larger count use
        // the plural.
        StringUtil.TextTemplate info1 = StringUtil.createTemplate(
            (tier.photoCount == 1) ? R.string.tier_info1_singular : R.string.tier_info1_plural);
        info1.withKeys("{photos}");
        info1.replaceKeys(StringUtil.formatInt(tier.photoCount));
        CharSequence info1Html = info1.toHtml();

        StringUtil.TextTemplate info2 = StringUtil.createTemplate(R.string.tier_info2);
        // {price} gets the plan price and {save} gets credits minus price, both formatted as
        // currency with the true flag.
        info2.withKeys("{price}", "{save}");
        info2.replaceKeys(StringUtil.formatCurrency(tier.price, true),
            StringUtil.formatCurrency(tier.savings, true));
        CharSequence info2Html = info2.toHtml();

        ((UIImageView)pageView.findViewById(R.id.tierBackgroundId)).setImageResource(tierBackgrounds[aPage % 3]);
        ((UITextView)pageView.findViewById(R.id.tierNameId)).setText(tier.name);
        ((UITextView)pageView.findViewById(R.id.tierInfo1Id)).setText(info1Html);
        ((UITextView)pageView.findViewById(R.id.tierInfo2Id)).setText(info2Html);
        ((UITextView)pageView.findViewById(R.id.tierInfo3Id)).setText(tier.description);

        return pageView;
    }
}
