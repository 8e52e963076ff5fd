// Stand-in for GPUImage's lookup filter (kept by the app in package unnamed; GPUImage cannot render
// here). It holds the lookup table image set on it.
package unnamed;

import android.graphics.Bitmap;

public class LookupFilter extends ShaderFilterBase {
    /**
     * The colour lookup table image; may be null.
     */
    Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        // Keeps even a recycled bitmap; GPUImage's two-input filter ignores one.
        this.bitmap = bitmap;
    }

    /**
     * Recycles the table image and forgets it.
     */
    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
