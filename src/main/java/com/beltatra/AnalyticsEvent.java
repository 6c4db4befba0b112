/*
 * Defines a fixed set of named analytics events that the tracker classes use both as event-bus
 * keys and as the event names they send to their vendors. Each constant wraps one snake_case
 * string, and the private constructor means these constants are the only instances, so trackers
 * can compare events with == instead of equals. The four static register methods subscribe one
 * listener to a fixed group of these keys through the shared EventBus instance, and each tracker
 * constructor calls all four. The window and chooser constants are not part of any of those
 * groups.
 */
package com.beltatra;

import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.analytics.EventKey;
import com.beltatra.presto.analytics.EventListener;

/**
 * Instances serve as EventKey values: the bus routes by key, and getName supplies the string that
 * vendors receive.
 */
public class AnalyticsEvent implements EventKey {

    /**
     * Sign-in, sign-up and sign-out: exactly these three are subscribed by registerAuthEvents.
     */
    public static final AnalyticsEvent signedIn = new AnalyticsEvent("signed_in");
    public static final AnalyticsEvent signedUp = new AnalyticsEvent("signed_up");
    public static final AnalyticsEvent signedOut = new AnalyticsEvent("signed_out");

    /**
     * These four, together with the thirteen below them down to freeDownload, are the seventeen
     * keys subscribed by registerEngagementEvents.
     */
    public static final AnalyticsEvent sharedOrder = new AnalyticsEvent("shared_order");
    public static final AnalyticsEvent printedOrder = new AnalyticsEvent("printed_order");
    public static final AnalyticsEvent referral = new AnalyticsEvent("referral");
    public static final AnalyticsEvent downloadedPhoto = new AnalyticsEvent("downloaded_photo");

    /**
     * The list continues the engagement group, so a new engagement event must also be added to
     * registerEngagementEvents to reach the trackers through that method.
     */
    public static final AnalyticsEvent onboardAction = new AnalyticsEvent("onboard_action");
    public static final AnalyticsEvent addCartItem = new AnalyticsEvent("add_cart_item");
    public static final AnalyticsEvent removeCartItem = new AnalyticsEvent("remove_cart_item");
    public static final AnalyticsEvent refundAccepted = new AnalyticsEvent("refund_accepted");
    public static final AnalyticsEvent refundDeclined = new AnalyticsEvent("refund_declined");
    public static final AnalyticsEvent appFeedback = new AnalyticsEvent("app_feedback");
    public static final AnalyticsEvent lookbookSearch = new AnalyticsEvent("lookbook_search");
    public static final AnalyticsEvent webUrl = new AnalyticsEvent("web_url");
    public static final AnalyticsEvent selectFeedItem = new AnalyticsEvent("select_feed_item");
    public static final AnalyticsEvent pushReceived = new AnalyticsEvent("push_received");
    public static final AnalyticsEvent freeDownloadAction = new AnalyticsEvent("free_download_action");
    public static final AnalyticsEvent freeDownloadStarted = new AnalyticsEvent("free_download_started");
    public static final AnalyticsEvent freeDownload = new AnalyticsEvent("free_download");

    /**
     * Order and payment keys, all nine subscribed by registerPaymentEvents; newOrder and
     * reeditOrder are also compared by identity in the tracker sinks to decide on extra
     * first-order or re-edit reporting.
     */
    public static final AnalyticsEvent newOrder = new AnalyticsEvent("new_order");
    public static final AnalyticsEvent reeditOrder = new AnalyticsEvent("reedit_order");
    public static final AnalyticsEvent promoCode = new AnalyticsEvent("promo_code");
    public static final AnalyticsEvent orderFeedback = new AnalyticsEvent("order_feedback");
    public static final AnalyticsEvent paymentStarted = new AnalyticsEvent("payment_started");
    public static final AnalyticsEvent paymentAccepted = new AnalyticsEvent("payment_accepted");
    public static final AnalyticsEvent paymentDeclined = new AnalyticsEvent("payment_declined");
    public static final AnalyticsEvent paymentCanceled = new AnalyticsEvent("payment_canceled");
    public static final AnalyticsEvent paymentError = new AnalyticsEvent("payment_error");

    /**
     * Membership lifecycle and membership payment keys, all seven subscribed by
     * registerMembershipEvents.
     */
    public static final AnalyticsEvent membershipCreated = new AnalyticsEvent("membership_created");
    public static final AnalyticsEvent membershipCanceled = new AnalyticsEvent("membership_canceled");
    public static final AnalyticsEvent membershipPaymentStarted = new AnalyticsEvent("membership_payment_started");
    public static final AnalyticsEvent membershipPaymentAccepted = new AnalyticsEvent("membership_payment_accepted");
    public static final AnalyticsEvent membershipPaymentDeclined = new AnalyticsEvent("membership_payment_declined");
    public static final AnalyticsEvent membershipPaymentCanceled = new AnalyticsEvent("membership_payment_canceled");
    public static final AnalyticsEvent membershipPaymentError = new AnalyticsEvent("membership_payment_error");

