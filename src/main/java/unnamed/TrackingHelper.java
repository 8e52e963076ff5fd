/*
 * Stores and reads the tracking id as a plain string preference through Prefs.
 */
package unnamed;

import android.content.Context;

/**
 * Keeps the tracking id from the home config in Prefs under "TRACKING_ID".
 */
public class TrackingHelper {

    public static void setId(Context context, String trackingId) {
        Prefs.putString(context, "TRACKING_ID", trackingId);
    }

    /** Returns the stored tracking id, or null when none was set. */
    public static String getId(Context context) {
        return Prefs.getString(context, "TRACKING_ID", null);
    }
}
