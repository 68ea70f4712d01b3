/*
 * Plain stand-in for the mediation ad SDK (not rebuilt here): only the members the ad adapter calls.
 */
package com.bytedance.msdk.api;

public class TTAdConfig {
    private TTAdConfig() {
    }

    public static class Builder {
        private String appId;
        private String appName;
        private String publisherDid;
        private boolean panglePaid;
        private boolean debug;
        private boolean pangleTextureView;
        private int pangleTitleBarTheme;
        private boolean pangleShowNotify;
        private boolean pangleShowPageWhenScreenLock;
        private int[] pangleDirectDownloadNetworkType;
        private String[] pangleClearTaskReset;

        public Builder appId(String appId) { this.appId = appId; return this; }
        public Builder appName(String appName) { this.appName = appName; return this; }
        public Builder setPublisherDid(String publisherDid) { this.publisherDid = publisherDid; return this; }
        public Builder isPanglePaid(boolean panglePaid) { this.panglePaid = panglePaid; return this; }
        public Builder openDebugLog(boolean debug) { this.debug = debug; return this; }
        public Builder usePangleTextureView(boolean use) { this.pangleTextureView = use; return this; }
        public Builder setPangleTitleBarTheme(int theme) { this.pangleTitleBarTheme = theme; return this; }
        public Builder allowPangleShowNotify(boolean allow) { this.pangleShowNotify = allow; return this; }
        public Builder allowPangleShowPageWhenScreenLock(boolean allow) { this.pangleShowPageWhenScreenLock = allow; return this; }
        public Builder setPangleDirectDownloadNetworkType(int... types) { this.pangleDirectDownloadNetworkType = types; return this; }
        public Builder needPangleClearTaskReset(String... activities) { this.pangleClearTaskReset = activities; return this; }
        /**
         * Returns a config holding none of the values set on this builder, unlike the SDK, whose
         * config carries the app id and other settings.
         */
        public TTAdConfig build() { return new TTAdConfig(); }
    }
}
