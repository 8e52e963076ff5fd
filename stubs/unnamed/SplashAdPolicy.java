// Stand-in for the ad SDK's splash ad policy (kept by the app in package unnamed; the SDK is not
// served).
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public final class SplashAdPolicy {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private SplashAdPolicy() {
    }

    /**
     * Splash ads are limited during the first day after the app was installed.
     */
    public static boolean shouldLimit(Context context) {
        try {
            long installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - installed < DAY;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
