package com.core.util;

/**
 * Sets up the shared pool of each pooled class with its capacity; no instance is created here.
 */
public class ClassRegistry {

    public static void register(Class<?> type, int capacity) {
        TypedPool.forType(type, capacity);
    }
}
