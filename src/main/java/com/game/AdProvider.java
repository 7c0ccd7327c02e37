/*
 * Contract for an ad backend: init with a consent flag, rewarded show and load calls that report
 * through AdListener, muting, readiness queries and pause/resume hooks.
 */
package com.game;

import android.app.Activity;
import android.widget.FrameLayout;

import shared.platform.PlatformServices;

public interface AdProvider {
    void init(Activity activity, PlatformServices config, FrameLayout adContainer, boolean hasConsent);
    interface AdListener {
        void onResult(boolean canLoaded, boolean isInstant);
    }
    void showRewarded(AdListener listener);
    void loadRewarded(AdListener listener);
    void setMuted(boolean muted);
    boolean isShowing();
    boolean isReady();
    void onPause();
    void onResume();
}
