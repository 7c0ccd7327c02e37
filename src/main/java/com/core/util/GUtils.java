package com.core.util;

public class GUtils {

    /**
     * Thousands separated by commas: 1234567 gives "1,234,567".
     */
    public static String numToStr(int value) {
        return String.format("%,d", value);
    }

    /**
     * Hours, minutes and seconds: 32400000 gives "09:00:00".
     */
    public static String msToTime(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
