/*
 * Crop flow tests. The first picks two photos into a collage and taps the second cell to open its
 * tools. It crops that cell's photo and hands the editor the crop's result, checking that only
 * that cell changes. It then runs effects on each cell and checks that each keeps its own output
 * file, and that a flipped and turned cell reaches the effects screen already transformed. The
 * second drives the crop screen directly: ratio items, clockwise turning, the oval crop's
 * transparent corners, and closing with no result.
 */
package com.aldaren.photocollage.catfacepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.aldaren.photocollage.catfacepro.activity.ActivityCrop;
import com.aldaren.photocollage.catfacepro.activity.ActivityGPUImage;
import com.aldaren.photocollage.catfacepro.activity.ActivityPhotoEditor;
import com.aldaren.photocollage.catfacepro.collage.widget.CollageGroupView;
import com.aldaren.photocollage.catfacepro.collage.widget.CollageLayoutView;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * A collage cell's photo cropped from the editor's cell tools; and the crop screen's
 * ratios, shapes and turning.
 */
public class CropTest extends PhotoJobBase {
    /**
     * Set by open and replaced on every call, so they always refer to the latest crop screen.
     */
    private ActivityCrop cropper;
    private CropImageView view;

    @Test
    public void cellPhotoCroppedFromTheEditor() throws Exception {
        String green = photo("green.png", 300, 400, Color.GREEN);
        // The halves photo goes into cell 0 and the green one into cell 1.
        ActivityPhotoEditor editor = next(pickFromMenu(R.id.ll_photo_collage, 1001, halves("halves.png"), green));
        final CollageGroupView collage = editor.findViewById(R.id.collage_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(collage, 0) != null && shown(collage, 1) != null;
            }
        });
        // An extra idle lets layout finish before cell 0's bitmap is kept for the identity check
        // further down.
        idle();
        Bitmap first = shown(collage, 0);
        // Tapping cell 1 selects it, and the crop tool starts the crop screen for its photo.
        ShadowActivity.IntentForResult start = cellTools(editor, collage.getCollageLayoutAt(1), R.drawable.ic_crop_black_24dp);
        assertSame(collage.getCollageLayoutAt(1), collage.getCollageLayoutSelected());
        // The crop screen gets the green photo's path as the first entry of KEY_DATA_RESULT, the
        // same key it uses for its answer.
        assertEquals(green, start.intent.getStringArrayListExtra("KEY_DATA_RESULT").get(0));

        open(start.intent);
        // Ratio item 0 gives a square, which the wait below checks once the editor shows the
        // result.
        tapItem(findList(cropper.findViewById(R.id.recycler_view)), 0);
        Intent result = done(cropper);
        // A rectangular crop is saved as JPEG, while the oval crop in the other test is PNG, since
        // JPEG has no alpha.
        assertTrue(result.getStringExtra("KEY_DATA_RESULT").endsWith(".jpg"));
        // The editor receives the crop's result as if the screen had returned it.
        shadowOf(editor).receiveResult(start.intent, Activity.RESULT_OK, result);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The new bitmap loads asynchronously; equal sides show that the square crop has
                // replaced the green photo.
                return shown(collage, 1).getWidth() == shown(collage, 1).getHeight();
            }
        });
        // Cell 0 still holds the very same bitmap object, so cropping one cell does not reload the
        // other.
        assertSame(first, shown(collage, 0));

        // Effects on each cell keep a file each, and a flipped and turned cell reaches effects so.
        String cropped = effects(editor, cellTools(editor, collage.getCollageLayoutAt(1), R.drawable.ic_photo_filter_black_24dp));
        start = cellTools(editor, collage.getCollageLayoutAt(0), R.drawable.ic_flip_horizontal_24dp,
                R.drawable.ic_rotate_left_black_24dp, R.drawable.ic_photo_filter_black_24dp);
        // Flipping moves red from the left to the right, and turning left brings the right side to
        // the top, so the image is taller than wide, red at the top and blue at the bottom.
        Bitmap turned = decode(start.intent.getStringArrayListExtra("KEY_DATA_RESULT").get(0));
        assertTrue(turned.getHeight() > turned.getWidth());
        assertColor(Color.RED, turned.getPixel(5, 5));
        assertColor(Color.BLUE, turned.getPixel(5, turned.getHeight() - 5));
        // Cell 0's effects give a path different from cell 1's, and cell 1 still keeps its own
        // file.
        assertNotEquals(cropped, effects(editor, start));
        assertEquals(cropped, collage.getCollageLayoutAt(1).getImageFilePath());
        Bitmap square = decode(cropped);
        // Cell 1's file is still the square crop after its effects.
        assertEquals(square.getWidth(), square.getHeight());
    }

    @Test
    public void ratiosShapeAndTurnTheCrop() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(halves("halves.png"));
        // The crop screen is started directly, with one path in the list extra.
        Intent intent = new Intent(context, ActivityCrop.class).putStringArrayListExtra("KEY_DATA_RESULT", paths);
        open(intent);
        RecyclerView ratios = findList(cropper.findViewById(R.id.recycler_view));
        // Width of the loaded bitmap, which the full-width crop and the turned crop are checked
        // against.
        int width = ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
        // Items 3 and 7 give 16:9 and 3:4; assertRatio allows 0.02 for pixel rounding.
        tapItem(ratios, 3);
        assertRatio(16, 9);
        tapItem(ratios, 7);
        assertRatio(3, 4);
        tapItem(ratios, 2);
        // After item 2 the crop spans the bitmap's full width.
        assertEquals(width, view.getCroppedImage().getWidth());
        // turned clockwise, the left half is on top
        cropper.findViewById(R.id.navigation_rotate).performClick();
        Bitmap turned = view.getCroppedImage();
        // A quarter turn swaps the sides, so the old width becomes the height.
        assertEquals(width, turned.getHeight());
        assertColor(Color.RED, turned.getPixel(turned.getWidth() / 2, 5));
        assertColor(Color.BLUE, turned.getPixel(turned.getWidth() / 2, turned.getHeight() - 5));

        // The oval crop keeps the rectangle's size but clears everything outside the ellipse, so
        // the corners checked below are fully transparent.
        cropper.findViewById(R.id.navigation_crop_oval).performClick();
        Intent result = done(cropper);
        assertTrue(result.getBooleanExtra("KEY_CROP_TYPE", false));
        assertTrue(result.getStringExtra("KEY_DATA_RESULT").endsWith(".png"));
        Bitmap oval = decode(result.getStringExtra("KEY_DATA_RESULT"));
        assertEquals(0, Color.alpha(oval.getPixel(0, 0)));
        assertEquals(0, Color.alpha(oval.getPixel(oval.getWidth() - 1, oval.getHeight() - 1)));
        // A quarter of the way down the middle lies inside the ellipse and in the top half, which
        // is red after the turn.
        assertColor(Color.RED, oval.getPixel(oval.getWidth() / 2, oval.getHeight() / 4));

        // A fresh crop screen from the same intent; close must finish it with RESULT_CANCELED and
        // no data.
        open(intent);
        cropper.findViewById(R.id.navigation_close).performClick();
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
        assertNull(shadowOf(cropper).getResultIntent());
    }

    private void open(Intent intent) throws Exception {
        cropper = launch(intent);
        view = cropper.findViewById(R.id.crop_image_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getCroppedImage stays null until the image has loaded, so this waits for the
                // load.
                return view.getCroppedImage() != null;
            }
        });
        // The idle after the wait lets layout settle before items are tapped.
        idle();
    }

    private void assertRatio(int x, int y) {
        Bitmap crop = view.getCroppedImage();
        // Compared as width over height, for example 16 / 9 = 1.78, within 0.02.
        assertEquals(x + ":" + y, (float) x / y, (float) crop.getWidth() / crop.getHeight(), 0.02f);
    }

    /** A finger on the cell opens the cell tools, whose tools act on release; what the last started. */
    private static ShadowActivity.IntentForResult cellTools(ActivityPhotoEditor editor, CollageLayoutView cell, int... tools) {
        int[] at = new int[2];
        // Window coordinates, so the tap through the decor view reaches the cell as a real touch
        // would.
        cell.getLocationInWindow(at);
        tap(editor.getWindow().getDecorView(), at[0] + cell.getWidth() / 2, at[1] + cell.getHeight() / 2);
        for (int tool : tools) {
            // (5, 5) lies inside the tool item, and the tool acts when the finger is released.
            tap(itemWithId(editor.findViewById(R.id.navigation_collage), tool), 5, 5);
        }
        // Read once, after all the tools have run.
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /** The filter screen the editor started, done at once and answered; the path it gave back. */
    private String effects(ActivityPhotoEditor editor, ShadowActivity.IntentForResult start) throws Exception {
        // The filter screen's image loads in the background, so done is pressed only after it
        // shows.
        final ActivityGPUImage gpu = launch(start.intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) gpu.findViewById(R.id.gpu_image)).getDrawable() != null;
            }
        });
        Intent result = done(gpu);
        final String path = result.getStringExtra("KEY_DATA_RESULT");
        final CollageGroupView collage = editor.findViewById(R.id.collage_view);
        shadowOf(editor).receiveResult(start.intent, Activity.RESULT_OK, result);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The editor shows the returned path as its current image once it has taken the
                // result.
                return path.equals(collage.getCurrentImageFilePath());
            }
        });
        return path;
    }

    private static Bitmap shown(CollageGroupView collage, int cell) {
        BitmapDrawable drawable = (BitmapDrawable) collage.getCollageLayoutAt(cell).getCollageImageView().getDrawable();
        // Null before the cell's image loads, which the tests' waits rely on.
        return drawable == null ? null : drawable.getBitmap();
    }

    private static void tap(View target, float x, float y) {
        // Down and up 50 ms apart at one point make a tap; idling then lets click handlers posted
        // to the looper run.
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
