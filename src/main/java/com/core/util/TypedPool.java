package com.core.util;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

/**
 * One shared pool per class, created on first use.
 */
public class TypedPool {

    public static <T> Pool<T> forType(Class<T> type, int max) {
        return Pools.get(type, max);
    }
}
