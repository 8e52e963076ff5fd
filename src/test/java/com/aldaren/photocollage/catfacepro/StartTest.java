package com.aldaren.photocollage.catfacepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.aldaren.photocollage.catfacepro.activity.ActivityMainMenu;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The start: MyApplication, then the manifest's launcher, which hands over to the main menu with
 * the server's home config applied. `mvn test -Dtest=StartTest` writes target/start-screen.png.
 */
public class StartTest extends AppTestBase {

    @Test
    public void splashHandsOverToMainMenuWithHomeConfig() throws Exception {
        Activity splash = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        final ActivityMainMenu menu = next(splash);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return menu.findViewById(R.id.ll_update_app).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(screenshot(menu, "start-screen").length() > 0);
    }
}
