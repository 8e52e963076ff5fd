// Stand-in for the ad SDK's native ad renderer (kept by the app in package unnamed; the SDK is not
// served).
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

public final class NativeAdRenderer {

    private NativeAdRenderer() {
    }

    /**
     * Renders a loaded native ad into container. No ad service exists, so no ad is ever loaded
     * and there is nothing to render: the container is left as it is.
     */
    public static void render(Activity activity, ViewGroup container, NativeAdSize size,
                              AdViewOptions options, Object nativeAd) {
    }
}
