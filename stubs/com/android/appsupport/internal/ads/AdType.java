// Stand-in for the ad SDK's AdType (com.android.appsupport.internal.ads, not served).
package com.android.appsupport.internal.ads;

public enum AdType {
    REWARDED
}
