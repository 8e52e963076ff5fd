// Stand-in for the ad SDK's RewardAdCallback (com.android.appsupport.internal.ads, not served).
package com.android.appsupport.internal.ads;

/**
 * A rewarded ad request that is told what happens to its ad.
 */
public abstract class RewardAdCallback extends RewardedAd {
    public abstract void onRewarded(String type, String amount);

    public abstract void onClosed();

    public abstract void onDisplayed();
}
