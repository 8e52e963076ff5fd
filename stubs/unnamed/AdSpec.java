// Stand-in for the ad SDK's ad slot description (kept by the app in package unnamed; the SDK is not
// served).
package unnamed;

/**
 * Describes a banner or native ad slot.
 */
public class AdSpec {

    public enum Type {
        SMART_BANNER, NATIVE_SMALL, NATIVE_LARGE
    }

    public enum Size {
        BANNER_HEIGHT_50, NATIVE_SMALL, NATIVE_LARGE
    }

    public enum Layout {
        BANNER, NATIVE_LARGE
    }

    public static class Builder {
        Type type;
        Size size;
        Layout layout;

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public Builder size(Size size) {
            this.size = size;
            return this;
        }

        public Builder layout(Layout layout) {
            this.layout = layout;
            return this;
        }
    }
}
