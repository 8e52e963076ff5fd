/*
 * Checks the main menu's buttons other than the photo actions by reading the intent each click
 * starts instead of following it, plus a forced update driven by a cached home config. clicked
 * taps a view and returns the next started intent. positive presses a dialog's positive button and
 * drains the main looper so the click's work runs. Each test first resets home state with
 * forgetHome. The GDPR and update tests then wait for the home config with waitForHome before
 * using the rows that need it.
 */
package com.aldaren.photocollage.catfacepro;

import static com.aldaren.photocollage.catfacepro.StartTest.text;
import static com.aldaren.photocollage.catfacepro.StartTest.waitForHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.aldaren.photocollage.catfacepro.activity.ActivityAbout;
import com.aldaren.photocollage.catfacepro.activity.ActivityForceUpdate;
import com.aldaren.photocollage.catfacepro.activity.ActivityMainMenu;
import com.aldaren.photocollage.catfacepro.activity.ActivityPromoApp;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import unnamed.ApiUrls;
import unnamed.ConfigCache;
import unnamed.SyncTimePrefs;

/**
 * The main menu's buttons other than the photo actions, and a forced update.
 */
public class MainMenuTest extends AppTestBase {

    @Before
    public void freshHome() throws Exception {
        StartTest.forgetHome();
    }

    /**
     * Each call launches a new menu. The GDPR test relies on this to see rows set up after the
     * home config has arrived.
     */
    private ActivityMainMenu menu() throws Exception {
        return launch(new Intent(context, ActivityMainMenu.class));
    }

    private Intent clicked(ActivityMainMenu menu, int id) {
        menu.findViewById(id).performClick();
        // Null when the click started nothing; the callers' assertions then fail.
        return shadowOf(menu).getNextStartedActivity();
    }

    private static void positive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted to the main looper before the caller reads its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareRateAndMoreAppsLeadToTheStore() throws Exception {
        ActivityMainMenu menu = menu();
        Intent chooser = clicked(menu, R.id.ll_share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text is held inside the chooser, as the intent in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.aldaren.photocollage.catfacepro",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://details?id=com.aldaren.photocollage.catfacepro", clicked(menu, R.id.ll_rate_app).getDataString());
        assertEquals("market://search?q=pub:SmartAppStudio", clicked(menu, R.id.ll_more_apps).getDataString());
    }

    @Test
    public void aboutShowsVersionAndOpensDeveloperPage() throws Exception {
        ActivityMainMenu menu = menu();
        menu.findViewById(R.id.ll_about_us).performClick();
        ActivityAbout about = next(menu);
        assertEquals("v1.4.1", text(about.findViewById(R.id.app_version)));
        about.findViewById(R.id.ll_more_apps).performClick();
        assertEquals("market://search?q=pub:SmartAppStudio", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void recommendedAppsListServerPromosAndOpenAppOrStore() throws Exception {
        // One promoted app is installed and can be launched.
        PackageInfo print = new PackageInfo();
        print.packageName = "org.example.photoprint";
        shadowOf(context.getPackageManager()).installPackage(print);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = print.packageName;
        launcher.activityInfo.name = "org.example.photoprint.Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(print.packageName), launcher);

        ActivityMainMenu menu = menu();
        assertEquals(ActivityPromoApp.class.getName(), clicked(menu, R.id.ll_image_ads).getComponent().getClassName());
        menu.findViewById(R.id.ll_recommend).performClick();
        ActivityPromoApp promo = next(menu);
        final ViewGroup tab = (ViewGroup) ((ViewGroup) promo.findViewById(R.id.content_view)).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The promo tab holds other content at first. It is ready once its first child is
                // a RecyclerView with three rows.
                return tab.getChildAt(0) instanceof RecyclerView && ((ViewGroup) tab.getChildAt(0)).getChildCount() == 3;
            }
        });
        ViewGroup list = (ViewGroup) tab.getChildAt(0);
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("Photo Print", text(first.findViewById(R.id.title)));
        // The installed app's button reads Open and starts its launcher activity. The uninstalled
        // app's button reads Install and opens its store page.
        assertEquals("Open", text(first.findViewById(R.id.text_install)));
        assertEquals("Quick Notes", text(second.findViewById(R.id.title)));
        assertEquals("Install", text(second.findViewById(R.id.text_install)));
        first.findViewById(R.id.text_install).performClick();
        assertEquals(new ComponentName(print.packageName, "org.example.photoprint.Main"),
                shadowOf(promo).getNextStartedActivity().getComponent());
        second.findViewById(R.id.text_install).performClick();
        assertEquals("market://details?id=org.example.quicknotes", shadowOf(promo).getNextStartedActivity().getDataString());
    }

    @Test
    public void gdprRowOnlyWithOptionOnInsideEea() throws Exception {
        // ConsentInformation comes from getInstance and its debug geography persists, so the
        // finally block resets it even when an assertion fails.
        ConsentInformation consent = ConsentInformation.getInstance(context);
        try {
            consent.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
            // The GDPR option comes with the home config, so the first start has no row.
            ActivityMainMenu menu = menu();
            assertEquals(View.GONE, menu.findViewById(R.id.ll_gdpr).getVisibility());
            waitForHome(this, menu);
            // A menu launched after the home config has arrived shows the row.
            menu = menu();
            assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_gdpr).getVisibility());
            menu.findViewById(R.id.ll_gdpr).performClick();
            // Pressing the dialog's positive button sets the consent status to PERSONALIZED.
            positive((AlertDialog) ShadowDialog.getLatestDialog());
            assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());

            // With the EEA debug geography turned off, a new menu hides the row.
            consent.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_DISABLED);
            assertEquals(View.GONE, menu().findViewById(R.id.ll_gdpr).getVisibility());
        } finally {
            consent.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_DISABLED);
        }
    }

    @Test
    public void updateRowOpensUpdateDialogThenStore() throws Exception {
        ActivityMainMenu menu = menu();
        waitForHome(this, menu);
        menu.findViewById(R.id.ll_update_app).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // This is the same message the forced update screen shows below.
        assertEquals("A newer version brings more frames and stickers.", text(dialog.findViewById(android.R.id.message)));
        positive(dialog);
        assertEquals("market://details?id=com.aldaren.photocollage.catfacepro", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void forcedUpdateFromFreshCacheOpensForceUpdateScreen() throws Exception {
        // Reads the home config file from disk, fills its {base} placeholder with the API base
        // URL, sets force_update to true, and caches the result as home.json. The replace matches
        // the exact text "force_update": false; if the spacing differs, nothing is changed.
        String home = new String(Files.readAllBytes(new File("stubs/contentserver/data/home.json").toPath()), "UTF-8");
        ConfigCache.writeCache(context, home.replace("{base}", ApiUrls.baseUrl)
                .replace("\"force_update\": false", "\"force_update\": true"), "home.json");
        // 3600000 ms is one hour. With this interval saved, the test expects the menu to act on
        // the cached config written above.
        SyncTimePrefs.saveSyncInterval(context, 3600000L);
        final ActivityMainMenu menu = menu();
        // The forced update screen is started asynchronously. Peek is used so that the intent
        // stays queued for next to take.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(menu).peekNextStartedActivity() != null;
            }
        });
        ActivityForceUpdate update = next(menu);
        assertEquals("A newer version brings more frames and stickers.", text(update.findViewById(R.id.desc)));
        update.findViewById(R.id.ll_update_app).performClick();
        assertEquals("market://details?id=com.aldaren.photocollage.catfacepro", shadowOf(update).getNextStartedActivity().getDataString());
    }
}
