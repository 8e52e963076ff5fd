/*
 * Base for the Robolectric tests. Before each test it starts the local content server, stores the
 * address it returns as the BASE_URL preference and has ApiUrls reload it. It also clears
 * FileProvider's cached roots, and it stops the server after each test. Subclasses get helpers to
 * launch an activity from an intent, follow the activity another one started, pump the main looper
 * until a condition holds, and save a screenshot. Native graphics mode makes drawing produce real
 * pixels, which the colour checks in subclasses depend on.
 */
package com.aldaren.photocollage.catfacepro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import contentserver.ContentServer;
import unnamed.ApiUrls;
import unnamed.Prefs;

/**
 * Runs the app under Robolectric with the content server stand-in on this machine and the app's
 * BASE_URL setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /**
     * The Robolectric application, assigned afresh before every test.
     */
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Order matters: the address is stored before ApiUrls.loadBaseUrl runs, so it is the value
        // that gets loaded.
        Prefs.putString(context, "BASE_URL", ContentServer.start(0));
        ApiUrls.loadBaseUrl(context);
    }

    /** FileProvider keeps the roots it first read, and each test has storage folders of its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private and static, so it is reached by reflection and read with a null
        // instance.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        ContentServer.stop();
    }

    /** Starts the activity an intent names, as Android would, and brings it to resumed. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) throws Exception {
        // The intent must name an explicit component; the class is loaded by that name, which
        // makes the cast to T unchecked.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity that the given one started last, started in turn. */
    protected <T extends Activity> T next(Activity from) throws Exception {
        return launch(shadowOf(from).getNextStartedActivity());
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 rounds of 25 ms give background work about ten seconds before the test fails; the
        // looper is idled at the start of each round, so results posted to it land before the
        // check.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Draws the activity's window into target/NAME.png. */
    protected File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if no target
        // folder exists there.
        File file = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
