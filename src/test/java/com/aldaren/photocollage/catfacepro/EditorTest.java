/*
 * Drives the photo editor under Robolectric through helpers from the sticker and frame tests.
 * openEditor is given a photo type and photo names, clickTool taps a tool in the editor's strip,
 * and grid returns the visible item list once it has rows. The first test checks that Back is
 * taken twice: once to close the sticker panel and undo what was placed, and once more to finish.
 * The second waits for the canvas to take the photo's proportions, then checks the order of the
 * effect tools and the intent the first one starts.
 */
package com.aldaren.photocollage.catfacepro;

import static com.aldaren.photocollage.catfacepro.FrameTest.grid;
import static com.aldaren.photocollage.catfacepro.StickerTest.clickTool;
import static com.aldaren.photocollage.catfacepro.StickerTest.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.aldaren.photocollage.catfacepro.activity.ActivityGPUImage;
import com.aldaren.photocollage.catfacepro.activity.ActivityPhotoEditor;
import com.aldaren.photocollage.catfacepro.collage.widget.CollageGroupView;
import com.aldaren.photocollage.catfacepro.collage.widget.PhotoType;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * The editor's own rules: Back closes an open panel, taking off what was placed while it was
 * open, before it leaves; a single photo (the effect path) gets the extended tools and a canvas of
 * its shape.
 */
public class EditorTest extends AppTestBase {

    @Test
    public void backClosesOpenPanelBeforeLeaving() throws Exception {
        ActivityPhotoEditor editor = openEditor(this, PhotoType.PHOTO_COLLAGE, "p1", "p2");
        ViewGroup stickers = editor.findViewById(R.id.sticker_layer);
        clickTool(editor, R.drawable.ic_face_black_24dp);
        // Tapping the first item of the sticker grid places one sticker on the layer, which gives
        // the child count of 1 checked next.
        grid(this, editor.findViewById(R.id.navigation_sticker)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, stickers.getChildCount());

        // The first Back only hides the panel and removes the sticker placed while it was open, so
        // the activity is not finishing yet. Only the second Back ends it.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.panel_view).getVisibility());
        assertEquals(0, stickers.getChildCount());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void effectPathHasExtendedToolsAndPhotoShapedCanvas() throws Exception {
        ActivityPhotoEditor editor = openEditor(this, PhotoType.PHOTO_EFFECT, "wide");
        final View canvas = editor.findViewById(R.id.canvas_view);
        // The photo is 64x48: once loaded, the canvas takes its 4:3 shape.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Cross-multiplied, width*3 against height*4, so no division is needed. The slack
                // of 4 allows for pixel rounding: a 640x480 canvas gives 1920 against 1920, and a
                // 640x479 canvas gives 1920 against 1916, which still passes.
                return Math.abs(canvas.getWidth() * 3 - canvas.getHeight() * 4) <= 4;
            }
        });
        // The tool strip is the first child of navigation_tool. Each tool view's id is its icon's
        // drawable resource, so the ids give the order: filter, crop, black-and-white.
        RecyclerView strip = (RecyclerView) ((ViewGroup) editor.findViewById(R.id.navigation_tool)).getChildAt(0);
        assertEquals(R.drawable.ic_photo_filter_black_24dp, strip.getChildAt(0).getId());
        assertEquals(R.drawable.ic_crop_black_24dp, strip.getChildAt(1).getId());
        assertEquals(R.drawable.ic_filter_b_and_w_black_24dp, strip.getChildAt(2).getId());

        strip.getChildAt(0).performClick();
        // Tapping the first tool starts the effects screen. Its KEY_DATA_RESULT list carries the
        // image path of collage cell 0, the single photo here.
        Intent effects = shadowOf(editor).getNextStartedActivity();
        assertEquals(ActivityGPUImage.class.getName(), effects.getComponent().getClassName());
        assertEquals(((CollageGroupView) editor.findViewById(R.id.collage_view)).getCollageLayoutAt(0).getImageFilePath(),
                effects.getStringArrayListExtra("KEY_DATA_RESULT").get(0));
    }
}
