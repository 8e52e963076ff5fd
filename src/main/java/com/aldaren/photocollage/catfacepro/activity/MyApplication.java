/*
 * Starts crash reporting through Fabric and Crashlytics, then native setup, after the ad
 * framework's own application startup has run.
 */
package com.aldaren.photocollage.catfacepro.activity;

import android.content.Context;
import android.os.Build;

import com.android.appsupport.internal.ads.AdApplication;
import com.aldaren.photocollage.catfacepro.NativeLoader;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import unnamed.DaemonFix;
import unnamed.Prefs;

public class MyApplication extends AdApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        NativeLoader.native_setup(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            boolean isFixDaemon = Prefs.getBoolean(base, "FIX_DAEMON", false);
            // Both calls run only on API 27 (O_MR1) or lower, and only when the FIX_DAEMON
            // preference is true.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 && isFixDaemon) {
                DaemonFix.stopWatchdog();
                DaemonFix.disableTimeout();
            }
        } catch (Throwable ignored) {
        }
    }
}
