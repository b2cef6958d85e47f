/*
 * Reads string settings from the private SharedPreferences file "nga_config", which a caller has
 * written before.
 */
package cn.alletia.nga.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings a caller writes into SharedPreferences "nga_config": "rk" and "stat_url".
 */
public class ConfigStore {

    private final SharedPreferences prefs;

    public ConfigStore(Context context) {
        prefs = context.getSharedPreferences("nga_config", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        // Gives null when the key has never been written.
        return prefs.getString(key, null);
    }
}
