package com.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.utils.LocalSessionStore;
import com.core.utils.SessionStore;

import shared.platform.PlatformServices;
import shared.platform.ResultCallback;

import java.io.InputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Locale;

/**
 * The desktop platform. It has no remote config (every getter answers its default) and no analytics
 * (events go to the log). Its ad methods are a plain stand-in for an ad network: a rewarded ad is
 * always ready and completes at once with success, and an interstitial runs both its callbacks.
 */
public class DesktopPlatform implements PlatformServices {

    @Override
    public void setAdsMuted(boolean mute) {
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Saves the screenshot to screenshots/screenshot.png in the local directory; the desktop has
     * nothing to share it with.
     */
    @Override
    public void shareScreenshot() {
        ScreenshotUtil.saveScreenshot(Gdx.files.local("screenshots/screenshot.png"));
        log("Screenshot saved to " + Gdx.files.local("screenshots/screenshot.png").file().getAbsolutePath());
    }

    @Override
    public SessionStore createSessionStore() {
        return new LocalSessionStore("com.example.puzzlegame");
    }

    /**
     * Counts calendar days in the default time zone, as the Android platform does: any later year
     * gives 1.
     */
    @Override
    public int daysBetween(long lastVisit, long curVisit) {
        LocalDate last = Instant.ofEpochMilli(lastVisit).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate current = Instant.ofEpochMilli(curVisit).atZone(ZoneId.systemDefault()).toLocalDate();
        return current.getYear() > last.getYear() ? 1 : Math.abs(current.getDayOfYear() - last.getDayOfYear());
    }

    @Override
    public boolean isRewardReady() {
        return true;
    }

    @Override
    public void openStorePage() {
        Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.example.puzzlegame");
    }

    @Override
    public String getConfigString(String key, String v) {
        return v;
    }

    @Override
    public void onResize() {
    }

    @Override
    public String resolveUrl(String url) {
        return null;
    }

    @Override
    public int getConfigInt(String key, int v) {
        return v;
    }

    @Override
    public boolean isInterstitialReady() {
        return true;
    }

    @Override
    public void log(String message) {
        Gdx.app.log("Game", message);
    }

    @Override
    public void showRewardedAd(ResultCallback cb) {
        cb.onResult(true);
    }

    @Override
    public void showInterstitial(ResultCallback onstartCallback, ResultCallback cb) {
        onstartCallback.onResult(true);
        cb.onResult(true);
    }

    @Override
    public void logEvent(String event_name, ObjectMap<String, Object> params) {
        log(event_name + " " + params);
    }

    @Override
    public InputStream getConfigStream(String key, String v) {
        return null;
    }

    @Override
    public void showBanner(boolean show) {
    }
}
