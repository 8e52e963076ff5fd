// Stand-in for GPUImage's GPUImageView (jp.co.cyberagent.android.gpuimage; the served build lacks
// the members the code calls and needs EGL). The GL renderer is not rebuilt: this view shows the
// image it is given and keeps the filter it is given, and filters change no pixels.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.ShaderFilterBase;

/**
 * Extends ImageView, where the library's GPUImageView is a FrameLayout around a GL surface whose
 * requestRender redraws the GL scene.
 */
public class GPUImageView extends ImageView {

    private volatile Bitmap image;
    private volatile ShaderFilterBase filter;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        setImageBitmap(bitmap);
    }

    /**
     * May be called from any thread.
     */
    public void setFilter(ShaderFilterBase filter) {
        this.filter = filter;
        requestRender();
    }

    public ShaderFilterBase getFilter() {
        return filter;
    }

    /**
     * Redraws; may be called from any thread.
     */
    public void requestRender() {
        postInvalidate();
    }

    /**
     * The current image with the filter applied, or null; the image itself, as no renderer runs.
     */
    public Bitmap getBitmapForFilters() {
        return image;
    }

    /**
     * Makes the filtered image the new source image and returns it. With no renderer the filtered
     * image is the current one, which stays. May be called off the main thread.
     */
    public Bitmap resetImage() {
        return image;
    }

    /**
     * Releases the image and the filter.
     */
    public void release() {
        image = null;
        filter = null;
        setImageDrawable(null);
    }
}
