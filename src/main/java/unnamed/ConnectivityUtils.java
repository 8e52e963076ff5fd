package unnamed;

import android.app.Activity;
import android.os.Build;

/**
 * Activity state checks for callbacks that may arrive after their screen has gone. Every method
 * reports true when the activity is null, finishing or destroyed. Network checks are in
 * NetworkUtils.
 */
public class ConnectivityUtils {

    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

    public static boolean isUnavailable(Activity activity) {
        return isDestroyed(activity);
    }

    public static boolean isInvalid(Activity activity) {
        return isDestroyed(activity);
    }

    public static boolean isOffline(Activity activity) {
        return isDestroyed(activity);
    }

    public static boolean isConnected(Activity activity) {
        return isDestroyed(activity);
    }
}
