/*
 * Plain stand-in for the mediation ad SDK (not rebuilt here): only the members the ad adapter calls.
 */
package com.bytedance.msdk.api;

public class AdSlot {
    private AdSlot() {
    }

    public static class Builder {
        private boolean supportDeepLink;
        private int bannerSize;
        private int imageWidth;
        private int imageHeight;
        private TTVideoOption videoOption;
        private int adStyleType;
        private String rewardName;
        private int rewardAmount;
        private String userID;
        private String mediaExtra;
        private int orientation;

        public Builder setSupportDeepLink(boolean support) { this.supportDeepLink = support; return this; }
        public Builder setBannerSize(int size) { this.bannerSize = size; return this; }
        public Builder setImageAdSize(int width, int height) { this.imageWidth = width; this.imageHeight = height; return this; }
        public Builder setTTVideoOption(TTVideoOption option) { this.videoOption = option; return this; }
        public Builder setAdStyleType(int type) { this.adStyleType = type; return this; }
        public Builder setRewardName(String name) { this.rewardName = name; return this; }
        public Builder setRewardAmount(int amount) { this.rewardAmount = amount; return this; }
        public Builder setUserID(String userID) { this.userID = userID; return this; }
        public Builder setMediaExtra(String extra) { this.mediaExtra = extra; return this; }
        public Builder setOrientation(int orientation) { this.orientation = orientation; return this; }
        /**
         * Returns a slot that holds none of the values set on this builder, unlike the SDK, whose
         * built slot carries them.
         */
        public AdSlot build() { return new AdSlot(); }
    }
}