    /**
     * Screen-style keys; none of the four register methods subscribes them, so a listener receives
     * them only through whatever the bus delivers to listeners added with addListener.
     */
    public static final AnalyticsEvent aboutWindow = new AnalyticsEvent("about_window");
    public static final AnalyticsEvent homeWindow = new AnalyticsEvent("home_window");
    public static final AnalyticsEvent onboardWindow = new AnalyticsEvent("onboard_window");
    public static final AnalyticsEvent appFeedbackWindow = new AnalyticsEvent("app_feedback_window");
    public static final AnalyticsEvent profileWindow = new AnalyticsEvent("profile_window");
    public static final AnalyticsEvent helpWindow = new AnalyticsEvent("help_window");
    public static final AnalyticsEvent refundWindow = new AnalyticsEvent("refund_window");
    public static final AnalyticsEvent offersWindow = new AnalyticsEvent("offers_window");
    public static final AnalyticsEvent roughdraftWindow = new AnalyticsEvent("roughdraft_window");
    public static final AnalyticsEvent signupInWindow = new AnalyticsEvent("signup_in_window");
    public static final AnalyticsEvent forgotPasswordWindow = new AnalyticsEvent("forgot_password_window");
    public static final AnalyticsEvent restorePasswordWindow = new AnalyticsEvent("restore_password_window");

    /**
     * Membership screens, outside every register group like the other window keys.
     */
    public static final AnalyticsEvent membershipWindow = new AnalyticsEvent("membership_window");
    public static final AnalyticsEvent membershipPacksWindow = new AnalyticsEvent("membership_packs_window");
    public static final AnalyticsEvent membershipInvoiceWindow = new AnalyticsEvent("membership_invoice_window");

    /**
     * Order placement screens.
     */
    public static final AnalyticsEvent placeOrderWindow = new AnalyticsEvent("place_order_window");
    public static final AnalyticsEvent placeOrderHelpWindow = new AnalyticsEvent("place_order_help_window");
    public static final AnalyticsEvent orderCompletedWindow = new AnalyticsEvent("order_completed_window");

    /**
     * Screens for viewing and acting on an existing order.
     */
    public static final AnalyticsEvent orderWindow = new AnalyticsEvent("order_window");
    public static final AnalyticsEvent orderListWindow = new AnalyticsEvent("order_list_window");
    public static final AnalyticsEvent orderSettingsWindow = new AnalyticsEvent("order_settings_window");
    public static final AnalyticsEvent orderFeedbackWindow = new AnalyticsEvent("order_feedback_window");
    public static final AnalyticsEvent orderQuestionWindow = new AnalyticsEvent("order_question_window");
    public static final AnalyticsEvent orderShareWindow = new AnalyticsEvent("order_share_window");
    public static final AnalyticsEvent orderPrintWindow = new AnalyticsEvent("order_print_window");
    public static final AnalyticsEvent orderReferralWindow = new AnalyticsEvent("order_referral_window");

    public static final AnalyticsEvent shoppingCartWindow = new AnalyticsEvent("shopping_cart_window");

    /**
     * Project creation and editing screens.
     */
    public static final AnalyticsEvent newProjectWindow = new AnalyticsEvent("new_project_window");
    public static final AnalyticsEvent editProjectWindow = new AnalyticsEvent("edit_project_window");
    public static final AnalyticsEvent backgroundChooserWindow = new AnalyticsEvent("background_chooser_window");
    public static final AnalyticsEvent enhanceOptionsWindow = new AnalyticsEvent("enhance_options_window");
    public static final AnalyticsEvent customRequestWindow = new AnalyticsEvent("custom_request_window");
    public static final AnalyticsEvent projectOptionsWindow = new AnalyticsEvent("project_options_window");
    public static final AnalyticsEvent projectPreviewWindow = new AnalyticsEvent("project_preview_window");

    /**
     * Lookbook screens, separate from the lookbookSearch engagement key, which is registered.
     */
    public static final AnalyticsEvent lookbookLibraryWindow = new AnalyticsEvent("lookbook_library_window");
    public static final AnalyticsEvent lookbookDesignsWindow = new AnalyticsEvent("lookbook_designs_window");
    public static final AnalyticsEvent lookbookPreviewWindow = new AnalyticsEvent("lookbook_preview_window");
    public static final AnalyticsEvent lookbookSearchWindow = new AnalyticsEvent("lookbook_search_window");
    public static final AnalyticsEvent lookbookBackgroundWindow = new AnalyticsEvent("lookbook_background_window");

