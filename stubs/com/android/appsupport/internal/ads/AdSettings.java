// Stand-in for the ad SDK's AdSettings (com.android.appsupport.internal.ads, not served).
package com.android.appsupport.internal.ads;

public final class AdSettings {
    /**
     * Default ad frequency: one ad in this many chances.
     */
    public static final int FREQUENCY = 6;

    private AdSettings() {
    }
}
