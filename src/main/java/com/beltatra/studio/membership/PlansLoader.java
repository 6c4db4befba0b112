/*
 * Fetches the membership plans with a GET request built from the membership scope. On success it
 * parses the JSON into MembershipTiers and hands the result to the listener.
 */
package com.beltatra.studio.membership;

import com.beltatra.api.ApiHelper;
import com.beltatra.presto.network.HttpRequests;
import com.beltatra.presto.network.HttpResponse;
import com.beltatra.presto.network.ResponseCallback;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.biz.R;

class PlansLoader implements ResponseCallback {

    private PlansListener listener;

    public void load (PlansListener aListener) {
        // The listener is kept in a field for the single asynchronous response.
        listener = aListener;

        String scope = StringUtil.getResourceString(R.string.scope_membership);
        String url = ApiHelper.buildUrl("plans", scope);
        HttpRequests.get(url, ApiHelper.buildHeaders(scope), "application/json", false, false, this);
    }

    @Override
    public void onResponse (HttpResponse response, boolean silent) {
        // An HTTP failure or a parse exception is reported and the listener is never called, so
        // callers get no failure callback.
        if (response.isSuccess()) {
            try {
                PropertyBag json = response.parseJsonMap();
                listener.onLoaded(new MembershipTiers(json));
            } catch (Exception ex) {
                ApiHelper.reportException("plans", ex);
            }
        } else {
            ApiHelper.reportHttpFailure("plans", response);
        }
    }

    public interface PlansListener {
        void onLoaded (MembershipTiers aTiers);
    }
}
