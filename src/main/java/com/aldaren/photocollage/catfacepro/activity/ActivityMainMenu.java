/*
 * Main menu of a photo app: each entry opens a photo flow, the promo screen, sharing, rating,
 * consent or update handling. Storage-needing entries go through the superclass permission flow,
 * and several go through an ad first via runAfterAd. Picked photos come back to onActivityResult,
 * which routes them by request code to the editor, crop or effect screen. A static AppConfig is
 * loaded in loadHomeOnStart, from the network or a cached "home.json", and applied in
 * applyHomeConfig to drive the update entry, forced update, install promo and header image. A
 * shake animation on the ad image runs in bursts, re-posted through a Handler.
 */
package com.aldaren.photocollage.catfacepro.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdActionCallback;
import com.android.appsupport.internal.ads.AdViewListener;
import com.aldaren.photocollage.catfacepro.NativeLoader;
import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.ToastUtils;
import com.aldaren.photocollage.catfacepro.collage.widget.PhotoType;
import com.aldaren.photocollage.catfacepro.glide.ImageOptions;
import com.aldaren.photocollage.catfacepro.glide.GlideApp;
import com.aldaren.photocollage.catfacepro.model.AppConfig;
import com.aldaren.photocollage.catfacepro.model.AppUpdateInfo;
import com.aldaren.photocollage.catfacepro.model.PromoAd;
import com.aldaren.photocollage.catfacepro.tabview.PromoAppTabView;
import com.aldaren.photocollage.catfacepro.widget.ViewClickHelper;
import com.crashlytics.android.Crashlytics;
import com.google.ads.consent.ConsentStatus;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ConsentManager;
import unnamed.ConsentListener;
import unnamed.AppPrefs;
import unnamed.ConnectivityUtils;
import unnamed.VersionUtils;
import unnamed.AppUtils;
import unnamed.ConfigCache;
import unnamed.AppConfigParser;
import unnamed.TrackingHelper;
import unnamed.ApiUrls;
import unnamed.SyncTimePrefs;

public class ActivityMainMenu extends ActivityPermission implements View.OnClickListener, Animation.AnimationListener {

    /**
     * Monitor held by loadHomeConfig for its whole body and by the block in applyHomeConfig that
     * reads cachedHome.
     */
    private final static Object lock = new Object();
    /**
     * First entry of the parsed home config list, or null when parsing gave nothing. Static, so it
     * is shared by every instance of this activity and survives recreation; once non-null,
     * loadHomeConfig returns it without reloading.
     */
    private static AppConfig cachedHome;
    /**
     * Id of the most recently clicked view. onPermissionsGranted reads it, so it must be set
     * before the permission flow starts, possibly long before the grant arrives.
     */
    private int clickedViewId;
    private ImageView adImageView;
    private Animation shakeAnimation;
    private Handler handler;

