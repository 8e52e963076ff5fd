/*
 * Converts density-independent sizes to pixels, either by multiplying by the display density or by
 * reading a dimension resource.
 */
package unnamed;

import android.content.Context;

public class DensityUtil {

    /** Rounds to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        // Example: 10 dp at density 2.625 is 26.25, which rounds to 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getDimension(Context context, int dimenResId) {
        return context.getResources().getDimensionPixelSize(dimenResId);
    }
}
