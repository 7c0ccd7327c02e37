package com.core.utils;

import com.core.model.Session;

/**
 * Loads and saves the player's session.
 */
public interface SessionStore {

    interface Callback {
        void onLoaded(Session session);
    }

    /**
     * Loads the session, with defaults for what is missing, and hands it to the callback.
     */
    void load(Callback callback);

    /**
     * Saves the session that was loaded.
     */
    void save();
}
