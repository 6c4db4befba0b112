// Stand-in for the Braintree drop-in: the result of a paid drop-in, carrying the payment nonce.
package com.braintreepayments.api.dropin;

import android.os.Parcel;
import android.os.Parcelable;

import com.braintreepayments.api.models.PaymentMethodNonce;

/**
 * Carries and parcels only the nonce string; Braintree's class also holds the payment method type
 * and device data.
 */
public class DropInResult implements Parcelable
{
    private final PaymentMethodNonce paymentMethodNonce;

    DropInResult(String nonce)
    {
        paymentMethodNonce = new PaymentMethodNonce(nonce)
        {
        };
    }

    public PaymentMethodNonce getPaymentMethodNonce()
    {
        return paymentMethodNonce;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(paymentMethodNonce.getNonce());
    }

    public static final Creator<DropInResult> CREATOR = new Creator<DropInResult>()
    {
        @Override
        public DropInResult createFromParcel(Parcel source)
        {
            return new DropInResult(source.readString());
        }

        @Override
        public DropInResult[] newArray(int size)
        {
            return new DropInResult[size];
        }
    };
}
