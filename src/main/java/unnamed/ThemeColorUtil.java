/*
 * Reads the primary colour from the context's current theme for tinting at runtime.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;

import com.aldaren.photocollage.catfacepro.R;

public class ThemeColorUtil {

    /** The colorPrimary of the context's theme. */
    public static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so an attribute that points at a colour resource
        // yields the colour itself in data.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
