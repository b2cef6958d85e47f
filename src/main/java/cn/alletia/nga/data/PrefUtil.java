/*
 * Writes one string into the shared-preferences file "nmall_share_data", opened in multi-process
 * mode, and saves it asynchronously.
 */
package cn.alletia.nga.data;

import android.content.Context;

public final class PrefUtil {

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences("nmall_share_data", Context.MODE_MULTI_PROCESS).edit().putString(key, value).apply();
    }
}
