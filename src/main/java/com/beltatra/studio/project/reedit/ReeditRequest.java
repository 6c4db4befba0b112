/*
 * Posts a revision order to the reedit endpoint as one JSON body and reports the credits the
 * server returns. send records the invoice, order id and callback for onResponse. It then packs
 * the ids, the pay token, the item list and the original photo as base64 JPEG, and posts them.
 * onResponse tracks the order for analytics when an invoice was given. It passes the credit value
 * to the callback only on a successful reply without an error field.
 */
package com.beltatra.studio.project.reedit;

import android.util.Base64;

import com.beltatra.AnalyticsEvent;
import com.beltatra.api.ApiHelper;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.ByteData;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.project.invoice.Invoice;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.io.IOException;
import java.math.BigDecimal;

class ReeditRequest implements ResponseCallback {

    private String orderId;
    private ReeditRequest.CreditCallback callback;
    /**
     * Null is allowed; then no invoiceId is sent and no analytics event is tracked.
     */
    private Invoice order;

    public interface CreditCallback {
        void onCredits(BigDecimal credits);
    }

    void send(Invoice order, String orderId, int folderId, String token, ObjectList<PropertyBag> itemList, int totalAttachments, Photo originalPhoto, ReeditRequest.CreditCallback callback) throws IOException {
        this.order = order;
        this.orderId = orderId;
        this.callback = callback;

        PropertyBag bag = new PropertyBag();
        if (order != null) {
            bag.putInt("invoiceId", order.invoiceId);
        }
        bag.putString("orderId", orderId);
        bag.putInt("folderId", folderId);
        UserManager users = UserManager.getInstance();
        UserAccount current = users.getCurrentUser();
        bag.putString("userId", current.userId);
        // RevisionPayment passes null here for revisions that took no payment.
        bag.putString("payToken", token);
        bag.putInt("refPhotoCount", totalAttachments);
        bag.putObject("reeditList", itemList);
        // Encoded as JPEG at quality 90 before base64.
        ByteData data = originalPhoto.toJpeg(90);
        // Base64.DEFAULT breaks the output into lines.
        String encodedPhoto = Base64.encodeToString(data.bytes, 0, data.length, Base64.DEFAULT);
        bag.putString("photo", encodedPhoto);
        String json = Json.toJson(bag);
        String url = ApiHelper.apiUrl("reedit");
        // Headers are built from the JSON body here, whereas TokenRequest builds them from the
        // user id.
        HttpRequests.post(url, "application/json", json, "application/json", ApiHelper.buildHeaders(json), false, this);
    }

    @Override
    public void onResponse(HttpResponse response, boolean canceled) {
        if (response.isSuccess()) {
            try {
                PropertyBag bag = response.parseJsonMap();
                String error = bag.getString("error");
                if (error == null) {
                    if (order != null) {
                        order.trackOrder(AnalyticsEvent.reeditOrder, orderId);
                    }
                    double billedCredits = bag.getDouble("credits");
                    // valueOf goes through the double's shortest decimal string, so 12.5 becomes
                    // 12.5 rather than its full binary expansion.
                    BigDecimal credits = BigDecimal.valueOf(billedCredits);
                    callback.onCredits(credits);
                } else {
                    ApiHelper.reportError("reedit", error);
                }
            } catch (Exception ex) {
                ApiHelper.reportException("reedit", ex);
            }
        } else {
            ApiHelper.reportHttpFailure("reedit", response);
        }
    }

}
