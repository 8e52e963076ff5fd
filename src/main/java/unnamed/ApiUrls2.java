package unnamed;

import android.content.Context;

import java.util.Locale;

public class ApiUrls2 {

    public static String baseUrl = ApiConstants.DEFAULT_BASE_URL;

    private static String trackingId;

    private static final Object lock = new Object();

    public static void loadBaseUrl(Context context) {
        synchronized (lock) {
            // A stored preference replaces the current value. Without one, the current value is
            // kept.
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
