// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxAdFormat).
package com.applovin.mediation;

/**
 * Only three formats here; the SDK also has BANNER, LEADER and more.
 */
public class MaxAdFormat {

    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
