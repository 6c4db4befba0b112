/*
 * Runs one Braintree drop-in payment and reports the outcome to a PaymentListener. The first pay
 * call fetches a client token through TokenRequest. startPayment then builds the drop-in request
 * and launches it for a result. The result arrives through the app broadcaster as a message, and
 * listenToMessage maps it to one of the listener's four outcomes. The listener and the cached
 * token are instance state, so one instance serves one payment at a time.
 */
package com.beltatra.studio.project.braintree;

import android.app.Activity;
import android.content.Intent;

import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.GooglePaymentRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.google.android.gms.wallet.TransactionInfo;
import com.beltatra.presto.Presto;
import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.studio.biz.R;

import java.math.BigDecimal;

public class BraintreePayment implements MessageListener {

    /**
     * Outcomes of a payment; onAccepted carries the payment method nonce taken from the drop-in
     * result.
     */
    public interface PaymentListener {
        void onAccepted(String nonce);
        void onDeclined();
        void onError();
        void onCanceled();
    }

    /**
     * Request code passed to startActivityForResult; listenToMessage ignores any message whose
     * what differs from it.
     */
    private static final int REQ_CODE_DROP_IN = 10050;

    private final BigDecimal amount;
    /**
     * Cached after the first token fetch, so later pay calls on the same instance skip the network
     * round trip.
     */
    private String clientToken;
    private PaymentListener listener;

    public BraintreePayment(BigDecimal amount) {
        this.amount = amount;
    }

    public void pay(PaymentListener listener) {
        // Stored before any async work, because both the token callback and the activity result
        // report through it later.
        this.listener = listener;
        if (clientToken == null) {
            Log2.logInfo("Requesting payment token.");
            TokenRequest request = new TokenRequest();
            request.requestToken(new TokenRequest.TokenCallback() {
                @Override
                public void onToken(String token) {
                    Log2.logInfo("Received server token.");
                    clientToken = token;
                    startPayment();
                }
            });
        } else {
            Log2.logInfo("Already received the server token.");
            startPayment();
        }
    }

    /**
     * Must run only after clientToken is set; both branches in pay ensure that.
     */
    private void startPayment() {
        DropInRequest dropInRequest = new DropInRequest();

        dropInRequest.clientToken(clientToken);
        configureRequest(dropInRequest);

        Presto app = Presto.get();
        // Registered before launching so the result message has a receiver; listenToMessage
        // unregisters it.
        app.mBroadcaster.addListener(this);

        Activity activity = Presto.activity();
        activity.startActivityForResult(dropInRequest.getIntent(activity), REQ_CODE_DROP_IN);
    }

    private void configureRequest(DropInRequest request) {
        // toPlainString avoids exponent notation, so a BigDecimal written as 1E+1 yields "10"
        // rather than "1E+1".
        String total = amount.toPlainString();
        GooglePaymentRequest googlePaymentRequest = new GooglePaymentRequest();
        // Price status 3 marks the total as final
        TransactionInfo transactionInfo =
                TransactionInfo.newBuilder().setTotalPrice(total)
                        .setTotalPriceStatus(3)
                        .setCurrencyCode("USD")
                        .build();
        // The currency is fixed to USD, and Google Pay must collect a billing address.
        googlePaymentRequest.transactionInfo(transactionInfo).billingAddressRequired(true);
        request.googlePaymentRequest(googlePaymentRequest);
    }

    @Override
    public void listenToMessage(int what, Object result1, Object result2) {
        // The broadcaster delivers other request codes too; only the drop-in result is handled
        // here.
        if (what == REQ_CODE_DROP_IN) {
            // Removed first so a later activity result with the same code does not reach this
            // finished payment.
            Presto.get().mBroadcaster.removeListener(this);

            // result1 must be the Integer result code and result2 the result Intent, otherwise the
            // casts fail.
            int resultCode = (Integer) result1;
            Intent data = (Intent) result2;
            if (resultCode == Activity.RESULT_OK) {
                Log2.logInfo("Braintree transaction succeeded.");
                DropInResult result = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT");
                PaymentMethodNonce nonce = result.getPaymentMethodNonce();
                // A successful result without a nonce counts as an error: the payment_err text
                // with that message in place of {err} is shown, then onError fires.
                if (nonce != null) {
                    listener.onAccepted(nonce.getNonce());
                } else {
                    Log2.logError("Braintree payment nonce is null.");
                    StringUtil.TextTemplate template = StringUtil.createTemplate(R.string.payment_err);
                    template.withKeys("{err}");
                    template.replaceKeys("Braintree payment nonce is null.");
                    AlertWindow.showMessage(template.getResult());
                    listener.onError();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log2.logInfo("Braintree transaction canceled by the user.");
                listener.onCanceled();
            } else {
                // Any result code other than OK or CANCELED counts as a decline; the drop-in
                // error's message fills {err} in the alert before onDeclined fires.
                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                Log2.logErrorWithCause("Braintree payment processor returned an error.", error);
                StringUtil.TextTemplate template = StringUtil.createTemplate(R.string.payment_err);
                template.withKeys("{err}");
                template.replaceKeys(error.getMessage());
                AlertWindow.showMessage(template.getResult());
                listener.onDeclined();
            }
        }
    }

}
