package com.appsflyer;

import java.util.Map;

/** Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener: install attribution and deep-link results. */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
