/*
 * Checks start-up: the launcher intent, the hand-over to the main menu after a timed wait, and the
 * server's home config shown on the menu. Before every test, forgetHome uses reflection to clear
 * the menu's static cachedHome field, so each test makes the menu load its config again.
 * waitForHome then polls until the update row appears, which happens once the config is applied.
 * The tests also cover the install promo on the first run, the promo card on the next start, and
 * the exit promo shown on back until its package is installed.
 */
package com.aldaren.photocollage.catfacepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaren.photocollage.catfacepro.activity.ActivityMainMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import unnamed.ApiUrls;
import unnamed.SyncTimePrefs;

/**
 * The start: MyApplication, then the manifest's launcher, which hands over to the main menu with
 * the server's home config applied. `mvn test -Dtest=StartTest` writes target/start-screen.png.
 */
public class StartTest extends AppTestBase {

    /** Drops the home config that ActivityMainMenu keeps for the whole process. */
    public static void forgetHome() throws Exception {
        // The field is static, so it is set with a null target; if it is renamed, this throws
        // NoSuchFieldException and every test in the class fails in setup.
        Field field = ActivityMainMenu.class.getDeclaredField("cachedHome");
        field.setAccessible(true);
        field.set(null, null);
    }

    static String text(View view) {
        // The view is cast to TextView, so passing any other kind of view throws
        // ClassCastException.
        return ((TextView) view).getText().toString();
    }

    /** Waits until the home config has been applied to the menu (its update row shows). */
    static void waitForHome(AppTestBase test, final Activity menu) throws Exception {
        test.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The update row becomes visible only once the config has been applied, so its
                // visibility is the signal that the menu is ready.
                return menu.findViewById(R.id.ll_update_app).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Before
    public void freshHome() throws Exception {
        forgetHome();
    }

    @Test
    public void splashHandsOverToMainMenuWithHomeConfig() throws Exception {
        Activity splash = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Advancing the main looper by seven seconds of fake time runs every delayed post due in
        // that span, which lets the launcher start the menu with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        final ActivityMainMenu menu = next(splash);
        waitForHome(this, menu);
        final ImageView header = menu.findViewById(R.id.header_image);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return header.getDrawable() != null;
            }
        });
        // The screenshot file must be non-empty; it is the one written to the target folder.
        assertTrue(screenshot(menu, "start-screen").length() > 0);
        // Content requests now carry the config's tracking id, and its cache level is the sync interval.
        assertTrue(ApiUrls.buildUrl(menu, 1001).endsWith("&tid=local-1"));
        assertEquals(3600000L, SyncTimePrefs.getSyncInterval(menu, 0L));

        // The install promo shows at once on the first run; Install opens its store page.
        Dialog promo = ShadowDialog.getLatestDialog();
        // The promo is already showing with no user action, because this is the first run after
        // forgetHome.
        assertTrue(promo.isShowing());
        assertEquals("Photo Print", text(promo.findViewById(R.id.promo_title)));
        assertEquals("Later", text(promo.findViewById(R.id.promo_button_exit)));
        promo.findViewById(R.id.promo_button_install).performClick();
        // The install button starts the store page of the promo's package from the menu activity.
        assertEquals("market://details?id=org.example.photoprint", shadowOf(menu).getNextStartedActivity().getDataString());
        promo.findViewById(R.id.promo_button_exit).performClick();
        assertFalse(promo.isShowing());

        // The next start shows the promo card from the cached config, and no install promo
        // before its interval has passed.
        ActivityMainMenu again = launch(new Intent(context, ActivityMainMenu.class));
        waitForHome(this, again);
        assertEquals(View.VISIBLE, again.findViewById(R.id.promo_app_view).getVisibility());
        assertEquals("Photo Print", text(again.findViewById(R.id.promo_app_title)));
        // The same dialog object is still the latest one, which proves the second start created no
        // new dialog.
        assertSame(promo, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backOffersExitPromoUntilItsAppIsInstalled() throws Exception {
        ActivityMainMenu menu = launch(new Intent(context, ActivityMainMenu.class));
        waitForHome(this, menu);
        // The first back press shows the exit promo instead of closing, and cancel keeps the menu
        // open.
        menu.onBackPressed();
        Dialog exitPromo = ShadowDialog.getLatestDialog();
        assertEquals("Quick Notes", text(exitPromo.findViewById(R.id.promo_title)));
        exitPromo.findViewById(R.id.promo_button_cancel).performClick();
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        // The second back press, answered with the exit button, finishes the menu.
        ShadowDialog.getLatestDialog().findViewById(R.id.promo_button_exit).performClick();
        assertTrue(menu.isFinishing());

        // Once the promo's package is installed, back falls through to a plain exit confirmation.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "org.example.quicknotes";
        shadowOf(context.getPackageManager()).installPackage(notes);
        menu = launch(new Intent(context, ActivityMainMenu.class));
        waitForHome(this, menu);
        menu.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?", text(exit.findViewById(android.R.id.message)));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The menu finishes only after the main looper has run the work posted by the positive
        // button.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }
}
