/*
 * Carries the ad key that AdAgent.setUp wraps for its subclasses.
 */
package com.yb.adsdk.polysdk;

public class AdUnitProp {
    public String adKey;

    public AdUnitProp(String adKey) {
        this.adKey = adKey;
    }
}
