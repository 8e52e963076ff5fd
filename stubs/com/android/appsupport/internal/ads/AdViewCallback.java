// Stand-in for the ad SDK's AdViewCallback (com.android.appsupport.internal.ads, not served).
package com.android.appsupport.internal.ads;

/**
 * The same two callbacks as AdViewListener, under the name requestNativeAd takes.
 */
public interface AdViewCallback extends AdViewListener {
}
