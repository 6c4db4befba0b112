/*
 * Loads the user's home information with a GET to the "homeinfo" endpoint for the current user and
 * acts as its own response callback. A successful JSON reply is spread across the shared Offers
 * instance, the UserManager's credits and subscription, and the app's start message and recent
 * photo URL. An optional OffersListener hears about success or failure, and fetchOffers must be
 * given the listener because it stores it before sending the request.
 */
package com.beltatra.studio.marketing;

import com.beltatra.BeltatraApp;
import com.beltatra.api.ApiHelper;
import com.beltatra.order.message.MessageResult;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.marketing.discount.Discount;
import com.beltatra.studio.marketing.offer.OfferInfo;
import com.beltatra.studio.membership.Subscription;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.math.BigDecimal;

public class OffersFetcher implements ResponseCallback {

    public interface OffersListener {
        void onOffersLoaded();
        void onOffersError(String message);
    }

    private OffersListener listener;
    @Override
    public void onResponse(HttpResponse r, boolean silent) {
        // Any exception while parsing is caught and reported as an error. Values assigned before
        // the failing step, such as the offers, stay applied.
        if (r.isSuccess()) {
            try {
                PropertyBag data = r.parseJsonMap();
                Offers offers = BeltatraApp.get().mOffers;

                // set the offer banner
                OfferInfo offerInfo = new OfferInfo(data);
                PropertyBag promoInfo = data.getBag("promoInfo");
                offers.setOffers(offerInfo, Discount.parse(promoInfo));

                // update the number of free orders
                final int numRemaining = offers.getFreeOrdersRemaining();
                // The server's count is applied only while the stored count is positive. A stored
                // value of 0 is kept as it is.
                if (numRemaining > 0) {
                    offers.setFreeOrdersRemaining(data.getInt("freeOrdersRemaining"));
                }

                //Set the credits the user has
                UserManager user = UserManager.getInstance();
                // Credits are written to UserManager, not to Offers.setCredits.
                user.setCredits(BigDecimal.valueOf(data.getDouble("credits")));

                //Set subscription information if any
                user.setSubscription(Subscription.parse(data.getBag("subscription")));

                //Store any message for the user
                PropertyBag messageData = data.getBag("messageInfo");
                // A missing messageInfo bag clears any earlier start message instead of keeping
                // it.
                BeltatraApp.get().mStartMessage = messageData != null ? new MessageResult(messageData) : null;

                //Store the URL of the user's last photo.
                BeltatraApp.get().mRecentOrderPhotoUrl = data.getString("lastBeltatraPhoto");

                if (listener != null) {
                    listener.onOffersLoaded();
                }
            } catch (Exception e) {
                Log2.logException(e);
                if (listener != null) {
                    listener.onOffersError(ApiHelper.exceptionMessage(e));
                }
            }
        } else {
            String errorMsg = ApiHelper.responseErrorMessage(r);
            Log2.logDebug(errorMsg);
            if (listener != null) {
                listener.onOffersError(errorMsg);
            }
        }
    }

    public void fetchOffers(OffersListener l) {
        // The listener may be null; Offers passes null when it refetches on a broadcast.
        listener = l;

        String endPoint = "homeinfo";

        UserManager users = UserManager.getInstance();
        UserAccount user = users.getCurrentUser();
        Log2.logIf(user != null, "Cannot get offers for null user.");
        String url = ApiHelper.buildUrl(endPoint, new Object[] { user.userId });
        PropertyBag headers = ApiHelper.buildHeaders(user.userId);
        HttpRequests.get(url, headers, "application/json", false, false, this);
    }
}
