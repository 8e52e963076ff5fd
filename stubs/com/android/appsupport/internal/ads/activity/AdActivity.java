// Stand-in for the ad SDK's activity.AdActivity (com.android.appsupport.internal.ads, not served).
// No ad service exists: no ad loads or shows, and every ad step goes straight on to its callback.
package com.android.appsupport.internal.ads.activity;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.appsupport.internal.ads.AdActionCallback;
import com.android.appsupport.internal.ads.AdCallback;

import java.util.HashMap;
import java.util.Map;

public class AdActivity extends AppCompatActivity {

    /**
     * Calls counted per (max, hits) pair, for the whole process.
     */
    private static final Map<String, Integer> triggerCounts = new HashMap<>();

    /**
     * A frequency rule: true on one call in every max / hits calls with the same arguments. For
     * example (50, 4) is true on the 12th, 24th, ... call. Never true when either is not positive.
     */
    public boolean shouldTrigger(int max, int hits) {
        if (max <= 0 || hits <= 0) {
            return false;
        }
        String key = max + "/" + hits;
        synchronized (triggerCounts) {
            Integer old = triggerCounts.get(key);
            int count = old == null ? 1 : old + 1;
            triggerCounts.put(key, count);
            return count % Math.max(1, max / hits) == 0;
        }
    }

    /**
     * Whether the ad before an action is due, by the shouldTrigger rule.
     */
    public boolean shouldShowAd(int max, int hits) {
        return shouldTrigger(max, hits);
    }

    /**
     * With no ad to show, the action runs at once.
     */
    public void runAfterAd(AdCallback callback, boolean showAd) {
        callback.onFinish();
    }

    public void showAd(AdActionCallback callback) {
        callback.onComplete();
    }

    /**
     * Tells the user there is nothing to show, for a Toast duration.
     */
    public void showEmptyNotice(int duration) {
        Toast.makeText(this, "Nothing to show yet", duration).show();
    }
}
