/*
 * Thin typed accessors over the shared preference store; the store itself comes from
 * RequestTtlStore, so both classes read and write the same keys.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings in the "mad-support__preferences" store, which RequestTtlStore also uses.
 * Works with any Context, so the base context of attachBaseContext will do.
 */
public class Prefs {

    /**
     * Package-private so SyncTimePrefs and other classes in this package can write typed values
     * straight into the same store.
     */
    static SharedPreferences prefs(Context context) {
        return RequestTtlStore.prefs(context);
    }

    /**
     * Accepts a boolean or a string value ("true" in any case is true), so a flag written with
     * putString reads back here.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // getAll is used because SharedPreferences.getBoolean throws ClassCastException on a
        // string value; any other stored type reads as false unless its text is "true".
        Object value = prefs(context).getAll().get(key);
        return value == null ? defValue : Boolean.parseBoolean(value.toString());
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
