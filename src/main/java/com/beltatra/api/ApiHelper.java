/*
 * Builds the authentication headers, URLs and user-facing error messages for calls to the remote
 * API, reading keys and the base URL from string resources. Request code gets headers from
 * buildHeaders and an address from buildUrl or apiUrl. On failure, each report method shows an
 * alert built by the message helpers here and then writes a log entry.
 */
package com.beltatra.api;

import com.beltatra.BeltatraApp;
import com.beltatra.presto.crypto.Digest;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.util.DateFormatter;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.studio.biz.R;

import java.util.TimeZone;

public class ApiHelper {

    /**
     * KP-Auth is the Base64 of the digest of the secret key, a space and the trace, so trace "abc"
     * hashes "<secret> abc", while a null or empty trace hashes the secret with one trailing
     * space. KP-Trace is added only when the app's device id is positive, as the Base64 of its
     * decimal text; an id of 0 or less omits the header.
     */
    public static PropertyBag buildHeaders(String trace) {

        BeltatraApp app = BeltatraApp.get();

        String data = StringUtil.getResourceString(R.string.beltatra_api_secretkey);

        if ( trace != null && trace.length() > 0 ) {
            data += " " + trace;
        } else {
            data += " ";
        }

        PropertyBag headers = new PropertyBag();
        headers.putString("KP-PId", StringUtil.getResourceString(R.string.beltatra_api_sharedkey));
        headers.putString("KP-Auth", StringUtil.encodeStringBase64(Digest.compute(data)));

        if (app.mDeviceId > 0) {
            String deviceId = String.valueOf(app.mDeviceId);
            headers.putString("KP-Trace", StringUtil.encodeStringBase64(deviceId));
        }

        return headers;
    }

    /**
     * Combines the generic server-response error text with the status code through
     * HttpRequests.getErrorMessage.
     */
    public static String responseErrorMessage(HttpResponse response) {
        String msg = StringUtil.getResourceString(R.string.err_server_response);
        return HttpRequests.getErrorMessage(msg, response.getStatusCode());
    }

    /**
     * Fills the {err} slot of the exception template with the exception's message, which is null
     * for exceptions created without one.
     */
    public static String exceptionMessage(Exception ex) {
        StringUtil.TextTemplate message;
        message = StringUtil.createTemplate(R.string.err_resource_exception);
        message.withKeys("{err}");
        message.replaceKeys(ex.getMessage());
        return message.getResult();
    }

    //
    // Encoded digest of the secret, the id and the current UTC date
    //
    public static String buildSignature(String secret, int deviceId) {

        // The date is taken in UTC, so the signature changes at UTC midnight whatever the device's
        // time zone.
        String now = DateFormatter.formatNow("yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
        // The id is joined as decimal text with no separator, so secret "s" and id 7 give "s7"
        // followed by the date.
        String sig = Digest.compute(secret + deviceId + now);
        return StringUtil.encodeStringBase64(sig);
    }

    /**
     * Appends each argument as its own segment via toString, then prefixes the base URL:
     * buildUrl("/items", 5, "a") gives base + "/items/5/a". A null argument throws
     * NullPointerException.
     */
    public static String buildUrl(String path, Object... args) {
        for (Object arg : args) {
            path = path + "/" + arg.toString();
        }
        return StringUtil.getResourceString(R.string.beltatra_api_url) + path;
    }

    public static void reportHttpFailure(String operation, HttpResponse response) {
        AlertWindow.showMessage(responseErrorMessage(response));
        Log2.logError("The " + operation + " request failed with http code: " + response.getStatusCode());
    }

    public static void reportException(String operation, Exception e) {
        AlertWindow.showMessage(exceptionMessage(e));
        Log2.logErrorWithCause("The " + operation + " response caused an exception: " + e.getMessage(), e);
    }

    /**
     * The alert text comes from the unexpected-error template with err filled in, not from a
     * status code or exception.
     */
    public static void reportError(String operation, String err) {
        AlertWindow.showMessage(unexpectedErrorMessage(err));
        Log2.logError(operation + " request failed with error: " + err);
    }

    public static String unexpectedErrorMessage(String err) {
        StringUtil.TextTemplate message = StringUtil.createTemplate(R.string.err_server_unexpected);
        message.withKeys("{err}");
        message.replaceKeys(err);
        return message.getResult();
    }


    /**
     * Same prefixing as buildUrl with no segments added, so path must carry any leading separator
     * itself.
     */
    public static String apiUrl(String path) {
        return StringUtil.getResourceString(R.string.beltatra_api_url) + path;
    }

}
