package com.game;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The Android start: the game view fills the screen and the ad container (banner) lies over its
 * bottom edge. AndroidPlatform reaches the ads, analytics and remote config through these fields.
 */
public class AndroidLauncher extends AndroidApplication {

    AdManager adManager;
    FrameLayout adContainer;
    FirebaseAnalytics analytics;
    FirebaseRemoteConfig remoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetchAndActivate();

        AndroidPlatform platform = new AndroidPlatform(this);
        FrameLayout layout = new FrameLayout(this);
        adContainer = new FrameLayout(this);
        adContainer.setVisibility(View.GONE);

        // AdManager is handed on only once init has made its provider, since the GL thread may ask
        // for it at any time.
        AdManager ads = new AdManager();
        ads.init(this, platform, adContainer);
        adManager = ads;

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        View gameView = initializeForView(new MainGame(platform), config);
        layout.addView(gameView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(adContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(layout);
    }

    @Override
    protected void onPause() {
        adManager.pauseAds();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.resumeAds();
    }
}
