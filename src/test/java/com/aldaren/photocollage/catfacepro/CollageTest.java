/*
 * End-to-end collage flow. Photos are picked through the main menu's collage entry, and the editor
 * opens with one cell per photo. Each step taps a tool in the strip and then an item in the list
 * of the panel that tool opens. The first test runs layout, ratio, border, background colour,
 * sticker, text, drawing and filter, then shares and compares the saved file with the canvas as it
 * was shown. The second checks that changing the ratio keeps the border gaps, the background
 * pattern and the photos in place.
 */
package com.aldaren.photocollage.catfacepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.aldaren.photocollage.catfacepro.activity.ActivityPhotoEditor;
import com.aldaren.photocollage.catfacepro.activity.ActivityShare;
import com.aldaren.photocollage.catfacepro.collage.widget.CollageGroupView;
import com.aldaren.photocollage.catfacepro.collage.widget.CollageLayoutView;
import com.aldaren.photocollage.catfacepro.widget.NavigationBackgroundView;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;

import unnamed.StorageUtils;

/**
 * Photos picked from the main menu laid out as a collage, edited, saved to the album and
 * shared; and the layout rules the collage rests on.
 */
public class CollageTest extends PhotoJobBase {
    /**
     * Set by openCollage at the start of each test and read by the helpers below.
     */
    private ActivityPhotoEditor editor;
    private CollageGroupView collage;
    private View canvas;

