// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxAd).
package com.applovin.mediation;

public interface MaxAd {

    String getNetworkName();

    MaxAdFormat getFormat();

    double getRevenue();
}
