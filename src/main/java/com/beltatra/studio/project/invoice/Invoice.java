/*
 * Holds one priced quote for an order or a revision, built either from the server's invoice
 * response or with fixed defaults when none has been loaded. All fields are final, so a changed
 * quote is a new Invoice instance rather than an edited one. The two tracking methods send
 * analytics events through EventBus, combining the quote's amounts with the current user from
 * UserManager. The small predicates let the windows decide which rows, banners and messages to
 * show.
 */
package com.beltatra.studio.project.invoice;

import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.analytics.EventKey;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

import java.math.BigDecimal;

public class Invoice {
    public final InvoiceType type;
    public final int invoiceId;
    public final int orderCount;
    public final int eta;
    public final String promoMessage;
    public final String redeemCouponMessage;
    public final String trackingOrderType;
    public final String delayWarningMessage;
    public final BigDecimal creditsToDebit;
    public final BigDecimal discountCredits;
    public final boolean freeTrial;
    public final BigDecimal processingFee;
    public final BigDecimal productPrice;
    public final BigDecimal totalAmount;

    /**
     * Package-private, so only code in this package, such as InvoiceFetcher, builds invoices from
     * a parsed response. Money values arrive as doubles and go through BigDecimal.valueOf, which
     * uses the double's shortest decimal string, so 9.99 becomes exactly 9.99 rather than its
     * binary expansion. The orderETA key feeds eta, which InvoiceWindow divides by 3600 to show
     * hours.
     */
    Invoice(PropertyBag data, InvoiceType type) {
        this.type = type;
        this.invoiceId = data.getInt("invoiceId");
        this.orderCount = data.getInt("orderCount");
        this.eta = data.getInt("orderETA");
        data.getString("productName");
        this.promoMessage = data.getString("promoMessage");
        this.redeemCouponMessage = data.getString("redeemCouponMessage");
        this.trackingOrderType = data.getString("trackingOrderType");
        this.delayWarningMessage = data.getString("delayWarningMessage");
        BigDecimal.valueOf(data.getDouble("availableCredits"));
        this.creditsToDebit = BigDecimal.valueOf(data.getDouble("useCredits"));
        this.discountCredits = BigDecimal.valueOf(data.getDouble("discountCredits"));
        this.processingFee = BigDecimal.valueOf(data.getDouble("processingFee"));
        this.productPrice = BigDecimal.valueOf(data.getDouble("productPrice"));
        this.totalAmount = BigDecimal.valueOf(data.getDouble("totalAmount"));
        data.getBoolean("couponRedeemed");
        this.freeTrial = data.getBoolean("freeTrial");
    }

    /** Creates an empty invoice with default values. */
    public Invoice(InvoiceType type) {
        this.type = type;
        this.invoiceId = -1;
        this.orderCount = 0;
        // 86400 divided by 3600 gives 24, the hour count InvoiceWindow shows for an invoice built
        // here; trackInvoice reports its invoiceId as -1.
        this.eta = 86400;
        this.promoMessage = null;
        this.redeemCouponMessage = null;
        this.trackingOrderType = null;
        this.delayWarningMessage = null;
        this.creditsToDebit = BigDecimal.ZERO;
        this.discountCredits = BigDecimal.ZERO;
        this.processingFee = BigDecimal.ZERO;
        this.productPrice = BigDecimal.ZERO;
        this.totalAmount = BigDecimal.ZERO;
        this.freeTrial = false;
    }

    /**
     * Sends one event under eventKey with the invoice's identity, type label, ETA and amounts; a
     * current user must exist in UserManager because its userId is read without a check.
     */
    public void trackInvoice(EventKey eventKey) {
        EventBus.EventBuilder builder = EventBus.begin(eventKey);
        builder.put("user_id", UserManager.getInstance().getCurrentUser().userId);
        builder.put("invoice_type", type.label);
        builder.put("invoice_id", invoiceId);
        builder.put("tracking_type", trackingOrderType);
        builder.put("order_count", orderCount);
        builder.put("eta", eta);
        builder.put("credits_to_debit", creditsToDebit);
        builder.put("product_price", productPrice);
        builder.put("total_amount", totalAmount);
        builder.send();
    }

    public void trackOrder(EventKey eventKey, String orderNumber) {
        UserAccount user = UserManager.getInstance().getCurrentUser();
        // Total debit adds the credits used back onto the payable total: a totalAmount of 5.00
        // with creditsToDebit of 2.50 reports 7.50.
        BigDecimal amount = totalAmount.add(creditsToDebit);

        EventBus.EventBuilder builder = EventBus.begin(eventKey);
        builder.put("user_id", UserManager.getInstance().getCurrentUser().userId);
        // first_order is true only when the current user has no earlier orders.
        builder.put("first_order", !user.hasOrders);
        builder.put("user_type", user.trackingType);
        builder.put("order_id", orderNumber);
        builder.put("order_type", trackingOrderType);
        builder.put("free_trial", freeTrial);
        builder.put("product_price", productPrice);
        builder.put("credit_discount", discountCredits);
        builder.put("credits_to_debit", creditsToDebit);
        builder.put("total_amount", totalAmount);
        builder.put("total_debit", amount);
        builder.put("paycount", user.payCount);
        builder.putAmount(amount);
        builder.send();
    }

    public boolean isRevision() {
        return type == InvoiceType.REVISION;
    }

    public boolean hasPromoMessage() {
        // A null message and an empty message both count as absent.
        return promoMessage != null && !promoMessage.isEmpty();
    }

    public boolean hasRedeemCouponMessage() {
        return redeemCouponMessage != null && !redeemCouponMessage.isEmpty();
    }
}
