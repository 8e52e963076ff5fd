// Stand-in for the ad SDK's RewardedAd (com.android.appsupport.internal.ads, not served).
package com.android.appsupport.internal.ads;

/**
 * A rewarded ad request. None ever loads here, so nothing is pending when it is cancelled.
 */
public abstract class RewardedAd {
    public void cancel() {
    }
}
