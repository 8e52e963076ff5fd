package com.aldaren.photocollage.catfacepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.aldaren.photocollage.catfacepro.activity.ActivityMainMenu;
import com.aldaren.photocollage.catfacepro.activity.ActivityPickImage;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Shared by the photo job tests: sample photos, the main menu's picker answered with them, and
 * taps and slider drags as a finger gives them.
 */
public abstract class PhotoJobBase extends AppTestBase {

    /** The home config an earlier test kept names that test's server. */
    @Before
    public void forgetHomeConfig() throws Exception {
        Field home = ActivityMainMenu.class.getDeclaredField("cachedHome");
        home.setAccessible(true);
        home.set(null, null);
    }

    /** A one-colour photo in the emulated storage; its path. */
    protected static String photo(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return photo(name, bitmap);
    }

    /** A 400x300 photo, its left half red and its right half blue; its path. */
    protected static String halves(String name) throws Exception {
        Bitmap halves = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        Canvas right = new Canvas(halves);
        right.clipRect(200, 0, 400, 300);
        right.drawColor(Color.BLUE);
        return photo(name, halves);
    }

    protected static String photo(String name, Bitmap bitmap) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /** The picture a file holds. */
    protected static Bitmap decode(String path) throws Exception {
        FileInputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /** Taps the main menu's tile with storage granted and answers its picker with the photos. */
    protected ActivityMainMenu pickFromMenu(int tile, int request, String... paths) throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityMainMenu menu = launch(new Intent(context, ActivityMainMenu.class));
        menu.findViewById(tile).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(ActivityPickImage.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(request, pick.requestCode);
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("KEY_DATA_RESULT", new ArrayList<>(Arrays.asList(paths))));
        return menu;
    }

    /** Done in the screen's menu; the result it finishes with. */
    protected Intent done(final Activity screen) throws Exception {
        shadowOf(screen).clickMenuItem(R.id.menu_action_done);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNoProgressShowing();
        return shadowOf(screen).getResultIntent();
    }

    /** Every progress dialog shown so far has been closed. */
    protected static void assertNoProgressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    /** Lets posted work and the next frames run. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps a list's item, scrolled into view first. */
    protected static void tapItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Taps the item with the id in the list under the view, scrolling along the list to it. */
    protected static void tapItemWithId(View parent, int id) {
        itemWithId(parent, id).performClick();
        idle();
    }

    /** The item with the id in the list under the view, the list scrolled to show it. */
    protected static View itemWithId(View parent, int id) {
        RecyclerView list = findList(parent);
        for (int i = 0; i < list.getAdapter().getItemCount() && list.findViewById(id) == null; i++) {
            list.scrollToPosition(i);
            idle();
        }
        return list.findViewById(id);
    }

    /** The first list under the view, or null. */
    protected static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Drags the slider's thumb to the fraction of its track and lets go. */
    protected static void drag(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
        idle();
    }

    /** What the view shows. */
    protected static Bitmap picture(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Equal within what JPEG and anti-aliasing change. */
    protected static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                    (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 24);
        }
    }
}
