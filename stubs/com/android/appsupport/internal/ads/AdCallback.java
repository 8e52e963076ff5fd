// Stand-in for the ad SDK's AdCallback (com.android.appsupport.internal.ads, not served).
package com.android.appsupport.internal.ads;

/**
 * Told when the ad step before an action is over.
 */
public interface AdCallback {
    void onFinish();
}
