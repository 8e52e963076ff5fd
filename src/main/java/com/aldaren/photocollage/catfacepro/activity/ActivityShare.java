/*
 * Shows a share screen for one saved image file whose path arrives in the launching intent, and
 * closes at once when that path is missing or the file does not exist. onCreate builds the
 * toolbar, wires every share row and the promo views to the single onClick dispatcher, loads the
 * thumbnail, the promo block and a native ad. Each per-app share method checks that its target app
 * is installed and then calls shareToPackage, which sends the file through a FileProvider URI
 * inside a chooser. The finishOnBack flag read in onCreate decides both how back leaves the screen
 * and whether the home menu item shows an interstitial first.
 */
package com.aldaren.photocollage.catfacepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdActionCallback;
import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.ToastUtils;
import com.aldaren.photocollage.catfacepro.glide.GlideApp;
import com.aldaren.photocollage.catfacepro.glide.ImageOptions;
import com.aldaren.photocollage.catfacepro.model.AppConfig;
import com.aldaren.photocollage.catfacepro.widget.ViewClickHelper;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import unnamed.AppUtils;

public class ActivityShare extends SuperActivity implements View.OnClickListener {

    /**
     * Set only in onCreate; once onCreate gets past its existence check this is non-null, which
     * shareToPackage and the path label rely on.
     */
    private File file;
    private ImageView promoImage;
    private TextView promoTitle, promoBody;
    private View promoView;
    private Button promoButton;
    /**
     * finishOnBack defaults to false and showPath to true when their extras are absent; both are
     * read once in onCreate and never change afterwards.
     */
    private boolean finishOnBack, showPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            finishOnBack = intent.getBooleanExtra("intent_filter", false);
            showPath = intent.getBooleanExtra("KEY_SAVE", true);
            String filePath = intent.getStringExtra("KEY_FILE_PATH");
            // An empty or absent path finishes the activity and returns before setContentView, so
            // none of the view fields below are ever assigned.
            if (TextUtils.isEmpty(filePath)) {
                finish();
                return;
            }
            file = new File(filePath);
        }
        // This also covers a null intent, where file stays null.
        if (file == null || !file.exists()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_share);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.navigation_text_share);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }
        // backListener is a field initializer, so it already exists here even though it is
        // declared further down the class.
        toolbar.setNavigationOnClickListener(backListener);
        View shareWechat = findViewById(R.id.ll_wechat);
        View shareZalo = findViewById(R.id.ll_zalo);

        ViewClickHelper.setOnClickListener(findViewById(R.id.ll_facebook), this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.ll_twitter), this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.ll_instagram), this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.ll_messenger), this);
        ViewClickHelper.setOnClickListener(shareWechat, this);
        ViewClickHelper.setOnClickListener(shareZalo, this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.ll_viber), this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.ll_whatsapp), this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.ll_more), this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.btn_rate), this);

        promoTitle = findViewById(R.id.promo_app_title);
        promoBody = findViewById(R.id.promo_app_body);
        promoButton = findViewById(R.id.promo_app_action);
        promoImage = findViewById(R.id.promo_app_imageview);
        promoView = findViewById(R.id.promo_app_view);
        promoButton.setOnClickListener(this);
        promoImage.setOnClickListener(this);
        promoTitle.setOnClickListener(this);
        // Runs after the promo view fields are assigned; called earlier, its null checks would
        // skip every view and nothing would be filled in.
        loadPromo();

        TextView desc = findViewById(R.id.desc);
        desc.setVisibility(showPath ? View.VISIBLE : View.GONE);
        // The path text is set even when the label is hidden.
        desc.setText(getString(R.string.label_path, file.getPath()));
        ImageView imageThumb = findViewById(R.id.image_thumb);
        // With the disk cache disabled, the thumbnail is always decoded from the file's current
        // contents, not from an earlier cached copy of the same path.
        GlideApp.with(this)
                .asBitmap().load(file).apply(ImageOptions.defaultOptions())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(ImageOptions.thumbnailOptions()).into(imageThumb);

        // Exactly one of the two rows is visible: shareZalo when that package is installed,
        // otherwise shareWechat.
        if (AppUtils.isAppInstalled(this, "com.zing.zalo")) {
            shareZalo.setVisibility(View.VISIBLE);
            shareWechat.setVisibility(View.GONE);
        } else {
            shareZalo.setVisibility(View.GONE);
            shareWechat.setVisibility(View.VISIBLE);
        }

        loadNativeAd();
        // When the inherited shouldTrigger returns true, the rate dialog opens in its forced form:
        // it is not cancelable, and "later" does not close this screen.
        if (shouldTrigger(200, 6))
            showForcedRateDialog();
    }

    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        // With finishOnBack set, a back ad runs and the activity finishes in its callback.
        // Otherwise control passes to the inherited goBack(0).
        if (finishOnBack) {
            showBackAd(new AdActionCallback() {
                @Override
                public void onFinish() {
                    finish();
                }
            });
        } else goBack(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ends with RESULT_OK, but the call still falls through to super, whose return value is
        // what gets returned.
        if (item.getItemId() == R.id.menu_action_home) {
            finishWithResult();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only the share rows, the rate button and the three promo views register this listener,
        // and any id not listed is ignored.
        if (v == null) return;
        switch (v.getId()) {
            case R.id.promo_app_imageview:
            case R.id.promo_app_action:
            case R.id.promo_app_title:
                openPromoApp();
                break;
            case R.id.ll_zalo:
                shareZalo();
                break;
            case R.id.ll_wechat:
                shareWechat();
                break;
            case R.id.ll_facebook:
                shareFacebook();
                break;
            case R.id.ll_twitter:
                shareTwitter();
                break;
            case R.id.ll_instagram:
                shareInstagram();
                break;
            case R.id.ll_messenger:
                shareMessenger();
                break;
            case R.id.ll_viber:
                shareViber();
                break;
            case R.id.ll_whatsapp:
                shareWhatsapp();
                break;
            case R.id.ll_more:
                // A null package leaves the intent untargeted, so the chooser lists every app that
                // accepts an image stream.
                shareToPackage(null);
                break;
            case R.id.btn_rate:
                AppUtils.openStore(this, getPackageName());
                break;
        }
    }

    /**
     * This is the reverse of onBackPressed: the interstitial is shown only when finishOnBack is
     * false. Either way the result is RESULT_OK, set just before finish.
     */
    private void finishWithResult() {
        if (!finishOnBack) {
            showInterstitial(new AdActionCallback() {
                @Override
                public void onFinish() {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The eight share methods all follow this pattern: if the package is installed, share to it;
     * if not, show a not-found toast that uses the display name passed in.
     */
    private void shareFacebook() {
        if (AppUtils.isAppInstalled(this, "com.facebook.katana")) {
            shareToPackage("com.facebook.katana");
        } else {
            showAppNotFound("FaceBook");
        }
    }

    private void shareTwitter() {
        if (AppUtils.isAppInstalled(this, "com.twitter.android")) {
            shareToPackage("com.twitter.android");
        } else {
            showAppNotFound("Twitter");
        }
    }

    private void shareInstagram() {
        if (AppUtils.isAppInstalled(this, "com.instagram.android")) {
            shareToPackage("com.instagram.android");
        } else {
            showAppNotFound("Instagram");
        }
    }

    private void shareMessenger() {
        if (AppUtils.isAppInstalled(this, "com.facebook.orca")) {
            shareToPackage("com.facebook.orca");
        } else {
            showAppNotFound("Messenger");
        }
    }

    private void shareWechat() {
        if (AppUtils.isAppInstalled(this, "com.tencent.mm")) {
            shareToPackage("com.tencent.mm");
        } else {
            showAppNotFound("Wechat");
        }
    }

    private void shareZalo() {
        if (AppUtils.isAppInstalled(this, "com.zing.zalo")) {
            shareToPackage("com.zing.zalo");
        } else {
            showAppNotFound("Zalo");
        }
    }

    private void shareViber() {
        if (AppUtils.isAppInstalled(this, "com.viber.voip")) {
            shareToPackage("com.viber.voip");
        } else {
            showAppNotFound("Viber");
        }
    }

    private void shareWhatsapp() {
        if (AppUtils.isAppInstalled(this, "com.whatsapp")) {
            shareToPackage("com.whatsapp");
        } else {
            showAppNotFound("Whatsapp");
        }
    }

    /**
     * Sends the file as a stream from the app's FileProvider with read and write grants, through a
     * chooser. Any exception while building or starting the intent becomes an error toast, not a
     * crash.
     */
    private void shareToPackage(String packageName) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // A null or empty name skips setPackage.
            if (!TextUtils.isEmpty(packageName))
                shareIntent.setPackage(packageName);
            shareIntent.setType("image/*");
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for that provider authority, and that lands in the catch below.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.aldaren.photocollage.catfacepro.provider", file));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Some text you would like to share...");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.label_share_image)));
        } catch (Exception e) {
            ToastUtils.show(this, R.string.toast_error);
        }
    }

    private void showAppNotFound(String appName) {
        ToastUtils.show(this, getString(R.string.toast_app_not_found, appName));
    }

    /***************************************************************************
     * The promo app comes from the cached home config; if there isn't any
     * promo config then the promo area is hidden.
     ***************************************************************************/
    private void openPromoApp() {
        try {
            AppConfig appConfig = ActivityMainMenu.readCachedHomeConfig(this);
            // A null config or an empty promo package makes a tap do nothing. An installed app is
            // launched, and otherwise its store page opens.
            if (appConfig != null && !TextUtils.isEmpty(appConfig.getPromoPackage())) {
                if (AppUtils.isAppInstalled(this, appConfig.getPromoPackage()))
                    AppUtils.launchApp(this, appConfig.getPromoPackage());
                else AppUtils.openStore(this, appConfig.getPromoPackage());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The promo is visible only when the cached config has a package name and that app is
     * installed or isPromoAlwaysShown() is true. A null config leaves promoView at its layout
     * visibility.
     */
    private void loadPromo() {
        try {
            AppConfig appConfig = ActivityMainMenu.readCachedHomeConfig(this);
            if (appConfig != null && promoView != null) {
                if (!TextUtils.isEmpty(appConfig.getPromoPackage())) {
                    // Example: a package that is not installed, with isPromoAlwaysShown() false,
                    // hides the block. Empty image, title or body values leave the layout's own
                    // content in place.
                    if (AppUtils.isAppInstalled(this, appConfig.getPromoPackage()) || appConfig.isPromoAlwaysShown()) {
                        if (promoImage != null
                                && !TextUtils.isEmpty(appConfig.getPromoImageUrl()))
                            GlideApp.with(getApplicationContext())
                                    .load(appConfig.getPromoImageUrl())
                                    .apply(ImageOptions.defaultOptions())
                                    .into(promoImage);
                        if (promoTitle != null
                                && !TextUtils.isEmpty(appConfig.getPromoTitle()))
                            promoTitle.setText(fromHtml(appConfig.getPromoTitle()));
                        if (promoBody != null
                                && !TextUtils.isEmpty(appConfig.getPromoBody()))
                            promoBody.setText(fromHtml(appConfig.getPromoBody()));
                        promoView.setVisibility(View.VISIBLE);
                    } else promoView.setVisibility(View.GONE);
                    // The button label is set whenever a package exists, including when the block
                    // has just been hidden.
                    if (promoButton != null)
                        promoButton.setText(R.string.label_open_app);
                } else promoView.setVisibility(View.GONE);
            }
        } catch (Throwable ignored) {
        }
    }
}
