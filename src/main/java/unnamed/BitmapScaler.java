/*
 * Two stateless bitmap helpers. One unwraps a Drawable's bitmap when it is a BitmapDrawable, and
 * the other resizes a bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for the collage background.
 */
public class BitmapScaler {

    /** The drawable's bitmap, or null when it holds none (no drawable, or a plain colour). */
    public static Bitmap toBitmap(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** The bitmap stretched to width x height. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // The aspect ratio is not kept; filter true smooths the result with bilinear filtering.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