    @Test
    public void collageEditedSavedAndShared() throws Exception {
        // The first photo has two coloured halves; the second is plain green, 300 by 400.
        openCollage(halves("halves.png"), photo("green.png", 300, 400, Color.GREEN));
        // the photo fills its tall cell centred: where its halves meet is the cell's middle
        Bitmap first = picture(cell(0));
        // Points five pixels either side of the centre must fall on different halves, which holds
        // only when the photo is centred in its cell.
        assertColor(Color.RED, first.getPixel(first.getWidth() / 2 - 5, first.getHeight() / 2));
        assertColor(Color.BLUE, first.getPixel(first.getWidth() / 2 + 5, first.getHeight() / 2));
        tool(R.drawable.ic_dashboard_black_24dp);
        // Layout item 1 for two photos stacks the cells, so the second cell's top must be more
        // than 100 pixels below the first's.
        tapItem(list(R.id.navigation_layout), 1);
        assertTrue("one above the other", cell(1).getY() > cell(0).getY() + 100);
        tool(R.drawable.ic_aspect_ratio_black_24dp);
        tapItem(list(R.id.navigation_ratio), 1);
        // Ratio item 1 gives width to height of 4:3, checked as 4h == 3w so that no division
        // rounds.
        assertEquals(4 * canvas.getHeight(), 3 * canvas.getWidth());
        tool(R.drawable.ic_border_all_black_24dp);
        // 1f drags the border slider to its far end.
        drag((SeekBar) editor.findViewById(R.id.seekBarBorder), 1f);
        tool(R.drawable.ic_texture_black_24dp);
        // The expected colour comes from the panel's own getColorAt, so the check does not depend
        // on the palette.
        tapItem(list(R.id.recycler_view_color), 3);
        NavigationBackgroundView backgrounds = editor.findViewById(R.id.navigation_background);
        assertEquals(backgrounds.getColorAt(3), collage.getBackgroundColor());
        tool(R.drawable.ic_face_black_24dp);
        // Stickers load in the background, so the test waits until the list has items before
        // tapping the first.
        tapItem(waitForList(R.id.navigation_sticker), 0);
        tool(R.drawable.ic_text_editor);
        ((EditText) editor.findViewById(R.id.text_input)).setText("Hi");
        // Leaving the field ends the typing, as back does.
        editor.findViewById(R.id.text_input).clearFocus();
        // Two children in the layer: the sticker from before and the new text.
        assertEquals(2, ((ViewGroup) editor.findViewById(R.id.sticker_layer)).getChildCount());
        tool(R.drawable.ic_text_draw);
        View drawing = editor.findViewById(R.id.drawing_view);
        // A down, move and up stroke along y 12 from x 10 to x 120; the point (40, 12) on it is
        // checked in the saved file.
        for (int[] p : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 120}}) {
            drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, p[0], p[1], 12, 0));
        }
        tool(R.drawable.ic_filter_b_and_w_black_24dp);
        tapItem(waitForList(R.id.navigation_filter), 2);
        // Half way on the filter slider, which the later check reads as an alpha of about 0.5 on
        // the filter image.
        drag((SeekBar) editor.findViewById(R.id.seekBarFilter), 0.5f);
        editor.findViewById(R.id.navigation_done).performClick();
        assertEquals(2, ((ViewGroup) editor.findViewById(R.id.sticker_layer)).getChildCount());
        final ImageView filter = editor.findViewById(R.id.filter_image);
        // The filtered image arrives later, so the looper is pumped until the image view has a
        // drawable.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return filter.getDrawable() != null;
            }
        });
        assertEquals(0.5f, filter.getAlpha(), 0.02f);
        // The canvas as shown, kept for comparison with the saved file.
        Bitmap shown = picture(canvas);

        tool(R.drawable.ic_share_black_24dp);
        // Sharing saves the picture first and only then starts the share screen, so the test waits
        // for that intent.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(editor).peekNextStartedActivity() != null;
            }
        });
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ActivityShare.class.getName(), share.getComponent().getClassName());
        assertNoProgressShowing();
        File saved = new File(share.getStringExtra("KEY_FILE_PATH"));
        // The file must land in the Pictures_CatFace365 folder at the top of external storage.
        assertEquals(StorageUtils.getStorageDir(context, "Pictures_CatFace365"), saved.getParentFile());
        Bitmap picture = decode(saved.getPath());
        assertEquals(canvas.getWidth(), picture.getWidth());
        assertEquals(canvas.getHeight(), picture.getHeight());
        // the stroke, the text sticker, a cell and the border as the canvas showed them
        for (int[] p : new int[][]{{40, 12}, {canvas.getWidth() / 2, canvas.getHeight() / 2}, {60, 80}, {4, 100}}) {
            assertColor(shown.getPixel(p[0], p[1]), picture.getPixel(p[0], p[1]));
        }
        // Checking red outright means the match above cannot pass with the stroke missing from
        // both images.
        assertColor(Color.RED, picture.getPixel(40, 12));
    }

    @Test
    public void ratioRefitsCellsKeepingBorderPatternAndPhotos() throws Exception {
        // Plain-coloured photos, one landscape and one portrait, so any pixel in a cell shows
        // which photo is there.
        openCollage(photo("red.png", 400, 300, Color.RED), photo("green.png", 300, 400, Color.GREEN));
        tool(R.drawable.ic_texture_black_24dp);
        View patterns = editor.findViewById(R.id.navigation_background).findViewById(R.id.frame_content);
        // Pattern item 0 loads in the background, and the corner pixel leaves white once the
        // pattern is drawn.
        tapItem(waitForList(patterns), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return picture(canvas).getPixel(0, 0) != Color.WHITE;
            }
        });
        // The pattern's colour at the corner, used below to recognise background showing through.
        int pattern = picture(canvas).getPixel(0, 0);
        tool(R.drawable.ic_border_all_black_24dp);
        SeekBar border = editor.findViewById(R.id.seekBarBorder);
        drag(border, 1f);
        tool(R.drawable.ic_aspect_ratio_black_24dp);
        tapItem(list(R.id.navigation_ratio), 2);
        // Ratio item 2 gives width to height of 16:9; a delta of 16 allows one pixel of rounding
        // in the height, since that height is multiplied by 16.
        assertEquals(16 * canvas.getHeight(), 9 * canvas.getWidth(), 16);
        // the gap between the cells is still the margin at the edges
        int p = border.getProgress();
        assertEquals(p, cell(0).getY(), 0.5f);
        // Cell 1 spans the full height less p at the top and at the bottom.
        assertEquals(canvas.getHeight() - 2 * p, cell(1).getHeight(), 1f);
        assertEquals(p, cell(1).getX() - cell(0).getX() - cell(0).getWidth(), 1f);
        assertEquals(canvas.getWidth() - p, cell(1).getX() + cell(1).getWidth(), 1f);
        Bitmap shown = picture(canvas);
        // Three pixels above the bottom edge, in the middle, lies in the margin, so the pattern
        // must show there rather than a photo.
        assertColor(pattern, shown.getPixel(canvas.getWidth() / 2, canvas.getHeight() - 3));
        assertColor(Color.RED, shown.getPixel(p + 3, p + 3));
        assertColor(Color.GREEN, shown.getPixel(canvas.getWidth() - p - 3, canvas.getHeight() - p - 3));
        // the size slider shrinks the cells inside the background
        tool(R.drawable.ic_border_all_black_24dp);
        // Size 0 shrinks the cells, so (p + 3, p + 3), red before, now shows the pattern.
        drag((SeekBar) editor.findViewById(R.id.seekBarSize), 0f);
        assertColor(pattern, picture(canvas).getPixel(p + 3, p + 3));
    }

    /** The editor the main menu opens for the photos, all of them shown. */
    private void openCollage(final String... paths) throws Exception {
        // next follows the activity that the pick started, which is the editor.
        editor = next(pickFromMenu(R.id.ll_photo_collage, 1001, paths));
        collage = editor.findViewById(R.id.collage_view);
        canvas = editor.findViewById(R.id.canvas_view);
        // Cells fill in the background; the wait ends once the last cell exists and shows a
        // drawable.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cell(paths.length - 1) != null
                        && cell(paths.length - 1).getCollageImageView().getDrawable() != null;
            }
        });
        // One more idle, so layout posted after the last image arrived has run.
        idle();
    }

    private CollageLayoutView cell(int index) {
        // May be null before the cells are made, which openCollage's wait checks for.
        return collage.getCollageLayoutAt(index);
    }

    private RecyclerView list(int panel) {
        return findList(editor.findViewById(panel));
    }

    /** A tool of the strip; it closes the open panel, keeping its changes. */
    private void tool(int icon) {
        // Tools are found by icon resource rather than by position in the strip.
        tapItemWithId(editor.findViewById(R.id.navigation_tool), icon);
    }

    private RecyclerView waitForList(int panel) throws Exception {
        return waitForList(editor.findViewById(panel));
    }

    private RecyclerView waitForList(final View panel) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Some panels fill their lists in the background, so this waits until the list
                // exists and its adapter has at least one item.
                return findList(panel) != null && findList(panel).getAdapter().getItemCount() > 0;
            }
        });
        return findList(panel);
    }
}