    /**
     * Shake repeats counted since the last burst started; onAnimationRepeat resets it to 0 when it
     * ends a burst.
     */
    private int animRepeatCount;
    /**
     * Starts one shake burst on the ad image. It is first posted 10 s after onCreate, re-posted 10
     * s after each burst ends, and removed in onDestroy.
     */
    private Runnable shakeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (adImageView != null && shakeAnimation != null) {
                    adImageView.startAnimation(shakeAnimation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    //promo app
    private ImageView promoImageView;
    private TextView promoTitleView;
    private TextView promoBodyView;
    private View promoAppView;
    private Button promoActionButton;
    /**
     * When an ad loads into its container, the header image is hidden. A failed ad leaves the
     * header as it is.
     */
    @Deprecated
    private final AdViewListener adListener = new AdViewListener() {
        @Override
        public void onAdLoaded(ViewGroup parent, Object view) {
            try {
                if (headerImage != null && headerImage.getVisibility() != View.GONE) {
                    headerImage.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdFailed(ViewGroup parent, String errorMessage) {

        }
    };

    private ImageView headerImage;
    private View updateAppView;

    private ConsentManager consentManager;
    private View gdprView;
    /**
     * Only ever shows the consent entry, never hides it. Three conditions must hold: the view
     * exists, the GDPR pref is on (default false) and the request location is in the EEA or
     * unknown.
     */
    private final ConsentListener consentListener = new ConsentListener() {
        @Override
        public void onConsentUpdated(ConsentStatus newStatus, boolean isRequestLocationInEeaOrUnknown) {
            if (gdprView != null && AppPrefs.isGdprEnabled(ActivityMainMenu.this, false) && isRequestLocationInEeaOrUnknown) {
                gdprView.setVisibility(View.VISIBLE);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeLoader.native_setup(this);
        setContentView(R.layout.activity_mainmenu);
        findViewById(R.id.ll_photo_editor).setOnClickListener(this);
        findViewById(R.id.ll_photo_collage).setOnClickListener(this);
        findViewById(R.id.ll_photo_frames).setOnClickListener(this);
        findViewById(R.id.ll_my_photo).setOnClickListener(this);
        findViewById(R.id.ll_about_us).setOnClickListener(this);
        findViewById(R.id.ll_more_apps).setOnClickListener(this);
        findViewById(R.id.ll_recommend).setOnClickListener(this);
        headerImage = findViewById(R.id.header_image);
        gdprView = findViewById(R.id.ll_gdpr);
        updateAppView = findViewById(R.id.ll_update_app);
        updateAppView.setOnClickListener(this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.button_photo_collage), this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.ll_share_app), this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.ll_rate_app), this);
        ViewClickHelper.setOnClickListener(gdprView, this);
        // The activity is the animation's listener, so onAnimationRepeat can count repeats and end
        // a burst.
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        shakeAnimation.setAnimationListener(this);
        adImageView = findViewById(R.id.ll_image_ads);
        adImageView.setOnClickListener(this);
        handler = new Handler();
        // First shake burst after 1000 * 10 = 10,000 ms.
        handler.postDelayed(shakeRunnable, 1000L * 10);
        // Load font
        try {
            TextView titleText = findViewById(R.id.ll_text_title);
            TextView shareText = findViewById(R.id.ll_text_share);
            TextView rateText = findViewById(R.id.ll_text_rate);
            TextView gdprText = findViewById(R.id.ll_text_gdpr);
            // createFromAsset throws if the font asset is missing. The catch logs the error and
            // keeps default fonts, so onCreate goes on. Rate and consent texts reuse the share
            // typeface instead of loading the asset again.
            titleText.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/forte.TTF"));
            shareText.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/gothic.TTF"));
            rateText.setTypeface(shareText.getTypeface());
            gdprText.setTypeface(shareText.getTypeface());
        } catch (Throwable e) {
            Crashlytics.logException(e);
        }

        // Promo app view
        LinearLayout linearPromo = findViewById(R.id.layout_promo);
        PromoAppTabView promoTabView = new PromoAppTabView(this, true);
        linearPromo.addView(promoTabView);

        setupBannerAd();
        setupInterstitialAd();
        // The listener is attached before requestStatus, so a status update from that request
        // reaches consentListener.
        consentManager = new ConsentManager(ActivityMainMenu.this);
        consentManager.setListener(consentListener);
        consentManager.requestStatus();

        // Promo layout
        promoTitleView = findViewById(R.id.promo_app_title);
        promoBodyView = findViewById(R.id.promo_app_body);
        promoActionButton = findViewById(R.id.promo_app_action);
        promoImageView = findViewById(R.id.promo_app_imageview);
        promoAppView = findViewById(R.id.promo_app_view);

        // Image, title and action button all go through onClick to openPromoApp. These views are
        // looked up before loadPromoCard runs, which fills them from the disk cache.
        promoActionButton.setOnClickListener(this);
        promoImageView.setOnClickListener(this);
        promoTitleView.setOnClickListener(this);
        // Load data from local cache
        loadPromoCard();
    }


    @Override
    protected void onDestroy() {
        // Image caches, the animation and its pending shake, consent and ads are released before
        // super.onDestroy. Any exception is ignored, so super is always reached.
        try {
            ImageOptions.clearCache();
            GlideApp.get(this).clearMemory();
            adImageView.clearAnimation();
            handler.removeCallbacks(shakeRunnable);
            shakeAnimation = null;
            if (consentManager != null) {
                consentManager.release();
            }
            releaseAds();
        } catch (Exception e) {
            // Do nothing.
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // An exit promo is shown only when the home config has one and its package is not
            // installed; otherwise the plain exit dialog. super.onBackPressed is never called, so
            // back leaves only through those dialogs. If anything throws, back does nothing.
            if (cachedHome != null && cachedHome.getExitPromo() != null && !AppUtils.isAppInstalled(this, cachedHome.getExitPromo().getPackageName())) {
                showPromoDialog(cachedHome.getExitPromo());
            } else {
                showExitDialog();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // Saved for onPermissionsGranted, which dispatches by this id once permissions are
        // confirmed.
        clickedViewId = v.getId();
        switch (v.getId()) {
            case R.id.ll_photo_editor:
            case R.id.ll_photo_collage:
            case R.id.ll_my_photo:
            case R.id.button_photo_collage:
                // Photo actions need storage access. With every permission held,
                // onPermissionsGranted is what starts the action for clickedViewId.
                if (!hasAllPermissions()) {
                    showPermissionExplanationDialog();
                } else {
                    onPermissionsGranted();
                }
                break;
            // The update entry becomes visible only after applyHomeConfig accepted the update
            // info. showUpdateDialog returns at once while cachedHome is null.
            case R.id.ll_update_app:
                showUpdateDialog();
                break;
            case R.id.ll_photo_frames:
                // The frame picker opens after the ad flow completes. Its result comes back to
                // onActivityResult under request code 1003.
                runAfterAd(new AdActionCallback() {
                    @Override
                    public void onComplete() {
                        ActivityMainMenu.this.startActivityForResult(
                                new Intent(ActivityMainMenu.this, ActivityPhotoFrame.class), 1003);
                    }
                });
                break;
            // The shaking ad image and the recommend entry both open the promo activity.
            case R.id.ll_image_ads:
            case R.id.ll_recommend:
                startActivity(new Intent(this, ActivityPromoApp.class));
                break;
            case R.id.ll_more_apps:
                AppUtils.openDeveloperPage(this, "SmartAppStudio");
                break;
            case R.id.ll_share_app:
                // Plain-text share of this package's store link, offered through a chooser titled
                // "Share".
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, AppUtils.getStoreLink(getPackageName()));
                startActivity(Intent.createChooser(intent, "Share"));
                break;
            case R.id.ll_rate_app:
                AppUtils.openStore(ActivityMainMenu.this, getPackageName());
                break;
            // Image, title and action button all call openPromoApp, which reads the config from
            // disk, not from cachedHome.
            case R.id.promo_app_imageview:
            case R.id.promo_app_title:
                openPromoApp();
                break;
            case R.id.promo_app_action:
                openPromoApp();
                break;
            // consentManager is created in onCreate, so the null check only matters if
            // construction failed partway.
            case R.id.ll_gdpr:
                if (consentManager != null) {
                    consentManager.showForm();
                }
                break;
            case R.id.ll_about_us:
                startActivity(new Intent(ActivityMainMenu.this, ActivityAbout.class));
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless they are RESULT_OK and carry data. Anything thrown inside is
        // swallowed, so a malformed result just does nothing.
        if (resultCode == RESULT_OK && data != null) {
            try {

                Intent intent;
                // Starts empty. It is replaced by a non-empty list extra, or else given the single
                // string extra under the same key.
                ArrayList<String> photoPaths = new ArrayList<>();
                switch (requestCode) {
                    // These request codes all return picked paths under "KEY_DATA_RESULT", either
                    // as a string list or as one string. The list wins when it is non-empty.
                    case 1001:
                    case 1004:
                    case 1005:
                    case 1006:
                        ArrayList<String> pickedPaths = data.getStringArrayListExtra("KEY_DATA_RESULT");
                        if (pickedPaths != null && !pickedPaths.isEmpty()) {
                            photoPaths = pickedPaths;
                        } else {
                            String imageFilePath = data.getStringExtra("KEY_DATA_RESULT");
                            if (!TextUtils.isEmpty(imageFilePath)) {
                                photoPaths.add(imageFilePath);
                            }
                        }
                        if (!photoPaths.isEmpty()) {
                            // Target by request code: 1005 to crop, 1001 to the editor in collage
                            // mode, 1004 to the GPU effect screen, any other code (1006) to the
                            // editor in effect mode. For example, a picker started with 1001
                            // returns paths and the editor opens under 1006; if the editor returns
                            // OK with a path, this case runs again and opens the editor in effect
                            // mode.
                            Class<?> cls = null;
                            // The mode is sent as the PhotoType ordinal, so reordering the enum
                            // constants changes the value sent.
                            int typePhoto = 0;
                            if (requestCode == 1005) {
                                cls = ActivityCrop.class;
                                typePhoto = PhotoType.CROP_IMAGE.ordinal();
                            } else if (requestCode == 1001) {
                                cls = ActivityPhotoEditor.class;
                                typePhoto = PhotoType.PHOTO_COLLAGE.ordinal();
                            } else if (requestCode == 1004) {
                                cls = ActivityGPUImage.class;
                                typePhoto = PhotoType.PHOTO_EFFECT.ordinal();
                            } else {
                                cls = ActivityPhotoEditor.class;
                                typePhoto = PhotoType.PHOTO_EFFECT.ordinal();
                            }
                            intent = new Intent(this, cls);
                            intent.putExtra("KEY_TYPE_PHOTO", typePhoto);
                            intent.putStringArrayListExtra("KEY_DATA_RESULT", photoPaths);
                            // The next screen is always started with 1006, which is what makes its
                            // OK result re-enter this switch.
                            startActivityForResult(intent, 1006);
                        } else {
                            // Reached when neither extra gave a non-empty path.
                            ToastUtils.show(this, R.string.toast_min_photo);
                        }
                        break;
                    // Frame result: one photo path, an item count that defaults to 1 when absent,
                    // and a position string. A count of 0 or 6, or an empty path, gives the error
                    // toast; counts 1 to 5 open the editor in frames mode, with no result expected
                    // back.
                    case 1003:
                        String photoPath = data.getStringExtra("KEY_DATA_RESULT");
                        int item_count = data.getIntExtra("KEY_ITEM_COUNT", 1);
                        String item_pos = data.getStringExtra("KEY_ITEM_POSITION");
                        if (TextUtils.isEmpty(photoPath) || item_count <= 0 || item_count > 5) {
                            ToastUtils.show(this, R.string.toast_error);
                        } else {
                            photoPaths.add(photoPath);
                            intent = new Intent(this, ActivityPhotoEditor.class);
                            intent.putStringArrayListExtra("KEY_DATA_RESULT", photoPaths);
                            intent.putExtra("KEY_TYPE_PHOTO", PhotoType.PHOTO_FRAMES.ordinal());
                            intent.putExtra("KEY_ITEM_COUNT", item_count);
                            intent.putExtra("KEY_ITEM_POSITION", item_pos);
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Throwable t) {
                // Let it go.
            }
        }
    }

    @Override
    protected String[] getRequiredPermissions() {
        // Storage read and write: the permission set this screen asks for before the photo entries
        // run.
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,};
    }

    @Override
    protected int getPermissionMessageRes() {
        return R.string.dialog_message_storage_permission;
    }

    @Override
    protected void onPermissionsGranted() {
        // Starts the flow for the id saved in onClick. Collage (either button) opens the picker
        // after an ad, with no image limit, under 1001.
        if (clickedViewId == R.id.ll_photo_collage || clickedViewId == R.id.button_photo_collage) {
            runAfterAd(new AdActionCallback() {
                @Override
                public void onComplete() {
                    ActivityMainMenu.this.startActivityForResult(
                            new Intent(ActivityMainMenu.this, ActivityPickImage.class), 1001);
                }
            });
        } else if (clickedViewId == R.id.ll_photo_editor) {
            // The photo editor entry limits the picker to one image via "KEY_MAX_IMAGE" and uses
            // request code 1004, which routes the result to the GPU effect screen. The ad goes
            // through the rate-based variant with adRate(100, 5).
            runAfterAdByRate(new AdActionCallback() {
                @Override
                public void onComplete() {
                    ActivityMainMenu.this.startActivityForResult(
                            new Intent(ActivityMainMenu.this, ActivityPickImage.class).putExtra("KEY_MAX_IMAGE", 1),
                            1004);
                }
            }, adRate(100, 5));
        } else if (clickedViewId == R.id.ll_my_photo) {
            // My photos opens the album directly, not for result, behind adRate(200, 2). Any other
            // saved id, such as the update entry, starts nothing here.
            runAfterAdByRate(new AdActionCallback() {
                @Override
                public void onComplete() {
                    ActivityMainMenu.this.startActivity(new Intent(ActivityMainMenu.this, ActivityMyAlbum.class));
                }
            }, adRate(200, 2));
        }
    }


    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        try {
            // The post-increment compares the old value, so the burst ends on the 41st repeat
            // event, when the old count is 40. The animation is then cleared, the counter reset to
            // 0 and the next burst posted 10 s later. Any pending post is removed first, so two
            // bursts are never queued.
            if (animRepeatCount++ >= 40) {
                if (adImageView != null) {
                    animRepeatCount = 0;
                    adImageView.clearAnimation();
                    handler.removeCallbacks(shakeRunnable);
                    handler.postDelayed(shakeRunnable, 1000L * 10);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Not cancelable: Later only dismisses and Update opens the configured URL with the
     * application context. Title, message and URL were already checked non-empty in
     * applyHomeConfig before the entry became visible.
     */
    private void showUpdateDialog() {
        if (cachedHome == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(toStyledText(cachedHome.getUpdateInfo().getTitle()))
                .setMessage(toStyledText(cachedHome.getUpdateInfo().getMessage()))
                .setNegativeButton(R.string.dialog_button_later, null)
                .setPositiveButton(R.string.navigation_text_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openUrl(getApplicationContext(), cachedHome.getUpdateInfo().getUrl());
                    }
                })
                .create();
        styleDialog(dialog, 0x44000000);
        dialog.show();
    }

    /**
     * The exit variant of the promo dialog. Exit dismisses and finishes the activity, Cancel only
     * dismisses, and icon, title, cover and Install all open its store link. It is not
     * cancelable, so back does not close it.
     */
    private void showPromoDialog(final PromoAd promoAd) {
        if (promoAd == null) {
            return;
        }

        TextView dialogTitle = (TextView) getLayoutInflater().inflate(R.layout.layout_promo_title, null);
        View dialogLayout = getLayoutInflater().inflate(R.layout.layout_promo_content, null);
        ImageView icon = dialogLayout.findViewById(R.id.promo_icon);
        TextView title = dialogLayout.findViewById(R.id.promo_title);
        TextView publisher = dialogLayout.findViewById(R.id.promo_puslisher);
        ImageView cover = dialogLayout.findViewById(R.id.promo_cover);
        TextView body = dialogLayout.findViewById(R.id.promo_body);
        TextView buttonExit = dialogLayout.findViewById(R.id.promo_button_exit);
        TextView buttonCancel = dialogLayout.findViewById(R.id.promo_button_cancel);
        TextView buttonInstall = dialogLayout.findViewById(R.id.promo_button_install);
        buttonExit.setText(R.string.dialog_button_exit);
        buttonInstall.setText(R.string.dialog_button_ok);
        buttonCancel.setVisibility(View.VISIBLE);
        title.setText(toStyledText(promoAd.getTitle()));
        publisher.setText(promoAd.getPublisher());
        body.setText(toStyledText(promoAd.getBody()));

        // Icon and cover load asynchronously, so the dialog can appear before its images arrive.
        GlideApp.with(this).asBitmap().load(promoAd.getIconUrl()).apply(ImageOptions.dialogOptions()).into(icon);
        GlideApp.with(this).asBitmap().load(promoAd.getCoverUrl()).apply(ImageOptions.dialogOptions()).into(cover);

        final AlertDialog promoDialog = new AlertDialog.Builder(this)
                .setCustomTitle(dialogTitle)
                .setView(dialogLayout)
                .setCancelable(false)
                .create();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.promo_icon:
                    case R.id.promo_title:
                    case R.id.promo_cover:
                    case R.id.promo_button_install:
                        openAppOrStore(promoAd, false);
                        break;
                    case R.id.promo_button_exit:
                        promoDialog.dismiss();
                        finish();
                        break;
                    case R.id.promo_button_cancel:
                        promoDialog.dismiss();
                        break;
                }
            }
        };
        icon.setOnClickListener(clickListener);
        title.setOnClickListener(clickListener);
        cover.setOnClickListener(clickListener);
        buttonExit.setOnClickListener(clickListener);
        buttonInstall.setOnClickListener(clickListener);
        buttonCancel.setOnClickListener(clickListener);
        if (!isFinishing() && !promoDialog.isShowing()) {
            promoDialog.show();
        }
    }

    /**
     * The install promo is skipped when there is no promo, the activity is finishing or destroyed,
     * or the app is already installed. Here the exit button is relabelled "later" and only
     * dismisses; the cancel button keeps its layout state.
     */
    private void showInstallPromoDialog(final PromoAd promoAd) {
        if(promoAd == null || ConnectivityUtils.isDestroyed(this) || AppUtils.isAppInstalled(this,promoAd.getPackageName())){
            return;
        }
        TextView dialogTitle = (TextView) getLayoutInflater().inflate(R.layout.layout_promo_title, null);
        View dialogLayout = getLayoutInflater().inflate(R.layout.layout_promo_content, null);
        ImageView icon = dialogLayout.findViewById(R.id.promo_icon);
        TextView title = dialogLayout.findViewById(R.id.promo_title);
        TextView publisher = dialogLayout.findViewById(R.id.promo_puslisher);
        ImageView cover = dialogLayout.findViewById(R.id.promo_cover);
        TextView body = dialogLayout.findViewById(R.id.promo_body);
        TextView buttonExit = dialogLayout.findViewById(R.id.promo_button_exit);
        TextView buttonInstall = dialogLayout.findViewById(R.id.promo_button_install);
        buttonExit.setText(R.string.dialog_button_later);
        buttonInstall.setText(R.string.label_install_app);
        buttonInstall.setAllCaps(true);
        title.setText(toStyledText(promoAd.getTitle()));
        publisher.setText(promoAd.getPublisher());
        body.setText(toStyledText(promoAd.getBody()));
        GlideApp.with(this).asBitmap().load(promoAd.getIconUrl()).apply(ImageOptions.dialogOptions()).into(icon);
        GlideApp.with(this).asBitmap().load(promoAd.getCoverUrl()).apply(ImageOptions.dialogOptions()).into(cover);

        final AlertDialog promoDialog = new AlertDialog.Builder(this)
                .setCustomTitle(dialogTitle)
                .setView(dialogLayout)
                .setCancelable(false)
                .create();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.promo_icon:
                    case R.id.promo_title:
                    case R.id.promo_cover:
                    case R.id.promo_button_install:
                        openAppOrStore(promoAd, false);
                        break;
                    case R.id.promo_button_exit:
                        promoDialog.dismiss();
                        break;
                }
            }
        };
        icon.setOnClickListener(clickListener);
        title.setOnClickListener(clickListener);
        cover.setOnClickListener(clickListener);
        buttonExit.setOnClickListener(clickListener);
        buttonInstall.setOnClickListener(clickListener);
        // Shown only while the activity is not finishing, so a promo due as the screen closes is
        // dropped rather than shown on a closing window.
        if (!isFinishing() && !promoDialog.isShowing()) {
            promoDialog.show();
        }
    }


    /**
     * On a static hit it returns at once. Otherwise the cache age of "home.json" decides the
     * order. If the cache is younger than the sync interval it is parsed first, with a network
     * fetch only when that gives nothing; if not, the network comes first and the cache is the
     * fallback. A fetched result is saved only when it parsed to a non-empty list and the JSON is
     * non-null. With the default interval 0 the age test always fails, so the network is tried
     * first. A cache time of 0 means no cache, which also goes to the network. The fetch runs
     * inside the lock, so other callers wait for it.
     */
    public static AppConfig loadHomeConfig(Context context) {
        synchronized (lock) {
            if (cachedHome != null) {
                return cachedHome;
            }
            long cachedTime = ConfigCache.getCacheTime(context, "home.json");
            long syncInterval = SyncTimePrefs.getSyncInterval(context, 0L);
            AppConfigParser parser = new AppConfigParser();
            ArrayList<AppConfig> listConfig;
            if (cachedTime > 0 && System.currentTimeMillis() - cachedTime < syncInterval) {
                listConfig = parser.parseFromCache(context, "home.json");
                if (listConfig.isEmpty()) {
                    JSONObject jsonObject = ConfigCache.fetchJson(ApiUrls.buildUrl(context, 1001));
                    listConfig = parser.parse(jsonObject);
                    if (!listConfig.isEmpty() && jsonObject != null) {
                        parser.saveToCache(context, jsonObject, "home.json");
                    }
                }
            } else {
                JSONObject jsonObject = ConfigCache.fetchJson(ApiUrls.buildUrl(context, 1001));
                listConfig = parser.parse(jsonObject);
                if (listConfig.isEmpty()) {
                    listConfig = parser.parseFromCache(context, "home.json");
                } else {
                    if (jsonObject != null) {
                        parser.saveToCache(context, jsonObject, "home.json");
                    }
                }
            }
            // When both sources give nothing this stays null, so the next call tries again.
            cachedHome = listConfig.isEmpty() ? null : listConfig.get(0);
            return cachedHome;
        }
    }

    /**
     * Reads the disk cache on every call, bypassing the static field and the network. This lets
     * the promo card work before loadHomeConfig has run.
     */
    public static AppConfig readCachedHomeConfig(Context context) {
        ArrayList<AppConfig> listConfig = new AppConfigParser().parseFromCache(context, "home.json");
        return listConfig.isEmpty() ? null : listConfig.get(0);
    }

    @Override
    protected void loadHomeOnStart() {
        super.loadHomeOnStart();
        // The static cachedHome is overwritten here. A non-empty tracking id is applied before
        // ApiUrls.refresh, so the refresh sees the new id.
        cachedHome = loadHomeConfig(this);
        if (cachedHome != null && !TextUtils.isEmpty(cachedHome.getTrackingId())) {
            TrackingHelper.setId(this, cachedHome.getTrackingId());
            ApiUrls.refresh(this);
        }
    }

    @Override
    protected void applyHomeConfig() {
        super.applyHomeConfig();
        // The update info is accepted only when versionCode exceeds 20 and title, message and URL
        // are all non-empty. The entry is then shown and the check interval saved.
        synchronized (lock) {
            if (cachedHome != null) {
                AppUpdateInfo updateInfo = cachedHome.getUpdateInfo();
                if (updateInfo != null && updateInfo.getVersionCode() > 20
                        && !TextUtils.isEmpty(updateInfo.getTitle())
                        && !TextUtils.isEmpty(updateInfo.getMessage())
                        && !TextUtils.isEmpty(updateInfo.getUrl())) {
                    if (updateAppView != null) {
                        updateAppView.setVisibility(View.VISIBLE);
                    }
                    SyncTimePrefs.saveUpdateInterval(this, updateInfo.getCheckInterval());
                    // A forced update needs a non-empty target package that is either not
                    // installed or matches this package via VersionUtils.matches. In that case the
                    // force-update screen opens and the method returns. Sync and ad intervals, ad
                    // and consent options, the promo and the header are then skipped for this
                    // pass.
                    if (updateInfo.isForceUpdate() && !TextUtils.isEmpty(updateInfo.getTargetPackage())
                            && (!AppUtils.isAppInstalled(this, updateInfo.getTargetPackage())
                            || VersionUtils.matches(updateInfo.getTargetPackage(), getPackageName()))) {
                        startActivity(new Intent(this, ActivityForceUpdate.class)
                                .putExtra("KEY_TEXT", updateInfo.getMessage())
                                .putExtra("KEY_URL", updateInfo.getUrl()));
                        return;
                    }
                }

                // The sync interval saved here is the one loadHomeConfig reads next time to decide
                // between cache and network.
                SyncTimePrefs.saveSyncInterval(this, cachedHome.getSyncInterval());
                SyncTimePrefs.saveAdInterval(this, cachedHome.getAdInterval());
                AppPrefs.save(this, cachedHome.getAdsOption());
                AppPrefs.save(this, cachedHome.getGdprOption());

                // Promo
                PromoAd promoAd = cachedHome.getInstallPromo();
                if (promoAd != null && !AppUtils.isAppInstalled(getApplicationContext(), promoAd.getPackageName())) {
                    // The default of 1 stands for "never shown": with lastPromoTime 1 the elapsed
                    // time always exceeds the timeout, so the first run shows the promo at once.
                    long lastPromoTime = SyncTimePrefs.getLastPromoTime(getApplicationContext(), 1L);
                    // A promo interval of 0 or less falls back to 1000 * 60 * 30 = 1,800,000 ms.
                    // For example, with a last show at time T and interval 0, the promo is due
                    // again once the time reaches T + 1,800,000.
                    int timeoutPromo = cachedHome.getPromoInterval()<=0?1000*60*30:cachedHome.getPromoInterval();
                    if (lastPromoTime > 0 && System.currentTimeMillis() - lastPromoTime >= timeoutPromo) {
                        // The time is saved before the dialog is asked for. If
                        // showInstallPromoDialog returns early, the next attempt still
                        // waits a full interval.
                        SyncTimePrefs.saveLastPromoTime(getApplicationContext(), System.currentTimeMillis());
                        showInstallPromoDialog(promoAd);
                    }

                }
                // Header image
                if (!TextUtils.isEmpty(cachedHome.getHeaderImageUrl()) && headerImage != null) {
                    GlideApp.with(getApplicationContext())
                            .load(cachedHome.getHeaderImageUrl())
                            .apply(ImageOptions.bannerOptions())
                            .into(headerImage);
                }
            }
        }
    }

    /**
     * Uses the cached promo package. It launches the app when installed, otherwise opens its store
     * page. With no config or an empty package nothing happens; exceptions are swallowed.
     */
    private void openPromoApp() {
        try {
            AppConfig config = ActivityMainMenu.readCachedHomeConfig(this);
            if (config != null && !TextUtils.isEmpty(config.getPromoPackage())) {
                if (AppUtils.isAppInstalled(this, config.getPromoPackage())) {
                    AppUtils.launchApp(this, config.getPromoPackage());
                } else {
                    AppUtils.openStore(this, config.getPromoPackage());
                }
            }
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * Without a cached config the card keeps its layout visibility. With a package set, the card
     * shows when the app is installed or the config marks it always shown. For example, a package
     * that is not installed with the flag false hides the card. Image, title and body are set only
     * when non-empty, so layout defaults stay otherwise.
     */
    private void loadPromoCard() {
        try {
            AppConfig config = ActivityMainMenu.readCachedHomeConfig(this);
            if (config != null && promoAppView != null) {
                if (!TextUtils.isEmpty(config.getPromoPackage())) {
                    if (AppUtils.isAppInstalled(this, config.getPromoPackage()) || config.isPromoAlwaysShown()) {
                        if (promoImageView != null && !TextUtils.isEmpty(config.getPromoImageUrl())) {
                            GlideApp.with(getApplicationContext())
                                    .load(config.getPromoImageUrl())
                                    .apply(ImageOptions.bannerOptions())
                                    .into(promoImageView);
                        }
                        if (promoTitleView != null && !TextUtils.isEmpty(config.getPromoTitle())) {
                            promoTitleView.setText(toStyledText(config.getPromoTitle()));
                        }
                        if (promoBodyView != null && !TextUtils.isEmpty(config.getPromoBody())) {
                            promoBodyView.setText(toStyledText(config.getPromoBody()));
                        }
                        promoAppView.setVisibility(View.VISIBLE);
                    } else {
                        promoAppView.setVisibility(View.GONE);
                    }
                    // Runs whether the card was shown or hidden, whenever a promo package is set.
                    if (promoActionButton != null) {
                        promoActionButton.setText(R.string.label_open_app);
                    }
                } else {
                    promoAppView.setVisibility(View.GONE);
                }
            }
        } catch (Throwable e) {
            // Do nothing.
        }
    }
}
