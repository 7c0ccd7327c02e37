/*
 * Holds the player's six saved parts as public fields, which LocalSessionStore serializes to JSON,
 * fills with defaults and repairs; the three getters read flags from setting.
 */
package com.core.model;

import com.core.model.composite.DailyGift;
import com.core.model.composite.Inventory;
import com.core.model.composite.Level;
import com.core.model.composite.PlayData;
import com.core.model.composite.Profile;
import com.core.model.composite.Setting;

/**
 * The player's saved state, in six parts.
 */
public class Session {

    public Setting setting;
    public Level level;
    public Profile profile;
    public PlayData playData;
    public Inventory inventory;
    public DailyGift dailyGift;

    /**
     * Throws while setting is null, as on a new Session before the store has filled it.
     */
    public boolean musicOn() {
        return setting.musicOn;
    }

    public boolean soundOn() {
        return setting.soundOn;
    }

    public boolean vibrateOn() {
        return setting.vibrateOn;
    }
}
