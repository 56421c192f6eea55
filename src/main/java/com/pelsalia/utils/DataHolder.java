/*
 * Keeps one map for the whole process, so a screen can store a large object under one of the key
 * constants and the next screen can read it back from the same singleton.
 */
package com.pelsalia.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects too large for an intent from one screen to the next.
 */
public class DataHolder {
    public static final String SETTINGS = "SETTINGS";
    public static final String URL = "URL";
    public static final String ARTICLE_DISPLAY_PAGES = "ARTICLE_DISPLAY_PAGES";

    private static final DataHolder holder = new DataHolder();
    private final Map<String, Object> data = new HashMap<>();

    public static DataHolder get() {
        return holder;
    }

    public Object getLargeData(String key) {
        // Gives null for a key that was never set.
        return data.get(key);
    }

    /**
     * A second call with the same key replaces the earlier value.
     */
    public void setLargeData(String key, Object value) {
        data.put(key, value);
    }
}
