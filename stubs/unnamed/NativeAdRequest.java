// Stand-in for the ad SDK's native ad request (kept by the app in package unnamed; the SDK is not
// served).
package unnamed;

/**
 * A request for one native ad with the SDK's default settings.
 */
public class NativeAdRequest {
}
