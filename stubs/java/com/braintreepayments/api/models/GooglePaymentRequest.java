// Stand-in for the Braintree SDK: the Google Pay part of a drop-in request (the total to pay).
package com.braintreepayments.api.models;

import com.google.android.gms.wallet.TransactionInfo;

public class GooglePaymentRequest
{
    private TransactionInfo transactionInfo;
    private boolean billingAddressRequired;

    public GooglePaymentRequest()
    {
    }

    public GooglePaymentRequest transactionInfo(TransactionInfo transactionInfo)
    {
        this.transactionInfo = transactionInfo;
        return this;
    }

    public GooglePaymentRequest billingAddressRequired(boolean billingAddressRequired)
    {
        this.billingAddressRequired = billingAddressRequired;
        return this;
    }

    public TransactionInfo getTransactionInfo()
    {
        return transactionInfo;
    }
}
