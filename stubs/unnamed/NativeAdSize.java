// Stand-in for the ad SDK's native ad sizes (kept by the app in package unnamed; the SDK is not
// served).
package unnamed;

public enum NativeAdSize {
    NATIVE_MEDIUM, NATIVE_LARGE
}
