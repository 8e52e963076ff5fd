// Stand-in for the ad SDK's activity.SplashAdActivity (com.android.appsupport.internal.ads, not
// served). No ad network loads, so the splash ad flow ends at once.
package com.android.appsupport.internal.ads.activity;

import android.os.Handler;
import android.os.Looper;

import com.android.appsupport.internal.ads.AdActionCallback;
import com.android.appsupport.internal.ads.AdNetwork;

import java.util.Collections;
import java.util.List;

public class SplashAdActivity extends AdActivity {

    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Networks tried first. None by default.
     */
    protected List<AdNetwork> getPrimaryAdProviders() {
        return Collections.emptyList();
    }

    /**
     * Networks tried when the primary ones have no ad. None by default.
     */
    protected List<AdNetwork> getSecondaryAdProviders() {
        return Collections.emptyList();
    }

    /**
     * None of the networks has an ad, so the flow ends with onFinish and no onAdShown.
     */
    public void showAd(AdActionCallback callback, List<AdNetwork> networks) {
        callback.onComplete();
    }
}
