/*
 * Plain stand-in for the mediation ad SDK (not rebuilt here): only the members the ad adapter calls.
 */
package com.bytedance.msdk.api;

public class BaiduExtraOptions {
    private BaiduExtraOptions() {
    }

    public static class Builder {
        private int gdtExtraOption;
        private boolean cacheVideoOnlyWifi;

        public Builder setGDTExtraOption(int option) { this.gdtExtraOption = option; return this; }
        public Builder setCacheVideoOnlyWifi(boolean onlyWifi) { this.cacheVideoOnlyWifi = onlyWifi; return this; }
        public BaiduExtraOptions build() { return new BaiduExtraOptions(); }
    }
}
