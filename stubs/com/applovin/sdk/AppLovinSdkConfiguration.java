// Stand-in for the AppLovin MAX SDK (com.applovin.sdk.AppLovinSdkConfiguration).
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }

    // the real SDK answers the country of the device's connection; the stand-in uses the default locale
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
