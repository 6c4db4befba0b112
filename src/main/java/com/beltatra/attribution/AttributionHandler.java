/*
 * Acts on AppsFlyer install-conversion data and on deep-link query parameters. Each source is
 * copied into a PropertyBag and sent through the same action dispatch. In that dispatch, an
 * "actionId" of 1 stores the "referrerPartner" value in shared preferences. Conversion data is
 * used only when it is marked as the first launch.
 */
package com.beltatra.attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.appsflyer.AppsFlyerConversionListener;
import com.beltatra.presto.Presto;
import com.beltatra.presto.util.PropertyBag;

import java.util.Map;
import java.util.Set;

public class AttributionHandler implements AppsFlyerConversionListener {
    private static AttributionHandler instance;

    private AttributionHandler() {

    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static AttributionHandler getInstance() {
        if (instance == null)
            instance = new AttributionHandler();
        return instance;
    }


    @Override
    public void onAttributionFailure(String s) {

    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {

    }

    @Override
    public void onInstallConversionFailure(String s) {

    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> map) {
        // Only a first-launch delivery is acted on, and every entry is copied as a string so the
        // shared action dispatch can read it.
        String isFirstLaunch = map.get("is_first_launch");
        if(isFirstLaunch.equals("true")){
            PropertyBag bag = new PropertyBag();
            for(String key: map.keySet()){
                bag.putString(key, map.get(key));
            }
            handleAction(bag);
        }
    }

    /**
     * Only actionId 1 does anything, and any other value is ignored.
     */
    private void handleAction(PropertyBag data) {
        //the requested action is given by "actionId"
        int actionId = data.getInt("actionId");

        if (actionId == 1) saveReferrerPartner(data);
    }

    /**
     * A null partner returns early and leaves any earlier stored value in place. apply() writes
     * asynchronously.
     */
    private void saveReferrerPartner(PropertyBag data) {
        String referrerPartner = data.getString("referrerPartner");
        if (referrerPartner == null) return;
        // Readers of the partner must use the same private preferences file and key.
        SharedPreferences shared = Presto.context().getSharedPreferences("SP_BELTATRA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("referrerPartner", referrerPartner);
        editor.apply();
    }

    /**
     * Each query parameter becomes a string entry, so a link like ?actionId=1&referrerPartner=x
     * stores x. A URI with no query parameters does nothing. For a repeated name,
     * getQueryParameter gives only its first value.
     */
    public void handleDeepLink(Uri launchUri){
        //handling actions passed as deep link query parameters
        if (launchUri == null) return;

        PropertyBag data = new PropertyBag();
        Set<String> keys = launchUri.getQueryParameterNames();
        if (keys.size() == 0) return;
        for(String key: keys) data.putString(key, launchUri.getQueryParameter(key));

        handleAction(data);

    }

}
