/*
 * Builds request URLs for a remote API from static, process-wide state: a base URL that may be
 * overridden by a stored preference, a tracking id, and cached package details. Action URLs carry
 * language, version, OS level, package and install times. Page URLs carry page number, language, a
 * fixed limit, package, version name and, when known, the tracking id. refresh (or loadBaseUrl)
 * has to run first, otherwise the default base URL is used and no tracking id is added.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class ApiUrls {

    /**
     * Filled lazily by buildActionUrl and reused on later calls.
     */
    private static int versionCode;
    private static String packageName;

    public static String getActionUrl1003(Context context) {
        return buildActionUrl(context, 1003);
    }

    public static String getActionUrl1002(Context context) {
        return buildActionUrl(context, 1002);
    }

    private static String buildActionUrl(Context context, int action) {
        // Package name and version code are read once and then reused. A version code of 0 or
        // less, such as the fallback 0 passed below, makes the next call read both again.
        if (versionCode <= 0 || packageName == null) {
            packageName = context.getPackageName();
            versionCode = AppUtils.getVersionCode(context, packageName, 0);
        }
        // Element 0 is sent as the first install time and element 1 as the last update time.
        long[] installTimes = AppUtils.getInstallTimes(context, packageName);
        return baseUrl
                + "/api/action/?"
                + "action_id=" + action
                + "&hl=" + Locale.getDefault().getLanguage()
                + "&app_code=" + versionCode
                + "&sdk_code=1"
                + "&os_code=" + Build.VERSION.SDK_INT
                + "&pkg=" + packageName
                + "&first_install_time=" + installTimes[0]
                + "&last_update_time=" + installTimes[1];
    }

    /**
     * Holds ApiConstants.DEFAULT_BASE_URL until loadBaseUrl finds a stored value.
     */
    public static String baseUrl = ApiConstants.DEFAULT_BASE_URL;

    private static String trackingId;

    /**
     * Shared by loadBaseUrl, refresh and buildUrl so that baseUrl and trackingId are updated and
     * read under one monitor.
     */
    private static final Object lock = new Object();

    public static void loadBaseUrl(Context context) {
        synchronized (lock) {
            // Passing the current value as the default keeps it when nothing is stored under
            // "BASE_URL".
            baseUrl = Prefs.getString(context, "BASE_URL", baseUrl);
        }
    }

    /**
     * Re-reads the base URL and the tracking id stored by TrackingHelper, which every content
     * request then carries.
     */
    public static void refresh(Context context) {
        loadBaseUrl(context);
        synchronized (lock) {
            trackingId = TrackingHelper.getId(context);
        }
    }

    public static String buildUrl(Context context, int page) {
        // Reads baseUrl under the same lock as loadBaseUrl. Each page is requested with a fixed
        // limit of 20. The tracking id is added once refresh has read one.
        synchronized (lock) {
            return baseUrl
                    + ApiConstants.PAGE_PARAM
                    + page
                    + ApiConstants.LANGUAGE_PARAM
                    + Locale.getDefault().getLanguage()
                    + ApiConstants.LIMIT_PARAM
                    + "20"
                    + ApiConstants.PACKAGE_PARAM
                    + "com.aldaren.photocollage.catfacepro"
                    + ApiConstants.VERSION_PARAM
                    + AppUtils.getVersionName(context, "com.aldaren.photocollage.catfacepro")
                    + (trackingId != null ? ApiConstants.TRACKING_PARAM + trackingId : "");
        }
    }
}
