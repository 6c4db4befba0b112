// Stand-in for the Braintree drop-in: the payment activity. It shows nothing and finishes at once:
// with no client token it fails (EXTRA_ERROR); with a nonce that a test set through setNextNonce it
// pays (RESULT_OK with a DropInResult in EXTRA_DROP_IN_RESULT) and uses that nonce up; otherwise it
// is cancelled. The manifest declares it.
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DropInActivity extends Activity
{
    public static final String EXTRA_CLIENT_TOKEN = "com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN";
    public static final String EXTRA_TOTAL_PRICE = "com.braintreepayments.api.dropin.EXTRA_TOTAL_PRICE";
    public static final String EXTRA_CURRENCY_CODE = "com.braintreepayments.api.dropin.EXTRA_CURRENCY_CODE";
    public static final String EXTRA_DROP_IN_RESULT = "com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT";
    public static final String EXTRA_ERROR = "com.braintreepayments.api.dropin.EXTRA_ERROR";

    private static final String TAG = "DropInActivity";

    private static String nextNonce;

    /**
     * Set by tests: the nonce that the next drop-in pays with. One drop-in uses it up; null leaves
     * the next drop-in cancelled.
     */
    public static void setNextNonce(String nonce)
    {
        nextNonce = nonce;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent request = getIntent();
        String clientToken = request.getStringExtra(EXTRA_CLIENT_TOKEN);
        Log.i(TAG, "Drop-in for " + request.getStringExtra(EXTRA_TOTAL_PRICE) + " "
                + request.getStringExtra(EXTRA_CURRENCY_CODE));
        if (clientToken == null || clientToken.isEmpty())
        {
            Log.i(TAG, "No client token.");
            setResult(RESULT_FIRST_USER, new Intent().putExtra(EXTRA_ERROR,
                    new Exception("A client token is required.")));
        }
        else if (nextNonce != null)
        {
            Log.i(TAG, "Paid with nonce " + nextNonce);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_DROP_IN_RESULT, new DropInResult(nextNonce)));
            nextNonce = null;
        }
        else
        {
            Log.i(TAG, "Cancelled.");
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
