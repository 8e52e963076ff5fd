/*
 * Guards asynchronous callbacks: isDestroyed is true for a null, finishing or destroyed activity.
 * The SDK check skips Activity.isDestroyed, added in API 17, on older systems.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

/**
 * Activity state check for callbacks that may arrive after their screen has gone: isDestroyed
 * reports true when the activity is null, finishing or destroyed. Network checks are in
 * NetworkUtils.
 */
public class ConnectivityUtils {

    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }
}
