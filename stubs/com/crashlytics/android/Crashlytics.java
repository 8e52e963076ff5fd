// Stand-in for Crashlytics (com.crashlytics.android, not served). Reports are written to the
// device log instead of being sent to a server.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    @Override
    protected void onStart(Context context) {
        Log.i(TAG, "Crash reporting to the device log");
    }

    /**
     * Records a caught, non-fatal exception.
     */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception", throwable);
    }
}
