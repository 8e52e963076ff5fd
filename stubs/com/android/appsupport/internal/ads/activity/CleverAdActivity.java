// Stand-in for the ad SDK's activity.CleverAdActivity (com.android.appsupport.internal.ads, not
// served). It keeps the plain screen plumbing the app's activities call on it; no ad loads or
// shows, so each ad step goes straight on to its callback.
package com.android.appsupport.internal.ads.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.view.ViewGroup;
import android.view.Window;

import com.android.appsupport.internal.ads.AdActionCallback;
import com.android.appsupport.internal.ads.AdListener;
import com.android.appsupport.internal.ads.AdType;
import com.android.appsupport.internal.ads.AdViewCallback;
import com.android.appsupport.internal.ads.RewardedAd;

import unnamed.AdSpec;
import unnamed.NativeAdRequest;

public class CleverAdActivity extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAds();
    }

    /**
     * Each time the screen starts, loadHomeOnStart runs on a background thread and then
     * applyHomeConfig on the main thread, unless the screen is finishing by then.
     */
    @Override
    protected void onStart() {
        super.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadHomeOnStart();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            applyHomeConfig();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Hook called early in onCreate, before any ad or network work. There is no ad service to
     * start here.
     */
    protected void initAds() {
    }

    /**
     * Hook run on a background thread when the screen starts.
     */
    protected void loadHomeOnStart() {
    }

    /**
     * Hook run on the main thread after loadHomeOnStart returns.
     */
    protected void applyHomeConfig() {
    }

    /**
     * Hook called once the screen's content view is in place. There is no ad slot to fill.
     */
    public void onContentViewReady() {
    }

    /**
     * HTML to styled text; null gives empty text.
     */
    @SuppressWarnings("deprecation")
    public Spanned toStyledText(String html) {
        if (html == null) {
            html = "";
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    /**
     * Dims the screen behind the dialog by the alpha of dimColor.
     */
    public void prepareDialog(AlertDialog dialog, int dimColor) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(Color.alpha(dimColor) / 255f);
        }
    }

    public void styleDialog(AlertDialog dialog, int dimColor) {
        prepareDialog(dialog, dimColor);
    }

    public void runAfterAd(AdActionCallback callback) {
        callback.onComplete();
    }

    public void runAfterAdByRate(AdActionCallback callback, boolean showAd) {
        callback.onComplete();
    }

    /**
     * Whether an ad is due, by the shouldTrigger rule.
     */
    public boolean adRate(int max, int hits) {
        return shouldTrigger(max, hits);
    }

    public boolean adOption(int max, int hits) {
        return shouldTrigger(max, hits);
    }

    public void showAdThen(AdActionCallback callback) {
        callback.onComplete();
    }

    public void showAdThen(AdActionCallback callback, boolean showAd) {
        callback.onComplete();
    }

    public void showInterstitial(AdActionCallback callback) {
        callback.onComplete();
    }

    public void showBackAd(AdActionCallback callback) {
        callback.onComplete();
    }

    /**
     * Back without an ad: the screen goes back as usual.
     */
    public void finishWithAd(int frequency) {
        super.onBackPressed();
    }

    public void handleBackPressed(int frequency) {
        super.onBackPressed();
    }

    public void goBack(int frequency) {
        super.onBackPressed();
    }

    public void closeWithResult(int resultCode) {
        setResult(resultCode);
        super.onBackPressed();
    }

    /**
     * Asks whether to exit; yes finishes the screen.
     */
    public void showExitDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("Do you want to exit?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();
        dialog.show();
    }

    public boolean isExitAdReady() {
        return false;
    }

    /**
     * No exit ad: the screen closes as it would after one.
     */
    public void showExitAd() {
        finish();
    }

    public void setupBannerAd() {
    }

    public void setupInterstitialAd() {
    }

    public void releaseAds() {
    }

    /**
     * Nothing to load: the container stays as laid out.
     */
    public void loadAd(int containerId, String adSpace, AdSpec.Builder spec) {
    }

    public void registerAdView(ViewGroup adView) {
    }

    public void requestNativeAd(ViewGroup container, NativeAdRequest request, AdViewCallback callback) {
        callback.onAdFailed(container, "No ad available");
    }

    /**
     * No rewarded ad loads, so it fails and nothing is rewarded.
     */
    public void showRewardedAd(RewardedAd rewardedAd, AdListener listener) {
        listener.onFailed(AdType.REWARDED, "No ad available");
    }
}
