package shared.platform;

import com.badlogic.gdx.utils.ObjectMap;
import com.core.utils.SessionStore;

import java.io.InputStream;

/**
 * What the game asks of the platform it runs on: ads, remote config, analytics, sharing and storage.
 */
public interface PlatformServices {

    void setAdsMuted(boolean mute);

    String getLanguage();

    void shareScreenshot();

    SessionStore createSessionStore();

    int daysBetween(long lastVisit, long curVisit);

    boolean isRewardReady();

    void openStorePage();

    String getConfigString(String key, String v);

    void onResize();

    String resolveUrl(String url);

    int getConfigInt(String key, int v);

    boolean isInterstitialReady();

    void log(String message);

    void showRewardedAd(ResultCallback cb);

    void showInterstitial(ResultCallback onstartCallback, ResultCallback cb);

    void logEvent(String event_name, ObjectMap<String, Object> params);

    InputStream getConfigStream(String key, String v);

    /** Shows or hides the banner ad, where the platform has one. */
    void showBanner(boolean show);
}
