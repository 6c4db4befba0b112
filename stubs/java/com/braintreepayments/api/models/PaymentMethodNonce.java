// Stand-in for the Braintree SDK: a payment method nonce, the one-use string the server charges.
package com.braintreepayments.api.models;

public abstract class PaymentMethodNonce
{
    private final String nonce;

    protected PaymentMethodNonce(String nonce)
    {
        this.nonce = nonce;
    }

    public String getNonce()
    {
        return nonce;
    }
}
