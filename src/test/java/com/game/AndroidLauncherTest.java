/*
 * Builds the real AndroidLauncher under Robolectric and checks the AndroidPlatform it installs.
 * The tests cover screenshot sharing through a content provider, opening the store page, remote
 * config with its fallbacks, Firebase analytics event mapping, interstitial and rewarded ads with
 * their time gap, banner visibility, and calendar day counting. The launcher's public fields
 * (remoteConfig, analytics, adManager.provider) are swapped for inline subclasses so each test
 * controls what Firebase or the ad provider answers. GL and the screen size are replaced by hand
 * because Robolectric supplies neither.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.ObjectMap;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Starts the real AndroidLauncher and drives the game's AndroidPlatform. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {

    /**
     * The expected store address, checked both in the share text and in the store page intent.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.example.puzzlegame";

    private AndroidLauncher launcher;
    private AndroidPlatform platform;

    @Before
    public void start() {
        // setup() drives the activity through create, start and resume. The launcher installs its
        // platform there, and MainGame hands it back.
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        platform = (AndroidPlatform) MainGame.getPlatform();
    }

    /**
     * Takes alternating key and value arguments, so the argument count must be even.
     */
    private void remoteValues(String... keyValues) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        launcher.remoteConfig = new FirebaseRemoteConfig() {
            @Override
            public String getString(String key) {
                // An unknown key answers an empty string, and the tests below treat that as "no
                // remote value".
                return values.getOrDefault(key, "");
            }
        };
    }

    @Test
    public void shareSendsTheCapturedScreenThroughTheProviderAndTheStorePageOpens() throws Exception {
        // Robolectric has no GL: the frame buffer is a 2x2 screen read bottom row first, red under blue.
        for (String size : new String[]{"width", "height"}) {
            // The width and height fields of the graphics object are private, so they are forced
            // to 2 through reflection to make the capture a 2×2 image.
            Field field = Gdx.graphics.getClass().getDeclaredField(size);
            field.setAccessible(true);
            field.setInt(Gdx.graphics, 2);
        }
        // The proxy answers null to every GL call. It acts only on glReadPixels, whose seventh
        // argument is the pixel buffer, and fills it with the two rows.
        Gdx.gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (gl, method, args) -> {
            if (method.getName().equals("glReadPixels")) {
                ((ByteBuffer) args[6]).put(new byte[]{-1, 0, 0, -1, -1, 0, 0, -1, 0, 0, -1, -1, 0, 0, -1, -1});
            }
            return null;
        });
        platform.shareScreenshot();
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared as a content URI from the app's file provider, not as a file path.
        assertEquals(Uri.parse("content://com.example.puzzlegame.fileprovider/screenshots/screenshot.png"), picture);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_LINK));
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The app that receives the share reads the picture through the provider: the screen, top row first.
        BufferedImage shared = ImageIO.read(launcher.getContentResolver().openInputStream(picture));
        assertEquals(0xFF0000FF, shared.getRGB(1, 0));
        assertEquals(0xFFFF0000, shared.getRGB(0, 1));

        platform.openStorePage();
        Intent view = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(STORE_LINK), view.getData());
    }

    @Test
    public void configFallsBackToDefaultsAndParsesNumbers() throws Exception {
        assertEquals("blue", platform.getConfigString("theme", "blue"));
        assertEquals(7, platform.getConfigInt("lives", 7));
        // With no remote value the stream lookup gives null rather than an empty stream.
        assertNull(platform.getConfigStream("levels", ""));

        remoteValues("lives", "12", "theme", "red", "bad", "x1", "levels", "[1,2]");
        assertEquals(12, platform.getConfigInt("lives", 7));
        // "x1" does not parse as an int, so the default is returned.
        assertEquals(7, platform.getConfigInt("bad", 7));
        assertEquals("red", platform.getConfigString("theme", "blue"));
        try (InputStream in = platform.getConfigStream("levels", "")) {
            assertEquals("[1,2]", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // With no remote config at all, lookups fall back to their defaults.
        launcher.remoteConfig = null;
        assertEquals(7, platform.getConfigInt("lives", 7));
    }

    @Test
    public void logEventHandsTypedValuesToAnalytics() {
        List<String> names = new ArrayList<>();
        List<Bundle> bundles = new ArrayList<>();
        // The stub records each event and its Bundle instead of sending them.
        launcher.analytics = new FirebaseAnalytics() {
            @Override
            public void logEvent(String name, Bundle params) {
                names.add(name);
                bundles.add(params);
            }
        };
        ObjectMap<String, Object> params = new ObjectMap<>();
        params.put("level", 12);
        params.put("won", true);
        params.put("mode", "rescue");
        platform.logEvent("level_end", params);

        assertEquals(List.of("level_end"), names);
        Bundle b = bundles.get(0);
        // Integers, booleans and strings keep their types in the Bundle.
        assertEquals(12, b.get("level"));
        assertEquals(true, b.get("won"));
        assertEquals("rescue", b.get("mode"));

        // a value of another type drops the whole event
        params.put("time", 1.5f);
        platform.logEvent("level_end", params);
        // The float makes logEvent skip the call, so only the first event is recorded.
        assertEquals(1, names.size());
    }

    @Test
    public void adsGoThroughAdManager() throws Exception {
        List<Boolean> results = new ArrayList<>();
        platform.showRewardedAd(results::add);
        // The start callbacks add null, so the expected lists below also show that none of them
        // ran here.
        platform.showInterstitial(ok -> results.add(null), results::add);
        // within the default 80 s gap a second interstitial is refused
        platform.showInterstitial(ok -> results.add(null), results::add);
        assertEquals(List.of(true, true, false), results);

        // A remote fullscreenTime of 1 shortens the gap, so after the short sleep the next
        // interstitial is allowed.
        remoteValues("fullscreenTime", "1");
        Thread.sleep(5);
        platform.showInterstitial(ok -> results.add(null), results::add);
        assertEquals(List.of(true, true, false, true), results);

        // an interstitial that is ready shows while nothing is showing
        launcher.adManager.provider = new DefaultAdProvider() {
            @Override
            public boolean isShowing() {
                return false;
            }
        };
        Thread.sleep(5);
        platform.showInterstitial(ok -> results.add(null), results::add);
        assertEquals(List.of(true, true, false, true, true), results);

        // The banner is shown and hidden by toggling the ad container between VISIBLE and GONE.
        platform.showBanner(true);
        assertEquals(View.VISIBLE, launcher.adContainer.getVisibility());
        platform.showBanner(false);
        assertEquals(View.GONE, launcher.adContainer.getVisibility());
    }

    @Test
    public void daysBetweenCountsCalendarDays() {
        // Two hours across midnight counts as one calendar day.
        assertEquals(1, platform.daysBetween(at(2024, Calendar.MARCH, 10, 23), at(2024, Calendar.MARCH, 11, 1)));
        assertEquals(0, platform.daysBetween(at(2024, Calendar.MARCH, 10, 1), at(2024, Calendar.MARCH, 10, 23)));
        // The later time is given first and the result is still positive 30.
        assertEquals(30, platform.daysBetween(at(2024, Calendar.APRIL, 9, 8), at(2024, Calendar.MARCH, 10, 8)));
        assertEquals(1, platform.daysBetween(at(2024, Calendar.DECEMBER, 31, 8), at(2025, Calendar.JANUARY, 5, 8)));
    }

    /**
     * Builds a time in the default time zone. clear() zeroes minutes, seconds and milliseconds so
     * each value falls on the exact hour.
     */
    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, 0);
        return c.getTimeInMillis();
    }
}
