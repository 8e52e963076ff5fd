// Stand-in for GPUImage's GPUImage class under the name its callers use
// (jp.co.cyberagent.android.gpuimage.a, with its response listener a.d). The GL renderer is not
// rebuilt, so filters change no pixels.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.util.List;

import unnamed.ShaderFilterBase;

public class a {

    /**
     * Receives one result per filter, with the filter's index in the list.
     */
    public interface d<T> {
        void a(T result, int index);
    }

    /**
     * Hands the listener the bitmap as filtered by each filter in turn, with the filter's index.
     * With no renderer, each result is the bitmap itself.
     */
    public static void a(Bitmap bitmap, List<ShaderFilterBase> filters, d<Bitmap> listener) {
        for (int i = 0; i < filters.size(); i++) {
            listener.a(bitmap, i);
        }
    }
}
