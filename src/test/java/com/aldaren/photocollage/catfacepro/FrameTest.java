/*
 * Covers the frame flow from the main menu through the frame picker to the editor, and exports
 * static helpers that other tests import. Nothing moves between activities on its own. A test
 * launches the menu and takes the for-result intent it starts, launches the picker with that
 * intent, and hands the picker's result back to the menu with receiveResult. It then launches
 * whatever the menu starts next. clickTab, grid and findGrid find and drive the picker's pager and
 * its grid; photo writes a solid-color PNG into emulated storage; touch taps a view's centre.
 * Before each test, StartTest.forgetHome resets home state so tests start alike.
 */
package com.aldaren.photocollage.catfacepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldaren.photocollage.catfacepro.activity.ActivityMainMenu;
import com.aldaren.photocollage.catfacepro.activity.ActivityPhotoEditor;
import com.aldaren.photocollage.catfacepro.activity.ActivityPhotoFrame;
import com.aldaren.photocollage.catfacepro.activity.ActivityPickImage;
import com.aldaren.photocollage.catfacepro.collage.widget.CollageGroupView;
import com.aldaren.photocollage.catfacepro.collage.widget.CollageLayoutView;
import com.aldaren.photocollage.catfacepro.collage.widget.PhotoType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Photo frames: the main menu, the frame picker fed by the content server, the frame
 * editor. Also the picker helpers the sticker, share and editor tests use.
 */
public class FrameTest extends AppTestBase {

    @Before
    public void freshHome() throws Exception {
        StartTest.forgetHome();
    }

