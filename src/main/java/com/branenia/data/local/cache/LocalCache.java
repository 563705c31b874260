/*
 * Wraps a preference store named "localCache" as a string key-value store behind a lazily created
 * shared instance.
 */
package com.branenia.data.local.cache;

import com.mivira.framework.utils.PrefsManager;

public class LocalCache {

    private static LocalCache instance;

    private PrefsManager cache;

    public LocalCache() {
        cache = new PrefsManager("localCache");
    }

    public static LocalCache getInstance() {
        if (instance == null) {
            instance = new LocalCache();
        }

        return instance;
    }

    public void put(String key, String value) {
        cache.putString(key, value);
    }

    public String get(String key) {
       // A missing key reads as an empty string.
       return cache.getString(key, "");
    }

    public void clear() {
        cache.clearAll();
    }
}
