/*
 * Wraps PackageManager lookups and activity launches. Every query goes through getPackageInfo,
 * which turns any failure into null, so callers get a default instead of an exception. Every
 * launch goes through start, which reports whether an activity took the intent. The store and
 * developer-page openers use that result to fall back from the market: scheme to an https page.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

/**
 * Package queries and the intents that open an app, its store page or a web page.
 */
public class AppUtils {

    /** Returns null when the package is not installed. */
    private static PackageInfo getPackageInfo(Context context, String pkg) {
        try {
            // Flags 0 asks for the basic package record only.
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        return getPackageInfo(context, pkg) != null;
    }

    public static int getVersionCode(Context context, String pkg, int defValue) {
        PackageInfo info = getPackageInfo(context, pkg);
        // defValue covers a package that is not installed.
        return info != null ? info.versionCode : defValue;
    }

    public static String getVersionName(Context context, String pkg) {
        PackageInfo info = getPackageInfo(context, pkg);
        // A package that is not installed gives an empty name, not null.
        return info != null ? info.versionName : "";
    }

    /** Element 0 is the first install time and element 1 the last update time; 0 if unknown. */
    public static long[] getInstallTimes(Context context, String pkg) {
        PackageInfo info = getPackageInfo(context, pkg);
        // new long[2] is zero-filled, so both times read 0 when the package is missing.
        return info != null ? new long[]{info.firstInstallTime, info.lastUpdateTime} : new long[2];
    }

    public static String getStoreLink(String pkg) {
        return "https://play.google.com/store/apps/details?id=" + pkg;
    }

    public static void launchApp(Context context, String pkg) {
        // The intent is null when the package is missing or has no launcher activity, and then
        // nothing happens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            start(context, intent);
        }
    }

    /** Opens the store app, or the store web page when no store app is there. */
    public static void openStore(Context context, String pkg) {
        // A false result means no activity took the market: URI, so the same page is opened on the
        // web instead.
        if (!start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)))) {
            openUrl(context, getStoreLink(pkg));
        }
    }

    public static void openDeveloperPage(Context context, String developerName) {
        if (!start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + developerName)))) {
            openUrl(context, "https://play.google.com/store/apps/developer?id=" + developerName);
        }
    }

    public static void openUrl(Context context, String url) {
        // The result of start is dropped, so a URL nothing can open fails silently.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Starts in a new task, so an Application context works too. Returns false when no activity
     * handles the intent.
     */
    private static boolean start(Context context, Intent intent) {
        try {
            // addFlags changes and returns the same intent.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
