/*
 * Stores the whole Session as one JSON string under a single preferences key. load reads it, or
 * starts from a new Session when nothing is stored, fills and repairs the parts, then hands it to
 * the callback. save writes back the session that load produced, so load must run first.
 */
package com.core.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.core.model.Session;
import com.core.model.composite.DailyGift;
import com.core.model.composite.Inventory;
import com.core.model.composite.Level;
import com.core.model.composite.PlayData;
import com.core.model.composite.Profile;
import com.core.model.composite.Setting;

/**
 * Keeps the session as JSON in libGDX Preferences.
 */
public class LocalSessionStore implements SessionStore {

    /**
     * One key holds the whole session, so each save replaces all of it.
     */
    static final String KEY = "session";
    private final Preferences prefs;
    private final Json json = new Json();
    private Session session;

    public LocalSessionStore(String prefsName) {
        prefs = Gdx.app.getPreferences(prefsName);
        // Fields in the stored JSON that the model classes lack are skipped instead of making
        // fromJson throw.
        json.setIgnoreUnknownFields(true);
    }

    @Override
    public void load(Callback callback) {
        String text = prefs.getString(KEY, "");
        // With nothing stored, the default "" gives a new Session whose parts are all null until
        // fillAndRepair runs.
        session = text.isEmpty() ? new Session() : json.fromJson(Session.class, text);
        fillAndRepair(session);
        callback.onLoaded(session);
    }

    /**
     * Fills each missing part with its default, then repairs every part.
     */
    private static void fillAndRepair(Session s) {
        if (s.setting == null) s.setting = Setting.ofDefault();
        if (s.level == null) s.level = Level.ofDefault();
        if (s.profile == null) s.profile = Profile.ofDefault();
        // PlayData is built with its constructor and, unlike the other five parts, gets no
        // reBalance call.
        if (s.playData == null) s.playData = new PlayData();
        if (s.inventory == null) s.inventory = Inventory.ofDefault();
        if (s.dailyGift == null) s.dailyGift = DailyGift.ofDefault();
        s.setting.reBalance();
        s.level.reBalance();
        s.profile.reBalance();
        s.inventory.reBalance();
        s.dailyGift.reBalance();
        // Set on every load after the repairs, so the inventory points at the session just loaded.
        s.inventory.session = s;
    }

    @Override
    public void save() {
        // Before any load there is nothing to write, so save does nothing.
        if (session == null) {
            return;
        }
        prefs.putString(KEY, json.toJson(session));
        prefs.flush();
    }
}
