/*
 * Plain stand-in for the mediation ad SDK (not rebuilt here): only the members the ad adapter calls.
 */
package com.bytedance.msdk.api;

public class GDTExtraOption {
    private GDTExtraOption() {
    }

    public static class Builder {
        private boolean autoPlayMuted;
        private boolean detailPageMuted;
        private boolean enableDetailPage;
        private boolean enableUserControl;
        private int maxVideoDuration;
        private int minVideoDuration;
        private int autoPlayPolicy;

        public Builder setGDTAutoPlayMuted(boolean muted) { this.autoPlayMuted = muted; return this; }
        public Builder setGDTDetailPageMuted(boolean muted) { this.detailPageMuted = muted; return this; }
        public Builder setGDTEnableDetailPage(boolean enable) { this.enableDetailPage = enable; return this; }
        public Builder setGDTEnableUserControl(boolean enable) { this.enableUserControl = enable; return this; }
        public Builder setGDTMaxVideoDuration(int seconds) { this.maxVideoDuration = seconds; return this; }
        public Builder setGDTMinVideoDuration(int seconds) { this.minVideoDuration = seconds; return this; }
        public Builder setAutoPlayPolicy(int policy) { this.autoPlayPolicy = policy; return this; }
        /**
         * Returns an option holding none of the values set on this builder, unlike the SDK's,
         * which carries them.
         */
        public GDTExtraOption build() { return new GDTExtraOption(); }
    }
}
