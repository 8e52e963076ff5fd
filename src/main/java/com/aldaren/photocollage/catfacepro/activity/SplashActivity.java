package com.aldaren.photocollage.catfacepro.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdActionCallback;
import com.android.appsupport.internal.ads.AdNetwork;
import com.android.appsupport.internal.ads.activity.SplashAdActivity;
import com.aldaren.photocollage.catfacepro.R;

import java.util.Arrays;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.ConnectivityUtils;
import unnamed.Prefs;
import unnamed.SplashAdPolicy;
import unnamed.SyncTimePrefs;

public class SplashActivity extends SplashAdActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiUrls.loadBaseUrl(this);
        setContentView(R.layout.activity_splash);
        // If a font asset fails to load, the catch skips the rest of this block and the labels
        // keep their layout typeface.
        try {
            Typeface titleTypeface = Typeface.createFromAsset(getResources()
                    .getAssets(), "fonts/LCALLIG.TTF");
            Typeface copyrightTypeface = Typeface.createFromAsset(getResources()
                    .getAssets(), "fonts/LSANSI.TTF");
            ((TextView) findViewById(R.id.app_title)).setTypeface(titleTypeface);
            ((TextView) findViewById(R.id.app_copyright)).setTypeface(copyrightTypeface);
            TextView version = findViewById(R.id.app_version);
            version.setText("v1.4.1");
            version.setTypeface(titleTypeface);
        } catch (Exception ignored) {
        }
        // By operator precedence this reads (flag || limit) ? shouldTrigger(50, 4) : true, so the
        // ad path is always taken unless one of those two conditions holds.
        if (Prefs.getBoolean(this, "SPLASH_AD", false) || SplashAdPolicy.shouldLimit(this)
                ? shouldTrigger(50, 4) : true)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the ad when the activity has been destroyed during the delay.
                    if (!ConnectivityUtils.isDestroyed(SplashActivity.this)) {
                        try {
                            showSplashAd();
                        } catch (Throwable ignored) {
                            // Without the ad flow, nothing else would open the main menu.
                            startMain();
                        }
                    }
                }
            }, 6000L);
        else startMain();
    }

    @Override
    protected List<AdNetwork> getPrimaryAdProviders() {
        // The primary and secondary lists are identical, and Arrays.asList returns a fixed-size
        // list on each call.
        return Arrays.asList(AdNetwork.ADM, AdNetwork.FAN, AdNetwork.MAD);
    }

    @Override
    protected List<AdNetwork> getSecondaryAdProviders() {
        return Arrays.asList(AdNetwork.ADM, AdNetwork.FAN, AdNetwork.MAD);
    }

    private void startMain() {
        try {
            // finish only schedules this screen's closing, so startActivity still runs from it.
            finish();
            startActivity(new Intent(this, ActivityMainMenu.class));
        } catch (Throwable ignored) {
        }
    }

    private void showSplashAd() {
        showAd(new AdActionCallback() {
            @Override
            public void onFinish() {
                startMain();
            }

            @Override
            public void onAdShown() {
                // Records in two preference stores that a splash ad was shown.
                SyncTimePrefs.setAdShown(SplashActivity.this, true);
                Prefs.putString(SplashActivity.this, "SPLASH_AD", "true");
            }
        }, Arrays.asList(AdNetwork.FAN, AdNetwork.MAD));
    }
}
