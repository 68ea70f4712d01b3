/*
 * Robolectric tests of the mobrain ad agents run against the SDK stubs, where a load succeeds at
 * once with a placeholder unless the ad unit id is empty. Before each test a new activity is set
 * up and Interface.init is called. Each test sets an agent up with the activity, a unit id and a
 * listener whose counters record splash ends and granted rewards, then loads or shows it. Results
 * are read from the activity's views and from those counters.
 */
package com.yb.adsdk.mobrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hf.mobrain.R;
import com.renratia.activity.RenraTiaNativeActivity;
import com.yb.adsdk.polysdk.ChannelSDKListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdAgentsTest {

    private Activity activity;
    /**
     * Counts splash ends; starts at 0 in each test because JUnit builds a new test instance per
     * method.
     */
    private int splashFinished;
    private int rewarded;
    private final ChannelSDKListener listener = new ChannelSDKListener() {
        @Override
        public void onChannelShowSplashFinished() {
            splashFinished++;
        }

        @Override
        public void onChannelRewarded(boolean granted) {
            // Only a granted reward counts, so a reward reported as not granted leaves rewarded
            // unchanged.
            if (granted) rewarded++;
        }
    };

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup().get();
        Interface.init(activity, false, "5001", "key", "falang");
    }

    @Test
    public void splashShowsInContentAndItsEndReachesChannel() {
        SplashAdAgent splash = new SplashAdAgent();
        splash.setUp(activity, "splash-unit", listener);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Counting children first keeps the check independent of what the activity already holds
        // in its content view.
        int before = content.getChildCount();

        splash.loadAd();
        assertEquals(before + 1, content.getChildCount());
        // The child at index before is the stub's splash placeholder; clicking it skips the ad,
        // which must reach the listener as exactly one splash end.
        content.getChildAt(before).performClick();

        assertEquals(before, content.getChildCount());
        assertEquals(1, splashFinished);
    }

    @Test
    public void splashEndsOnItsOwnAfterCountdown() {
        SplashAdAgent splash = new SplashAdAgent();
        splash.setUp(activity, "splash-unit", listener);
        splash.loadAd();
        // Five seconds matches the stub's 5000 ms countdown, so its posted dismiss runs and must
        // count as one splash end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, splashFinished);
    }

    @Test
    public void bannerLandsAtBottomOrAtTopByMetaData() throws Exception {
        FrameLayout container = loadBanner();
        assertEquals(1, container.getChildCount());
        // With no meta-data the banner container is expected at bottom, centred horizontally.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);

        Bundle meta = new Bundle();
        meta.putString("sdk.banner.gravity", "TOP");
        // The meta-data is changed in the shadow package info and a new activity is built, so the
        // second banner is set up after "TOP" is in place.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        activity = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup().get();
        container = loadBanner();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
    }

    private FrameLayout loadBanner() {
        BannerAdAgent banner = new BannerAdAgent();
        banner.setUp(activity, "banner-unit", listener);
        banner.loadAd();
        return activity.findViewById(R.id.hf_activity_banner_container);
    }

    @Test
    public void fullVideoIsReadyAfterLoadAndNotAfterShow() {
        InterVideoAdAgent video = new InterVideoAdAgent();
        video.setUp(activity, "video-unit", listener);
        assertFalse(video.isReady());
        video.loadAd();
        // The stub marks a full video ready as soon as its load succeeds and clears that on show.
        assertTrue(video.isReady());
        video.showAd();
        assertFalse(video.isReady());
    }

    @Test
    public void rewardedShowReachesChannelReward() {
        RewardVideoAdAgent reward = new RewardVideoAdAgent();
        reward.setUp(activity, "reward-unit", listener);
        reward.loadAd();
        assertTrue(reward.isReady());
        reward.showAd();
        // The stub's show verifies the reward as granted, so one show gives rewarded 1.
        assertEquals(1, rewarded);
        assertFalse(reward.isReady());
    }

    @Test
    public void emptyAdUnitGivesLoadErrorAndNoReadiness() {
        RewardVideoAdAgent reward = new RewardVideoAdAgent();
        // With an empty unit id the stub load fails at once with code 40001; the agent must then
        // be neither ready nor still loading.
        reward.setUp(activity, "", listener);
        reward.loadAd();
        assertFalse(reward.isReady());
        assertFalse(reward.isLoading());

        SplashAdAgent splash = new SplashAdAgent();
        splash.setUp(activity, "", listener);
        splash.loadAd();
        // A splash that fails to load still counts as one splash end.
        assertEquals(1, splashFinished);
    }
}