    @Test
    public void frameFromMainMenuOpensFrameEditor() throws Exception {
        ActivityMainMenu menu = launch(new Intent(context, ActivityMainMenu.class));
        menu.findViewById(R.id.ll_photo_frames).performClick();
        // The request is kept whole because its intent is needed again later, to deliver the
        // picker's result back to the menu.
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(1003, request.requestCode);
        ActivityPhotoFrame picker = launch(request.intent);
        // The server's categories are tabs; "Pair" (the second) holds frames for two photos.
        clickTab(this, picker, "Pair");
        // Adapter position 1 is the second frame on the Pair tab. The result's KEY_INDEX of 1,
        // checked below, is that position.
        grid(this, picker.getWindow().getDecorView()).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent frame = shadowOf(picker).getResultIntent();
        assertTrue(picker.isFinishing());
        assertTrue(frame.getStringExtra("KEY_DATA_RESULT").endsWith("/img/frame/pair/2.png"));
        assertEquals(2, frame.getIntExtra("KEY_ITEM_COUNT", 0));
        assertEquals("0", frame.getStringExtra("KEY_ITEM_POSITION"));
        assertEquals(1, frame.getIntExtra("KEY_INDEX", -1));

        // Cleared so that the next started activity read back is the one opened by the result, not
        // the picker started earlier.
        shadowOf(menu).clearNextStartedActivities();
        shadowOf(menu).receiveResult(request.intent, shadowOf(picker).getResultCode(), frame);
        Intent open = shadowOf(menu).getNextStartedActivity();
        // The menu passes the photo type as its enum ordinal. A missing extra gives -1 and fails
        // the compare.
        assertEquals(PhotoType.PHOTO_FRAMES.ordinal(), open.getIntExtra("KEY_TYPE_PHOTO", -1));
        final ActivityPhotoEditor editor = launch(open);
        final CollageGroupView collage = editor.findViewById(R.id.collage_view);
        final ImageView frameView = editor.findViewById(R.id.frame_image);
        // The frame drawable and the cells appear asynchronously. Cell 1 existing is the sign that
        // a two-photo layout is built.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return frameView.getDrawable() != null && collage.getCollageLayoutAt(1) != null;
            }
        });
        // Two empty cells under the frame; touching one asks for its photo, which it then shows.
        assertNull(collage.getCollageLayoutAt(2));
        final CollageLayoutView cell = collage.getCollageLayoutAt(1);
        assertFalse(cell.isBitmapDisplayed());
        // A tap on an empty cell starts the image picker for a result, limited to one image by
        // KEY_MAX_IMAGE.
        touch(editor, cell);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ActivityPickImage.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1, pick.intent.getIntExtra("KEY_MAX_IMAGE", 0));
        ArrayList<String> photo = new ArrayList<>();
        photo.add(photo("frame-cell", Color.BLUE));
        // The path is handed back as if the picker had returned it. The cell then loads the file,
        // so the next step waits until the cell displays a bitmap.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_DATA_RESULT", photo));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cell.isBitmapDisplayed();
            }
        });
        assertEquals(photo.get(0), cell.getImageFilePath());
        // Only the touched cell gets the photo; cell 0 stays empty.
        assertFalse(collage.getCollageLayoutAt(0).isBitmapDisplayed());

        // Saved, the picture shows the photo through the frame's clear middle, the border on top.
        shadowOf(editor).clickMenuItem(R.id.menu_action_done);
        // Saving finishes asynchronously and then starts the next screen for a result, with the
        // saved file in KEY_FILE_PATH. Peek is used so that the intent stays queued for the read
        // below.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(editor).peekNextStartedActivityForResult() != null;
            }
        });
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getNextStartedActivityForResult().intent.getStringExtra("KEY_FILE_PATH"));
        // The sampled point is the cell's centre in canvas coordinates: the cell's window position
        // minus the canvas's, plus half the cell's size. For example, a canvas at (0,100) and a
        // 200x100 cell at (20,150) give (120,100).
        int[] canvasAt = new int[2];
        int[] cellAt = new int[2];
        editor.findViewById(R.id.canvas_view).getLocationInWindow(canvasAt);
        cell.getLocationInWindow(cellAt);
        PhotoJobBase.assertColor(Color.BLUE, saved.getPixel(cellAt[0] - canvasAt[0] + cell.getWidth() / 2,
                cellAt[1] - canvasAt[1] + cell.getHeight() / 2));
        // Pixel (1,1) of the saved picture must match the frame bitmap's corner, which shows the
        // border drawn over the photos.
        PhotoJobBase.assertColor(((BitmapDrawable) frameView.getDrawable()).getBitmap().getPixel(0, 0), saved.getPixel(1, 1));
    }

    @Test
    public void badFrameResultShowsErrorAndPickerKeepsFramesForPhotoCount() throws Exception {
        ActivityMainMenu menu = launch(new Intent(context, ActivityMainMenu.class));
        menu.findViewById(R.id.ll_photo_frames).performClick();
        Intent picker = shadowOf(menu).getNextStartedActivityForResult().intent;
        shadowOf(menu).clearNextStartedActivities();
        // Given a frame result it cannot use, the menu starts nothing and shows the error toast
        // instead.
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("KEY_DATA_RESULT", "http://127.0.0.1/f.png").putExtra("KEY_ITEM_COUNT", 6));
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(context.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());

        // Opened for a photo count (as the editor does), the picker offers only frames for it.
        ActivityPhotoFrame frames = launch(picker.putExtra("KEY_ITEM_COUNT", 3));
        // Called only to wait until the picker's grid has rows, so the tabs exist before they are
        // counted.
        grid(this, frames.getWindow().getDecorView());
        assertEquals(1, tabs(frames, "Trio").size());
        assertEquals(0, tabs(frames, "Pair").size() + tabs(frames, "Single").size());
    }

    private static ArrayList<View> tabs(Activity activity, String name) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose content description contains the name, ignoring case. A missing tab
        // gives an empty list rather than an error.
        activity.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    /** Taps the pager tab with the name, then draws frames while the clock runs so the pager scrolls. */
    static void clickTab(AppTestBase test, Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        grid(test, root);
        tabs(activity, name).get(0).performClick();
        // An off-screen bitmap the size of the root serves as the draw target. Each draw pass lets
        // the pager's scroll animation advance.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty steps of 20 ms move the main looper one second in total, with a draw after each
        // step.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
    }

    /** The grid under root that is on screen (a pager's other pages are not) once it has rows. */
    static RecyclerView grid(AppTestBase test, final View root) throws Exception {
        // A one-element array, because the anonymous Callable can only write through a final
        // reference. It holds the grid found by the last successful poll.
        final RecyclerView[] grid = new RecyclerView[1];
        test.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (grid[0] = findGrid(root)) != null;
            }
        });
        return grid[0];
    }

    private static RecyclerView findGrid(View view) {
        // A RecyclerView qualifies only if it has laid-out rows and part of it is on screen;
        // off-screen pager pages fail getGlobalVisibleRect. The search is depth first and returns
        // the first match in child order.
        if (view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0 && view.getGlobalVisibleRect(new Rect())) {
            return (RecyclerView) view;
        }
        // For a view that is not a group, the instanceof check fails before the cast, so the loop
        // does not run and null is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findGrid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A small picture file in the emulated storage. */
    static String photo(String name, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name + ".png");
        // 64x48 pixels in one color. Writing to an existing name overwrites the file, because
        // FileOutputStream truncates it.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so pixels read back keep the exact color; the quality of 100 has no
        // effect for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** A finger down and up on the screen, in the middle of the view. */
    private static void touch(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Down, then up at the same time and point, with no move in between, reads as a tap.
        // Coordinates are in window space, matching getLocationInWindow.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
    }
}
