// Stand-in for the ad SDK's AdViewListener (com.android.appsupport.internal.ads, not served).
package com.android.appsupport.internal.ads;

import android.view.ViewGroup;

/**
 * Told whether an ad view for a container loaded.
 */
public interface AdViewListener {
    void onAdLoaded(ViewGroup parent, Object ad);

    void onAdFailed(ViewGroup parent, String errorMessage);
}
