package com.dalsafen.usage.util;

/**
 * Settings of the usage list. No screen of the app stores one, so every key reads its default, 0
 * ("sort_list" 0: by usage time).
 */
public class PreferenceManager {

    private static PreferenceManager ref;

    public static PreferenceManager getInstance() {
        if (ref == null)
            ref = new PreferenceManager();
        return ref;
    }

    public int getInt(String key) {
        return 0;
    }
}
