/*
 * Base activity for the app's screens. It enables analytics in onCreate and reports the concrete
 * class name as the screen on each resume, opens promoted apps by launching them or going to the
 * store or a link, shows an optional or forced rate dialog, and loads one of three ad formats into
 * R.id.parent_ad_view. The static sharedState is a single instance held for the class itself, so
 * every subclass and every instance in the process uses the same object.
 */
package com.aldaren.photocollage.catfacepro.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.appsupport.internal.ads.activity.CleverAdActivity;
import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.model.PromoAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.AdSpec;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.SharedState;
import unnamed.TextHelper;

public class SuperActivity extends CleverAdActivity {

    private FirebaseAnalytics analytics;
    protected static final SharedState sharedState = new SharedState();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned here and used in onResume. This works because onResume always follows onCreate
        // in the activity lifecycle.
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setAnalyticsCollectionEnabled(true);
    }

    @Override
    protected void onResume() {
        // The screen name is the fully qualified subclass name, for example
        // com.aldaren.photocollage.catfacepro.activity.ActivityShare.
        analytics.setCurrentScreen(this, this.getClass().getName(), null);
        super.onResume();
    }

    /**
     * Screen width in pixels divided by divisor, using integer division. For example, 1080 / 3 =
     * 360. A divisor of 0 throws ArithmeticException.
     */
    public int getWidthDivided(int divisor) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels / divisor;
    }

    public void openApp(PromoAd promoAd) {
        openAppOrStore(promoAd, true);
    }

    public void openAppOrStore(PromoAd promoAd, boolean openInstalledApp) {
        if (promoAd != null
                && !TextUtils.isEmpty(promoAd.getPackageName())) {
            if (openInstalledApp && AppUtils.isAppInstalled(this, promoAd.getPackageName()))
                AppUtils.launchApp(this, promoAd.getPackageName());
            else if (!TextUtils.isEmpty(promoAd.getLink())
                    && promoAd.getLink().startsWith("market://")) {
                AppUtils.openStore(this, promoAd.getPackageName());
            } else AppUtils.openUrl(this, promoAd.getLink());
        }
    }

    protected Spanned fromHtml(String html) {
        return TextHelper.fromHtml(html);
    }

    public void showRateDialogIfNeeded() {
        // An exit ad that is ready takes precedence over the rate dialog.
        if (isExitAdReady()) showExitAd();
        else showRateDialog(true);
    }

    public void showForcedRateDialog() {
        showRateDialog(false);
    }

    /**
     * isOptional controls two things: whether the dialog can be cancelled, and whether "later"
     * also finishes the activity. In forced mode "later" only closes the dialog.
     */
    public void showRateDialog(final boolean isOptional) {
        View title = getLayoutInflater().inflate(R.layout.layout_share_title, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setCustomTitle(title)
                .setCancelable(isOptional)
                .setMessage(R.string.dialog_message_rate).setNegativeButton(R.string.dialog_button_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isOptional)
                            finish();
                    }
                }).setPositiveButton(R.string.label_rate_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openStore(SuperActivity.this, getPackageName());
                    }
                }).create();
        // The dialog is passed to the inherited prepareDialog before it is shown.
        prepareDialog(dialog, 0x44000000);
        dialog.show();
    }

    @Override
    protected void initAds() {
        super.initAds();
        // The base URL is loaded again each time ads are initialised, after the base class has
        // done its own setup.
        ApiUrls.loadBaseUrl(this);
    }

    /**
     * The three loaders differ only in ad space name, type, size and layout, and all of them
     * target the same container id.
     */
    protected void loadBannerAd() {
        loadAd(R.id.parent_ad_view, "AD_SPACE_BANNER",
                new AdSpec.Builder().type(AdSpec.Type.SMART_BANNER)
                        .size(AdSpec.Size.BANNER_HEIGHT_50)
                        .layout(AdSpec.Layout.BANNER));
    }

    protected void loadNativeBannerAd() {
        loadAd(R.id.parent_ad_view, "AD_SPACE_NATIVE_BANNER",
                new AdSpec.Builder().type(AdSpec.Type.NATIVE_SMALL)
                        .size(AdSpec.Size.NATIVE_SMALL)
                        .layout(AdSpec.Layout.BANNER));
    }

    protected void loadNativeAd() {
        loadAd(R.id.parent_ad_view, "AD_SPACE_SCREEN",
                new AdSpec.Builder().type(AdSpec.Type.NATIVE_LARGE)
                        .size(AdSpec.Size.NATIVE_LARGE)
                        .layout(AdSpec.Layout.NATIVE_LARGE));
    }
}
