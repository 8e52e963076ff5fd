/*
 * Typed getters and setters for the timing values. Each value is a long kept under a fixed key in
 * the shared preference store. The sync interval is the exception: it is kept by RequestTtlStore
 * so both classes agree on it. The ad-shown flag is a boolean in the same store.
 */
package unnamed;

import android.content.Context;

/**
 * Intervals and times from the home config and the promo, in milliseconds. The sync interval is
 * the JSON cache time-to-live that RequestTtlStore keeps.
 */
public class SyncTimePrefs {

    public static void setAdShown(Context context, boolean shown) {
        // Stored as a real boolean, which Prefs.getBoolean can also read back.
        Prefs.prefs(context).edit().putBoolean("AD_SHOWN", shown).apply();
    }

    public static long getSyncInterval(Context context, long defValue) {
        return RequestTtlStore.getRequestTtl(context, defValue);
    }

    public static void saveSyncInterval(Context context, long interval) {
        RequestTtlStore.setRequestTtl(context, interval);
    }

    public static void saveUpdateInterval(Context context, long interval) {
        Prefs.prefs(context).edit().putLong("UPDATE_INTERVAL", interval).apply();
    }

    public static void saveAdInterval(Context context, long interval) {
        Prefs.prefs(context).edit().putLong("AD_INTERVAL", interval).apply();
    }

    public static long getLastPromoTime(Context context, long defValue) {
        // Returns defValue until saveLastPromoTime has run at least once.
        return Prefs.prefs(context).getLong("LAST_PROMO_TIME", defValue);
    }

    public static void saveLastPromoTime(Context context, long time) {
        Prefs.prefs(context).edit().putLong("LAST_PROMO_TIME", time).apply();
    }
}
