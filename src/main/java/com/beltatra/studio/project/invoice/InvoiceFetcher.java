/*
 * Requests an invoice from the server for the current user and hands the parsed result to a
 * listener. fetch records the invoice type and the listener on the instance before posting.
 * onResponse, which HttpRequests calls back on this same object, reads both to build the Invoice,
 * so each instance should carry one request at a time.
 */
package com.beltatra.studio.project.invoice;

import com.beltatra.api.ApiHelper;
import com.beltatra.presto.json.Json;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.user.UserManager;

public class InvoiceFetcher implements ResponseCallback {
    private InvoiceType type;
    private InvoiceListener listener;

    @Override
    public void onResponse(HttpResponse response, boolean isBadResponse) {
        // Only a successful response with no error field reaches the listener. Error fields, parse
        // failures and any exception thrown by the listener itself are reported through ApiHelper,
        // and the listener is not called.
        if (response.isSuccess()) try {
            PropertyBag bag = response.parseJsonMap();
            String errorMessage = bag.getString("error");
            if (errorMessage == null) {
                Invoice invoice = new Invoice(bag, type);
                listener.onInvoiceLoaded(invoice);
            } else {
                ApiHelper.reportError("invoice", errorMessage);
            }
        } catch (Exception e) {
            ApiHelper.reportException("invoice", e);
        }
        else ApiHelper.reportHttpFailure("invoice", response);
    }

    public void fetch(InvoiceType type, String bundleId, ObjectList<?> editOptions, String promoCode, InvoiceListener listener) {
        this.type = type;
        this.listener = listener;

        PropertyBag data = new PropertyBag();
        data.putInt("type", type.code);
        // A null or empty promo code leaves the key out of the body entirely.
        if (promoCode != null && !promoCode.isEmpty()) data.putString("promoCode", promoCode);

        data.putString("bundleId", bundleId);
        data.putObject("editOptions", editOptions);

        String jsonBody = Json.toJson(data);
        HttpRequests.post(ApiHelper.buildUrl("invoice", new Object[]{UserManager.getInstance().getCurrentUser().userId}),
                "application/json", jsonBody, "application/json",
                ApiHelper.buildHeaders(jsonBody), false, this);
    }

    public interface InvoiceListener {
        void onInvoiceLoaded(Invoice invoice);
    }
}
