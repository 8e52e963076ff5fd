/*
 * Keeps the request TTL in a private SharedPreferences file, which CachedJsonLoader reads to
 * decide when its cache is stale.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class RequestTtlStore {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mad-support__preferences",
                Context.MODE_PRIVATE);
    }

    static long getRequestTtl(Context context, long defValue) {
        if (context != null) {
            // A null context returns the caller's default without touching preferences.
            return prefs(context).getLong("key_request_ttl", defValue);
        }
        return defValue;
    }

    public static boolean setRequestTtl(Context context, long requestTtl) {
        if (context != null) {
            // commit writes synchronously and reports whether the value was saved; a null context
            // returns false with nothing stored.
            return prefs(context).edit().putLong("key_request_ttl", requestTtl).commit();
        }
        return false;
    }
}
