/*
 * Wraps one AdProvider behind the game-facing ad calls. init creates the provider with consent set
 * to true, and the other methods forward readiness, mute and lifecycle calls to it. The readiness
 * and show methods use the provider without a null check, so init must run first; setMuted,
 * pauseAds and resumeAds skip quietly when it is absent. showInterstitial keeps
 * lastInterstitialTime to space shows apart.
 */
package com.game;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import shared.platform.PlatformServices;
import shared.platform.ResultCallback;

public class AdManager {

    FrameLayout adContainer;
    Activity activity;
    PlatformServices config;
    AdProvider provider = null;
    long lastInterstitialTime = 0;

    public void init(Activity a, PlatformServices configProvider, FrameLayout ad) {
        Log.i("ZenAds", "InitAd");
        activity = a;
        config = configProvider;
        adContainer = ad;
        provider = new DefaultAdProvider();
        provider.init(a, configProvider, ad, true);
    }

    public boolean isRewardReady() {
        return provider.isShowing();
    }

    public boolean isInterstitialReady() {
        return provider.isReady();
    }

    public void setMuted(boolean muted) {
        if(provider != null) {
            provider.setMuted(muted);
        }
    }

    public void showInterstitial(ResultCallback cb) {
        if(!provider.isReady()) {
            cb.onResult(false);
            return;
        }

        // Spacing in milliseconds, read from remote config with 80000 as fallback. With a last
        // show at t=10000 and a call at t=50000, the gap of 40000 is not above 80000, so cb gets
        // false.
        long delay = config.getConfigInt("fullscreenTime", 80000);

        if((System.currentTimeMillis() - lastInterstitialTime) > delay) {
            // cb reports true once the provider's listener fires, whatever flags the listener
            // passes.
            provider.showRewarded((canLoaded, isInstant) -> {
                cb.onResult(true);
            });
            // The timestamp is set when the show is requested, not when the listener reports, so a
            // second call made right away is refused by the spacing check.
            lastInterstitialTime = System.currentTimeMillis();
        } else {

            cb.onResult(false);
        }
    }

    public void showRewarded(ResultCallback cb) {
        // Only the listener's canLoaded flag is passed on; isInstant is dropped.
        provider.loadRewarded((canLoaded, isInstant) -> {
            cb.onResult(canLoaded);
        });
    }

    public void pauseAds() {
        if(provider != null) {
            provider.onPause();
        }
    }

    public void resumeAds() {
        if(provider != null) {
            provider.onResume();
        }
    }
}