    /**
     * Chooser keys follow the same unregistered pattern as the window keys even though their names
     * lack the window suffix.
     */
    public static final AnalyticsEvent industryChooser = new AnalyticsEvent("industry_chooser");
    public static final AnalyticsEvent platformChooser = new AnalyticsEvent("platform_chooser");

    /**
     * Last constant; anything added after it must still be static final so that it exists before
     * any register method runs.
     */
    public static final AnalyticsEvent selectEditorWindow = new AnalyticsEvent("select_editor_window");

    /**
     * Private so that no other instance can carry the same name; an outside copy would fail the
     * identity checks the trackers use.
     */
    private AnalyticsEvent(String name) {
        eventName = name;
    }

    /**
     * Looks up the EventBus singleton once and subscribes the listener to the three auth keys one
     * at a time.
     */
    public static void registerAuthEvents(EventListener listener) {
        EventBus bus = EventBus.getInstance();
        bus.addListenerFor(listener, AnalyticsEvent.signedIn);
        bus.addListenerFor(listener, AnalyticsEvent.signedUp);
        bus.addListenerFor(listener, AnalyticsEvent.signedOut);
    }

    /**
     * Subscribes the listener to the seven membership keys, from creation through payment errors.
     */
    public static void registerMembershipEvents(EventListener listener) {
        EventBus bus = EventBus.getInstance();
        bus.addListenerFor(listener, AnalyticsEvent.membershipCreated);
        bus.addListenerFor(listener, AnalyticsEvent.membershipCanceled);
        bus.addListenerFor(listener, AnalyticsEvent.membershipPaymentStarted);
        bus.addListenerFor(listener, AnalyticsEvent.membershipPaymentAccepted);
        bus.addListenerFor(listener, AnalyticsEvent.membershipPaymentDeclined);
        bus.addListenerFor(listener, AnalyticsEvent.membershipPaymentCanceled);
        bus.addListenerFor(listener, AnalyticsEvent.membershipPaymentError);
    }

    /**
     * Subscribes the listener to the seventeen engagement keys in declaration order.
     */
    public static void registerEngagementEvents(EventListener listener) {
        EventBus bus = EventBus.getInstance();
        bus.addListenerFor(listener, AnalyticsEvent.sharedOrder);
        bus.addListenerFor(listener, AnalyticsEvent.printedOrder);
        bus.addListenerFor(listener, AnalyticsEvent.referral);
        bus.addListenerFor(listener, AnalyticsEvent.downloadedPhoto);
        bus.addListenerFor(listener, AnalyticsEvent.onboardAction);
        bus.addListenerFor(listener, AnalyticsEvent.addCartItem);
        bus.addListenerFor(listener, AnalyticsEvent.removeCartItem);
        bus.addListenerFor(listener, AnalyticsEvent.refundAccepted);
        bus.addListenerFor(listener, AnalyticsEvent.refundDeclined);
        bus.addListenerFor(listener, AnalyticsEvent.appFeedback);
        bus.addListenerFor(listener, AnalyticsEvent.lookbookSearch);
        bus.addListenerFor(listener, AnalyticsEvent.webUrl);
        bus.addListenerFor(listener, AnalyticsEvent.selectFeedItem);
        bus.addListenerFor(listener, AnalyticsEvent.pushReceived);
        bus.addListenerFor(listener, AnalyticsEvent.freeDownloadAction);
        bus.addListenerFor(listener, AnalyticsEvent.freeDownloadStarted);
        bus.addListenerFor(listener, AnalyticsEvent.freeDownload);
    }

    /**
     * Subscribes the listener to the nine order and payment keys, including newOrder, which the
     * trackers treat as a first-order milestone.
     */
    public static void registerPaymentEvents(EventListener listener) {
        EventBus bus = EventBus.getInstance();
        bus.addListenerFor(listener, AnalyticsEvent.newOrder);
        bus.addListenerFor(listener, AnalyticsEvent.reeditOrder);
        bus.addListenerFor(listener, AnalyticsEvent.promoCode);
        bus.addListenerFor(listener, AnalyticsEvent.orderFeedback);
        bus.addListenerFor(listener, AnalyticsEvent.paymentStarted);
        bus.addListenerFor(listener, AnalyticsEvent.paymentAccepted);
        bus.addListenerFor(listener, AnalyticsEvent.paymentDeclined);
        bus.addListenerFor(listener, AnalyticsEvent.paymentCanceled);
        bus.addListenerFor(listener, AnalyticsEvent.paymentError);
    }

    /**
     * The trackers pass this string unchanged as the vendor event name, so renaming a constant's
     * string changes what is reported.
     */
    @Override
    public String getName() {
        return eventName;
    }

    /**
     * Returns the same string as getName, so logging or string concatenation shows the event name.
     */
    @Override
    public String toString() {
        return eventName;
    }

    /**
     * Assigned once in the constructor and never changed.
     */
    private final String eventName;
}
