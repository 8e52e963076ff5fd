// Stand-in for GPUImage's GPUImage class (jp.co.cyberagent.android.gpuimage), with its response
// listener. The GL renderer is not rebuilt, so filters change no pixels.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.util.List;

import unnamed.ShaderFilterBase;

public class GPUImage {

    /**
     * Receives one result per filter, with the filter's index in the list.
     */
    public interface ResponseListener<T> {
        /**
         * The library's listener takes only the result; the index exists only here.
         */
        void response(T result, int index);
    }

    /**
     * Hands the listener the bitmap as filtered by each filter in turn, with the filter's index.
     * With no renderer, each result is the bitmap itself.
     */
    public static void getBitmapForMultipleFilters(Bitmap bitmap, List<ShaderFilterBase> filters,
            ResponseListener<Bitmap> listener) {
        for (int i = 0; i < filters.size(); i++) {
            listener.response(bitmap, i);
        }
    }
}
