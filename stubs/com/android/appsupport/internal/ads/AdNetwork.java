// Stand-in for the ad SDK's AdNetwork (com.android.appsupport.internal.ads, not served).
package com.android.appsupport.internal.ads;

/**
 * Ad networks a screen can ask for.
 */
public enum AdNetwork {
    ADM, FAN, MAD
}
