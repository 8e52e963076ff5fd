package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class ApiUrls {

    private static int versionCode;
    private static String packageName;

    public static String getActionUrl1003(Context context) {
        return buildActionUrl(context, 1003);
    }

    public static String getActionUrl1002(Context context) {
        return buildActionUrl(context, 1002);
    }

    /**
     * Package name and version code are kept in statics after the first call. A version code of 0
     * or less makes the lookup repeat on every call.
     */
    private static String buildActionUrl(Context context, int action) {
        if (versionCode <= 0 || packageName == null) {
            packageName = context.getPackageName();
            versionCode = AppUtils.getVersionCode(context, packageName, 0);
        }
        // Element 0 is sent as first_install_time and element 1 as last_update_time.
        long[] installTimes = AppUtils.getInstallTimes(context, packageName);
        // Values are concatenated as they are, with no URL encoding.
        // The server address is the same setting as ApiUrls2's.
        return ApiUrls2.baseUrl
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
}
