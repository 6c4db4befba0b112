// Stand-in for the Braintree drop-in: the payment request. getIntent starts the stand-in
// DropInActivity with the client token and the total to pay.
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

import com.braintreepayments.api.models.GooglePaymentRequest;
import com.google.android.gms.wallet.TransactionInfo;

public class DropInRequest
{
    private String clientToken;
    private GooglePaymentRequest googlePaymentRequest;

    public DropInRequest()
    {
    }

    public DropInRequest clientToken(String clientToken)
    {
        this.clientToken = clientToken;
        return this;
    }

    public DropInRequest googlePaymentRequest(GooglePaymentRequest request)
    {
        googlePaymentRequest = request;
        return this;
    }

    /**
     * Puts the token and Google Pay total into separate extras; Braintree's own getIntent passes
     * the whole request as one parcelable extra.
     */
    public Intent getIntent(Context context)
    {
        Intent intent = new Intent(context, DropInActivity.class);
        intent.putExtra(DropInActivity.EXTRA_CLIENT_TOKEN, clientToken);
        if (googlePaymentRequest != null)
        {
            TransactionInfo transactionInfo = googlePaymentRequest.getTransactionInfo();
            intent.putExtra(DropInActivity.EXTRA_TOTAL_PRICE, transactionInfo.getTotalPrice());
            intent.putExtra(DropInActivity.EXTRA_CURRENCY_CODE, transactionInfo.getCurrencyCode());
        }
        return intent;
    }
}
