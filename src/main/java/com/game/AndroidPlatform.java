/*
 * Android side of PlatformServices, reached through the AndroidLauncher it is built with. Ad calls
 * go to the launcher's AdManager and do nothing or return false while it is null. Config reads go
 * to the launcher's remote config with caller defaults, and getConfigInt and getConfigStream both
 * read through getConfigString, so an empty or failing lookup ends in the default. Analytics
 * events go to the launcher's analytics object. Other calls share a screenshot, open the store
 * page, count days and create the session store.
 */
package com.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.utils.LocalSessionStore;
import com.core.utils.SessionStore;

import shared.platform.PlatformServices;
import shared.platform.ResultCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class AndroidPlatform implements PlatformServices {

    AndroidLauncher launcher;
    Map<String, String> rewardItems;

    public AndroidPlatform(AndroidLauncher a) {
        launcher = a;
        rewardItems = new HashMap<>();
        // Keeps each launch extra whose key contains "reward_item", read as a string.
        if(a.getIntent().getExtras() != null) {
            for(String key : launcher.getIntent().getExtras().keySet()) {
                if(key.contains("reward_item")) {
                    rewardItems.put(key, launcher.getIntent().getExtras().getString(key));
                }
            }
        }
    }

    @Override
    public void setAdsMuted(boolean mute) {
        if(launcher.adManager != null) {
            launcher.adManager.setMuted(mute);
        }
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public void shareScreenshot() {
        Context context = launcher.getContext();
        try {
            // The screenshot goes under files/screenshots/screenshot.png. The content URI is built
            // before the image is written, and getUriForFile throws if the file provider does not
            // cover that path, which lands in the toast branch.
            File root = new File(context.getFilesDir(), "screenshots");
            File fileWithinMyDir = new File(root, "screenshot.png");
            Uri u = FileProvider.getUriForFile(context, "com.example.puzzlegame.fileprovider", fileWithinMyDir);
            ScreenshotUtil.saveScreenshot(Gdx.files.getFileHandle(fileWithinMyDir.getAbsolutePath(), Files.FileType.Absolute));
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help me pass this level!");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\nHelp me pass this level!\n\n" +
                    "https://play.google.com/store/apps/details?id=" + launcher.getPackageName() + " \n\n");
            emailIntent.setType("image/png");
            emailIntent.putExtra(Intent.EXTRA_STREAM, u);
            // Lets the app picked in the chooser read the content URI without wider file access.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(emailIntent, "Greedy Worm Puzzle - Share Via"));
            logFirebaseEvent("ShareScreenShot");
        }
        catch(Exception ex) {
            Toast.makeText(context, "Unable to take screenshot at this time.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public SessionStore createSessionStore() {
        return new LocalSessionStore("com.example.puzzlegame");
    }

    @Override
    public int daysBetween(long lastVisit, long curVisit) {
        // Counts calendar days in the default time zone, not 24-hour spans. Any change of year
        // gives 1, so Dec 31 to Jan 5 returns 1. Within one year it is the absolute day-of-year
        // gap, so day 10 to day 13, or 13 to 10, gives 3.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lastVisit);
        long lastDay = cal.get(Calendar.DAY_OF_YEAR);
        long lastYear = cal.get(Calendar.YEAR);

        cal.setTimeInMillis(curVisit);

        long currentDay = cal.get(Calendar.DAY_OF_YEAR);
        long currentYear = cal.get(Calendar.YEAR);

        return currentYear > lastYear ? 1 : (int)(Math.abs(currentDay - lastDay));
    }

    @Override
    public boolean isRewardReady() {
        if(launcher.adManager != null) {
            return launcher.adManager.isRewardReady();
        }
        return false;
    }

    @Override
    public void openStorePage() {
        try {
            launcher.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + launcher.getPackageName())));
        }
        catch(Exception e) {

        }
    }

    @Override
    public String getConfigString(String key, String v) {
        try {
            String response = launcher.remoteConfig.getString(key);
            // An empty remote value counts as unset, so v is returned; any exception also falls
            // back to v.
            return response.equals("") ? v : response;
        }
        catch(Exception ex) {
            return v;
        }
    }

    @Override
    public void showBanner(final boolean show) {
        if(launcher.adContainer != null) {
            // View visibility has to change on the UI thread, so the update is posted there
            // instead of run on the caller's thread.
            launcher.runOnUiThread(() -> launcher.adContainer.setVisibility(show ? android.view.View.VISIBLE : android.view.View.GONE));
        }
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
        try {
            // The default is passed down as text, so a missing key parses back to v. A non-numeric
            // value such as "abc" throws and also returns v.
            return Integer.parseInt(getConfigString(key, "" + v));
        } catch(Exception ex) {
            return v;
        }
    }

    @Override
    public boolean isInterstitialReady() {
        if(launcher.adManager == null) return false;
        return launcher.adManager.isInterstitialReady();
    }

    @Override
    public void log(String message) {
        Log.i("Game", message);
    }

    @Override
    public void showRewardedAd(ResultCallback cb) {
        if(launcher.adManager != null) {
            // With no ad manager, cb is never called.
            launcher.adManager.showRewarded(cb);
        }
    }

    @Override
    public void showInterstitial(ResultCallback onstartCallback, ResultCallback cb) {
        if(launcher.adManager != null) {
            launcher.adManager.showInterstitial(cb);
        }
    }

    public void logFirebaseEvent(String event_name) {
        try {
            // Logged with no parameters; any failure is ignored.
            Bundle params = new Bundle();
            launcher.analytics.logEvent(event_name, params);
        }
        catch(Exception ex) {

        }
    }

    @Override
    public void logEvent(String event_name, ObjectMap<String, Object> params) {
        try {
            Bundle b = new Bundle();
            Iterator<ObjectMap.Entry<String, Object>> ita = params.iterator();
            // Integers and Booleans keep their types and every other value is cast to String. A
            // Float value throws ClassCastException, the catch swallows it, and the whole event is
            // dropped.
            while(ita.hasNext()) {
                ObjectMap.Entry<String, Object> entry = ita.next();
                Object o = entry.value;
                if(o instanceof Integer) {
                    b.putInt(entry.key, (int) o);
                } else if(o instanceof Boolean) {
                    b.putBoolean(entry.key, (boolean) o);
                } else {
                    b.putString(entry.key, (String) o);
                }
            }
            launcher.analytics.logEvent(event_name, b);
        }
        catch(Exception e) {}
    }

    @Override
    public InputStream getConfigStream(String key, String v) {
        String json = getConfigString(key, "");
        // Missing or empty config gives null, not an empty stream, so callers must check for it.
        if(json.isEmpty()) {
            return null;
        }
        ByteBuffer bb = StandardCharsets.UTF_8.encode(json);
        // The encoder's backing array can be longer than the encoded text, so only bytes up to
        // limit are exposed.
        return new ByteArrayInputStream(bb.array(), 0, bb.limit());
    }

}
