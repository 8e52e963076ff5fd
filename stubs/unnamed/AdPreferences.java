// Stand-in for the ad SDK's ad preferences (kept by the app in package unnamed; the SDK is not
// served). No purchase or remote switch exists here, so ads count as not removed.
package unnamed;

import android.content.Context;

public final class AdPreferences {

    private static volatile boolean adRemoved;

    private AdPreferences() {
    }

    /**
     * False (ads not removed) unless a test has set it. Safe off the main thread.
     */
    public static boolean isAdRemoved(Context context) {
        return adRemoved;
    }

    /**
     * For tests only.
     */
    public static void setAdRemovedForTest(boolean removed) {
        adRemoved = removed;
    }
}
