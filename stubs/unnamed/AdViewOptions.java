// Stand-in for the ad SDK's native ad view options (kept by the app in package unnamed; the SDK is
// not served).
package unnamed;

/**
 * Sizes used when a native ad view is rendered, in pixels.
 */
public class AdViewOptions {
    int iconSize;
    boolean iconVisible;
    int mediaHeight;

    public AdViewOptions setIconSize(int iconSize) {
        this.iconSize = iconSize;
        return this;
    }

    public AdViewOptions setIconVisible(boolean iconVisible) {
        this.iconVisible = iconVisible;
        return this;
    }

    public AdViewOptions setMediaHeight(int mediaHeight) {
        this.mediaHeight = mediaHeight;
        return this;
    }
}
