// Stand-in for the AppLovin MAX SDK: the ad a stand-in ad unit loads (no network, no revenue).
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

class StandInAd implements MaxAd {

    private final MaxAdFormat format;

    StandInAd(MaxAdFormat format) {
        this.format = format;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public double getRevenue() {
        return 0;
    }
}
