/*
 * Text helpers: an emptiness check, and HTML parsing into Spanned text that works on both old and
 * new API levels.
 */
package unnamed;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

public class TextHelper {

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // The flags overload exists from API 24; legacy mode matches what the one-argument form
        // did before.
        return Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }
}
