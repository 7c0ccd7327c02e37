package com.core.model.prefs;

/**
 * A stored part of the session.
 */
public interface Model<T> {

    /**
     * Repairs or clamps the values after loading.
     */
    void reBalance();
}
