/*
 * Shows an order summary for one membership plan and runs its payment. The constructor fills in
 * the name, price, credits and total, plus a legal line built from the tiers' credit cap and
 * expiry. Pressing order logs a start event and asks BraintreePayment to charge the plan price,
 * and each payment outcome logs its own event. An accepted payment passes its nonce to Subscriber.
 * When the subscription succeeds, the window removes itself, notifies the close listener, updates
 * the user's credits and subscription, and shows a welcome message.
 */
package com.beltatra.studio.membership;

import android.widget.TextView;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.analytics.EventKey;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.braintree.BraintreePayment;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.math.BigDecimal;

public class MembershipInvoiceWindow extends BaseWindow {

    private final BraintreePayment pricing;
    private final MembershipPlan plan;
    private final InvoiceCloseListener closeListener;

    MembershipInvoiceWindow (MembershipTiers tiers, MembershipPlan aPlan, InvoiceCloseListener aListener) {
        super(R.layout.membership_invoice_window, AnalyticsEvent.membershipInvoiceWindow);

        plan = aPlan;
        closeListener = aListener;
        // The payment object is built once per window for this plan's price and reused by every
        // order press.
        pricing = new BraintreePayment(aPlan.price);

        // The same formatted price string fills both the price and the total fields.
        String price = StringUtil.formatCurrency(plan.price, false);
        String credits = StringUtil.formatCurrency(plan.credits, false);
        // The credit cap is formatted with the "###" pattern rather than as currency, unlike the
        // plan's price and credits above.
        String allCredits = StringUtil.formatDecimal(tiers.maxCredits, "###");
        String expiration = StringUtil.formatInt(tiers.expirationMonths);

        // Keys are matched to values by position: {max} gets the credit cap and {exp} the expiry
        // in months.
        StringUtil.TextTemplate info = StringUtil.createTemplate(R.string.tier_order_legal);
        info.withKeys("{max}", "{exp}");
        info.replaceKeys(allCredits, expiration);
        String legal = info.getResult();

        ((TextView)findView(R.id.tierNameId)).setText(aPlan.name);
        ((TextView)findView(R.id.tierPriceId)).setText(price);
        ((TextView)findView(R.id.tierCreditsId)).setText(credits);
        ((TextView)findView(R.id.tierTotalId)).setText(price);
        ((TextView)findView(R.id.tierLegalId)).setText(legal);
    }

    /**
     * Reads the current user each time an event is logged. Every event carries the user id and the
     * plan's id, name and price.
     */
    private void trackEvent (EventKey aEvent) {
        UserManager users = UserManager.getInstance();
        UserAccount user = users.getCurrentUser();

        EventBus.EventBuilder build = EventBus.begin(aEvent);
        build.put("user_id", user.userId);
        build.put("pack_id", plan.planId);
        build.put("pack_name", plan.name);
        build.put("pack_price", plan.price);
        build.send();
    }

    @Override
    public void onItemSelected (int aItemId) {
        switch (aItemId) {
        case R.id.tierOrderBtnId:
            // Logged before the payment starts, so every later outcome event pairs with one start.
            trackEvent(AnalyticsEvent.membershipPaymentStarted);

            // The payment callbacks arrive later. Only onAccepted goes on to subscribe; the other
            // three just log their event.
            pricing.pay(new BraintreePayment.PaymentListener() {
                @Override
                public void onCanceled () {
                    trackEvent(AnalyticsEvent.membershipPaymentCanceled);
                }

                @Override
                public void onAccepted (String aNonce) {
                    trackEvent(AnalyticsEvent.membershipPaymentAccepted);

                    // A fresh Subscriber for each accepted payment; it keeps the plan and this
                    // listener for its single response.
                    Subscriber subscriber = new Subscriber();
                    subscriber.subscribe(plan, aNonce, new Subscriber.SubscribeListener() {
                        @Override
                        public void onSubscribed (Subscription aPlan, BigDecimal aUserCredits) {
                            // This window is removed first, then the listener dismisses the tiers
                            // window, so both are gone before the welcome alert shows.
                            WindowManager.get().removeWindow(MembershipInvoiceWindow.this);
                            closeListener.onClosed();

                            UserManager users = UserManager.getInstance();
                            // Stores the credit total and subscription that the server returned.
                            users.setCredits(aUserCredits);
                            users.setSubscription(aPlan);

                            // The welcome text uses the plan's credits, not the aUserCredits total
                            // returned by the server.
                            String credits = StringUtil.formatDecimal(plan.credits, "###");
                            StringUtil.TextTemplate welcome = StringUtil.createTemplate(R.string.new_member);
                            welcome.withKeys("{credits}");
                            welcome.replaceKeys(credits);

                            AlertWindow.showMessage(welcome.getResult());
                        }
                    });
                }

                @Override
                public void onDeclined () {
                    trackEvent(AnalyticsEvent.membershipPaymentDeclined);
                }

                @Override
                public void onError () {
                    trackEvent(AnalyticsEvent.membershipPaymentError);
                }
            });

            break;
        }
    }

    interface InvoiceCloseListener {

        void onClosed ();
    }
}
