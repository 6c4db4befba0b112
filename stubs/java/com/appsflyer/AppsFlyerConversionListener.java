// Stand-in for the AppsFlyer SDK: the listener for install conversion and app-open attribution
// data. AppsFlyerLib keeps the one given to init, for tests to hand data to.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener
{
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
