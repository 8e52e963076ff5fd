// Stand-in for the ad SDK's AdActionCallback (com.android.appsupport.internal.ads, not served).
package com.android.appsupport.internal.ads;

/**
 * Told when an ad step is over. The SDK calls onComplete; onComplete, onFinish, onDone and
 * onContinue are one event under four names, each falling through to the next, so whichever one
 * a caller overrides is the one that runs.
 */
public abstract class AdActionCallback {

    public void onComplete() {
        onFinish();
    }

    public void onFinish() {
        onDone();
    }

    public void onDone() {
        onContinue();
    }

    public void onContinue() {
    }

    /**
     * Called only when an ad was really displayed, which never happens here.
     */
    public void onAdShown() {
    }
}
