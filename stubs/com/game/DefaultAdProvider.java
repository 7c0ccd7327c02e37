package com.game;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import shared.platform.PlatformServices;

/**
 * Stand-in for the ad network behind AdManager (no ad SDK is available here): an ad is always ready,
 * and each show completes at once with success.
 */
public class DefaultAdProvider implements AdProvider {

    private boolean muted;

    @Override
    public void init(Activity activity, PlatformServices config, FrameLayout adContainer, boolean hasConsent) {
        Log.i("ZenAds", "DefaultAdProvider ready, consent " + hasConsent);
    }

    @Override
    public void showRewarded(AdListener listener) {
        Log.i("ZenAds", "show ad" + (muted ? " (muted)" : ""));
        listener.onResult(true, true);
    }

    @Override
    public void loadRewarded(AdListener listener) {
        Log.i("ZenAds", "show rewarded ad" + (muted ? " (muted)" : ""));
        listener.onResult(true, true);
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public boolean isShowing() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
