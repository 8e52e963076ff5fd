// Stand-in for the ad SDK's AdListener (com.android.appsupport.internal.ads, not served).
package com.android.appsupport.internal.ads;

public interface AdListener {
    /**
     * The ad of the given type could not be shown.
     */
    void onFailed(AdType type, String errorMessage);
}
