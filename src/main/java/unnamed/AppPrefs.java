/*
 * Stores two server-supplied flags under fixed keys through Prefs. The two save overloads tell the
 * ads int from the GDPR boolean only by argument type, and isGdprEnabled reads the boolean back.
 */
package unnamed;

import android.content.Context;

/**
 * The ads and GDPR options of the home config, kept in Prefs.
 */
public class AppPrefs {

    /** The ads option: whether ads may be personalised, -1 when the server does not say. */
    public static void save(Context context, int adsOption) {
        Prefs.prefs(context).edit().putInt("ADS_OPTION", adsOption).apply();
    }

    /** The GDPR option: whether the consent row may be offered. */
    public static void save(Context context, boolean gdprOption) {
        Prefs.prefs(context).edit().putBoolean("GDPR_OPTION", gdprOption).apply();
    }

    /**
     * defValue is returned until save(context, boolean) has stored a value.
     */
    public static boolean isGdprEnabled(Context context, boolean defValue) {
        return Prefs.prefs(context).getBoolean("GDPR_OPTION", defValue);
    }
}
