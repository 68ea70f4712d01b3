/*
 * Plain stand-in for the mediation ad SDK (not rebuilt here): only the members the ad adapter calls.
 */
package com.bytedance.msdk.api;

public class TTVideoOption {
    private TTVideoOption() {
    }

    public static class Builder {
        private boolean muted;
        private float admobAppVolume;
        private GDTExtraOption gdtExtraOption;

        public Builder setMuted(boolean muted) { this.muted = muted; return this; }
        public Builder setAdmobAppVolume(float volume) { this.admobAppVolume = volume; return this; }
        public Builder setGDTExtraOption(GDTExtraOption option) { this.gdtExtraOption = option; return this; }
        public TTVideoOption build() { return new TTVideoOption(); }
    }
}
