/*
 * Follows the sticker path from the editor into the picker and back, and supplies openEditor and
 * clickTool to the other tests. openMoreStickers opens the editor's sticker tool, waits for its
 * "more" button and returns the result request. The test launches the picker on that intent, picks
 * a sticker, and hands the picker's result back with receiveResult; the sticker layer then gains
 * one image. A second round shows that the picker reopens on the album index returned with the
 * first pick, and that its recent tab lists that sticker first.
 */
package com.aldaren.photocollage.catfacepro;

import static com.aldaren.photocollage.catfacepro.FrameTest.clickTab;
import static com.aldaren.photocollage.catfacepro.FrameTest.grid;
import static com.aldaren.photocollage.catfacepro.FrameTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldaren.photocollage.catfacepro.activity.ActivityPhotoEditor;
import com.aldaren.photocollage.catfacepro.activity.ActivitySticker;
import com.aldaren.photocollage.catfacepro.collage.widget.CollageGroupView;
import com.aldaren.photocollage.catfacepro.collage.widget.PhotoType;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import unnamed.StickerAdapter;

/**
 * The sticker picker: the editor's sticker tool, "more", the albums from the content
 * server, the sticker placed on the canvas and kept among the recent ones. Also the editor helpers
 * the share and editor tests use.
 */
public class StickerTest extends AppTestBase {

    @Test
    public void stickerPickedInPickerIsPlacedAndShownInRecent() throws Exception {
        ActivityPhotoEditor editor = openEditor(this, PhotoType.PHOTO_COLLAGE, "a", "b");
        final ViewGroup stickers = editor.findViewById(R.id.sticker_layer);
        ShadowActivity.IntentForResult request = openMoreStickers(editor);
        assertEquals(ActivitySticker.class.getName(), request.intent.getComponent().getClassName());
        ActivitySticker picker = launch(request.intent);
        clickTab(this, picker, "Hats");
        // Adapter position 2 is the third sticker, and the expected URL ends in 3.png, so sticker
        // files are numbered from 1.
        grid(this, picker.getWindow().getDecorView()).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Picking a sticker finishes the picker at once, with its result already set.
        assertTrue(picker.isFinishing());
        Intent sticker = shadowOf(picker).getResultIntent();
        String url = sticker.getStringExtra("KEY_DATA_RESULT");
        assertTrue(url, url.endsWith("/img/sticker/hats/3.png"));

        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), sticker);
        // The sticker image loads after the result is received, so the test waits for both the
        // child view and its drawable.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stickers.getChildCount() == 1 && ((ImageView) stickers.getChildAt(0)).getDrawable() != null;
            }
        });
        editor.findViewById(R.id.navigation_done).performClick();
        // Done keeps the placed sticker, so the layer still holds exactly one child.
        assertEquals(1, stickers.getChildCount());

        // Next time the picker opens on the album the sticker came from, and Recent holds it first.
        request = openMoreStickers(editor);
        // The two defaults differ (-1 and -2), so two missing extras cannot pass as equal.
        assertEquals(sticker.getIntExtra("KEY_INDEX", -1), request.intent.getIntExtra("KEY_INDEX", -2));
        picker = launch(request.intent);
        clickTab(this, picker, context.getString(R.string.navigation_text_recent));
        StickerAdapter recent = (StickerAdapter) grid(this, picker.getWindow().getDecorView()).getAdapter();
        assertEquals(url, recent.getItem(0).getBitmapUrl());
    }

    /** Opens the editor's sticker panel and taps "more" once the panel's albums are there. */
    private ShadowActivity.IntentForResult openMoreStickers(final ActivityPhotoEditor editor) throws Exception {
        clickTool(editor, R.drawable.ic_face_black_24dp);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return editor.findViewById(R.id.btn_open_new) != null;
            }
        });
        editor.findViewById(R.id.btn_open_new).performClick();
        // The request being read here is the one the "more" click just started.
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /** Scrolls the editor's tool strip until the tool (named by its icon) shows, and taps it. */
    static void clickTool(Activity editor, int icon) {
        // The strip is the first child of the tool container; if it is not a RecyclerView, this
        // cast fails.
        RecyclerView strip = (RecyclerView) ((ViewGroup) editor.findViewById(R.id.navigation_tool)).getChildAt(0);
        // Scrolls one position at a time and idles the looper so newly visible items get bound. It
        // stops once a view with that id exists or every position has been tried. If the view is
        // never found, the click below throws NullPointerException.
        for (int i = 0; editor.findViewById(icon) == null && i < strip.getAdapter().getItemCount(); i++) {
            strip.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        editor.findViewById(icon).performClick();
    }

    /** The editor as the main menu opens it, on new photos, once its first cell shows its photo. */
    static ActivityPhotoEditor openEditor(AppTestBase test, PhotoType type, String... names) throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        for (String name : names) {
            // Each photo gets a red value of 60 times its index (0, then 60, then 120), so the
            // cells' images differ.
            photos.add(photo(name, Color.rgb(60 * photos.size(), 120, 200)));
        }
        // The photo type goes in as its ordinal, and the photo list under KEY_DATA_RESULT.
        ActivityPhotoEditor editor = test.launch(new Intent(test.context, ActivityPhotoEditor.class)
                .putExtra("KEY_TYPE_PHOTO", type.ordinal()).putStringArrayListExtra("KEY_DATA_RESULT", photos));
        final CollageGroupView collage = editor.findViewById(R.id.collage_view);
        test.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A cell may not exist yet, so the null check must run before isBitmapDisplayed.
                return collage.getCollageLayoutAt(0) != null && collage.getCollageLayoutAt(0).isBitmapDisplayed();
            }
        });
        return editor;
    }
}
