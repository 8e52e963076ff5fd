/*
 * Follows one photo from the main menu through the filter screen into the editor as a photo
 * effect, and checks the filter tabs' slider, reset, apply, download and lock rules. openFilters
 * launches ActivityGPUImage and stores its pager, GPU image view and seek bar in fields that
 * chain, list, showTab and the tests then read, so it must run before them. Filters load and apply
 * asynchronously, so each check on a result first polls with waitFor. Filter state is read through
 * reflection on fields the concrete filter classes declare.
 */
package com.aldaren.photocollage.catfacepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldaren.photocollage.catfacepro.activity.ActivityCrop;
import com.aldaren.photocollage.catfacepro.activity.ActivityGPUImage;
import com.aldaren.photocollage.catfacepro.activity.ActivityMainMenu;
import com.aldaren.photocollage.catfacepro.activity.ActivityPhotoEditor;
import com.aldaren.photocollage.catfacepro.collage.widget.CollageGroupView;
import com.aldaren.photocollage.catfacepro.collage.widget.PhotoType;
import com.aldaren.photocollage.catfacepro.model.LockFilterType;
import com.aldaren.photocollage.catfacepro.tabview.GpuAdvanceFilterTabView;
import com.aldaren.photocollage.catfacepro.tabview.GpuBasicFilterTabView;
import com.aldaren.photocollage.catfacepro.tabview.GpuLookupFilterTabView;
import com.aldaren.photocollage.catfacepro.tabview.GpuToneCurveTabView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import unnamed.FilterAdapter;
import unnamed.FilterChain;
import unnamed.LookupFilter;
import unnamed.ShaderFilterBase;
import unnamed.StorageUtils;
import unnamed.ToneCurveFilter;

/**
 * One photo picked from the main menu goes through the filter screen, then into the editor
 * as a photo effect; and the filter tabs' rules.
 */
public class PhotoEditorTest extends PhotoJobBase {
    private ActivityGPUImage gpu;
    private ViewPager pager;
    private GPUImageView image;
    private SeekBar bar;

    @Test
    public void photoFilteredThenEditedWithEffectsAndCrop() throws Exception {
        // pickFromMenu taps the photo editor action, answers picker request 1004 with one 400×300
        // blue photo and returns the menu, which has then started the filter screen.
        ActivityMainMenu menu = pickFromMenu(R.id.ll_photo_editor, 1004, photo("blue.png", 400, 300, Color.BLUE));
        ShadowActivity.IntentForResult filters = shadowOf(menu).peekNextStartedActivityForResult();
        assertEquals(1006, filters.requestCode);
        openFilters(filters.intent);
        showTab(0);
        drag(bar, 1f);
        assertEquals(0.5f, value(chain().getFilters().get(0), "brightness"), 0.01f);
        Intent result = done(gpu);
        ArrayList<String> saved = result.getStringArrayListExtra("KEY_DATA_RESULT");
        // Filtered output is saved straight into the app's files directory.
        assertEquals(context.getFilesDir(), new File(saved.get(0)).getParentFile());

        shadowOf(menu).receiveResult(filters.intent, Activity.RESULT_OK, result);
        Intent start = shadowOf(menu).peekNextStartedActivity();
        assertEquals(ActivityPhotoEditor.class.getName(), start.getComponent().getClassName());
        // The filter result makes the menu open the editor with the PHOTO_EFFECT type ordinal.
        assertEquals(PhotoType.PHOTO_EFFECT.ordinal(), start.getIntExtra("KEY_TYPE_PHOTO", -1));
        final ActivityPhotoEditor editor = next(menu);
        final CollageGroupView collage = editor.findViewById(R.id.collage_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(collage) != null;
            }
        });
        // Kept so the wait below can detect a replaced bitmap by identity.
        final Bitmap before = shown(collage);

        tapItemWithId(editor.findViewById(R.id.navigation_tool), R.drawable.ic_photo_filter_black_24dp);
        ShadowActivity.IntentForResult effects = shadowOf(editor).getNextStartedActivityForResult();
        // The effect tool reopens the filter screen with the paths saved by the first pass.
        assertEquals(saved, effects.intent.getStringArrayListExtra("KEY_DATA_RESULT"));
        openFilters(effects.intent);
        result = done(gpu);
        shadowOf(editor).receiveResult(effects.intent, Activity.RESULT_OK, result);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(collage) != before;
            }
        });

        tapItemWithId(editor.findViewById(R.id.navigation_tool), R.drawable.ic_crop_black_24dp);
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(ActivityCrop.class.getName(), crop.getComponent().getClassName());
        // The crop screen receives, as its first path, the string the second filter result carries
        // under the same key.
        assertEquals(result.getStringExtra("KEY_DATA_RESULT"), crop.getStringArrayListExtra("KEY_DATA_RESULT").get(0));
    }

    @Test
    public void slidersSetTheFiltersAndResetOrApplyStartThemAfresh() throws Exception {
        openFilters(null);
        showTab(0);
        FilterChain first = chain();
        drag(bar, 1f);
        assertEquals(0.5f, value(first.getFilters().get(0), "brightness"), 0.01f);
        // each item keeps its own value
        tapItem(list(GpuBasicFilterTabView.class), 6);
        // Item 6 has not been touched yet, so it shows the midpoint 50 rather than item 0's 100.
        assertEquals(50, bar.getProgress());
        drag(bar, 0f);
        tapItem(list(GpuBasicFilterTabView.class), 0);
        assertEquals(100, bar.getProgress());

        // Reset empties the old chain and installs a new one with every filter at its neutral
        // value.
        gpu.findViewById(R.id.button_reset).performClick();
        assertNeutral(first);
        drag(bar, 0f);
        final FilterChain second = chain();
        assertEquals(-0.5f, value(second.getFilters().get(0), "brightness"), 0.01f);
        // Apply also swaps in a fresh chain, but asynchronously, hence the wait for a different
        // chain object.
        gpu.findViewById(R.id.button_apply).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chain() != second;
            }
        });
        assertNeutral(second);

        showTab(1);
        RecyclerView effects = list(GpuAdvanceFilterTabView.class);
        final FilterAdapter adapter = (FilterAdapter) effects.getAdapter();
        tapItem(effects, 1);
        // Tapping an Effects item makes that adapter item's own filter instance the image's
        // filter.
        FilterLoader.AdvanceFilter mono = (FilterLoader.AdvanceFilter) image.getFilter();
        assertSame(adapter.getItem(1).getFilter(), mono);
        assertEquals(50, bar.getProgress());
        drag(bar, 1f);
        // Intensity is progress divided by 50: 50 gives 1, 100 gives 2, 0 gives 0.
        assertEquals(2f, mono.intensity, 0.01f);

        // Reset keeps the selected effect and returns its intensity and the slider to the default
        // (1 and 50).
        gpu.findViewById(R.id.button_reset).performClick();
        assertEquals(50, bar.getProgress());
        assertEquals(1f, mono.intensity, 0f);
        drag(bar, 0f);
        assertEquals(0f, mono.intensity, 0.01f);
        gpu.findViewById(R.id.button_apply).performClick();
        // After apply the selection falls back to item 0 and the image holds a plain
        // ShaderFilterBase.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getSelectedPosition() == 0;
            }
        });
        assertEquals(ShaderFilterBase.class, image.getFilter().getClass());
        // chosen again, the effect starts from its default strength, as the slider does
        tapItem(effects, 1);
        assertEquals(50, bar.getProgress());
        assertEquals(1f, mono.intensity, 0f);
    }

    @Test
    public void serverGroupsFillTheTabsAndLockedFiltersStayLocked() throws Exception {
        openFilters(null);
        String[] titles = {"Adjust", "Effects", "Curves", "Colors"};
        // The pager has exactly four pages, titled in this order.
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals("3 filters", ((TextView) gpu.findViewById(R.id.total_filter)).getText().toString());

        showTab(2);
        tapItem(list(GpuToneCurveTabView.class), 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.getFilter() instanceof ToneCurveFilter;
            }
        });
        // The Curves filter keeps a 256-entry lookup per channel; a fade lifts the output for
        // input 0 above 0 and pulls the output for 255 below 255.
        int[][] fade = (int[][]) field(image.getFilter(), "curves");
        assertTrue("faded", fade[0][0] > 0 && fade[0][255] < 255);

        showTab(3);
        FilterAdapter colors = (FilterAdapter) list(GpuLookupFilterTabView.class).getAdapter();
        tapItem(list(GpuLookupFilterTabView.class), 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.getFilter() instanceof LookupFilter;
            }
        });
        // Once the Colors lookup is in place no progress dialog is left showing, and its
        // 512-pixel-wide image has been cached as 3/warm.png under the filter storage directory.
        assertNoProgressShowing();
        ShaderFilterBase warm = image.getFilter();
        assertEquals(512, ((Bitmap) field(warm, "bitmap")).getWidth());
        assertTrue(new File(StorageUtils.getStorageDir(context, "filter"), "3/warm.png").isFile());

        // A download cut off midway fails and leaves no file, so the next tap downloads it again.
        final File cold = new File(StorageUtils.getStorageDir(context, "filter"), "3/cold.png");
        // A loopback server on a free port with a backlog of one; it serves only the single
        // request that follows.
        final ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread() {
            public void run() {
                try (Socket socket = cut.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    // The header promises 99999 bytes but only three are sent, then the thread
                    // waits up to 5 seconds (500 × 10 ms) for cold.png to appear.
                    socket.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 99999\r\n\r\nPNG".getBytes());
                    for (int i = 0; i < 500 && !cold.exists(); i++) {
                        Thread.sleep(10);
                    }
                    // Zero linger makes the close reset the connection, so the client sees the
                    // download fail midway.
                    socket.setSoLinger(true, 0);
                } catch (Exception ignored) {
                }
            }
        }.start();
        // Points item 2's lookup image at the cutting server.
        colors.getItem(2).setPath("http://127.0.0.1:" + cut.getLocalPort() + "/lut/cold.png");
        tapItem(list(GpuLookupFilterTabView.class), 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        cut.close();
        assertEquals(gpu.getString(R.string.toast_download_error), ShadowToast.getTextOfLatestToast());
        // After the failed download the toast shows the download error and no partial file is
        // left.
        assertFalse(cold.exists());

        assertEquals(LockFilterType.LOCKED, colors.getItem(3).getLockType());
        // Tapping a locked item opens an unlock dialog naming the filter in parentheses.
        tapItem(list(GpuLookupFilterTabView.class), 3);
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertEquals("(Vintage)", ((TextView) unlock.findViewById(R.id.name_filter)).getText().toString());
        unlock.findViewById(R.id.button_rewarded).performClick();
        idle();
        // With no rewarded ad ready, another dialog appears and nothing changes: the item stays
        // locked, item 1 stays selected and the warm filter stays applied.
        assertTrue("ad not ready", ShadowDialog.getLatestDialog() != unlock && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(LockFilterType.LOCKED, colors.getItem(3).getLockType());
        assertEquals(1, colors.getSelectedPosition());
        assertSame(warm, image.getFilter());
    }

    /** The filter screen as the intent starts it (on a sample photo when null), groups loaded. */
    private void openFilters(Intent intent) throws Exception {
        // Without an intent, a sample blue photo is passed under the same key the menu uses.
        if (intent == null) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(photo("blue.png", 400, 300, Color.BLUE));
            intent = new Intent(context, ActivityGPUImage.class).putStringArrayListExtra("KEY_DATA_RESULT", paths);
        }
        gpu = launch(intent);
        pager = gpu.findViewById(R.id.view_pager);
        image = gpu.findViewById(R.id.gpu_image);
        bar = gpu.findViewById(R.id.seek_bar);
        // Ready once the photo is drawn and the Colors and Effects pages have built their lists.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() != null && list(GpuLookupFilterTabView.class) != null
                        && list(GpuAdvanceFilterTabView.class) != null;
            }
        });
    }

    private void showTab(int position) {
        pager.setCurrentItem(position);
        // Idling lets the pager create the page views that list looks for.
        idle();
    }

    /** The list of the filter page of the type. */
    private RecyclerView list(Class<?> type) {
        // Matches the page's exact class; returns null while no such page is attached, which is
        // why openFilters polls for it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getClass() == type) {
                return findList(pager.getChildAt(i));
            }
        }
        return null;
    }

    private FilterChain chain() {
        return (FilterChain) image.getFilter();
    }

    /** A fresh chain, every filter as the slider's midpoint leaves the picture. */
    private void assertNeutral(FilterChain old) throws Exception {
        // The old chain must be replaced and emptied, and the new one hold midpoint values:
        // brightness 0, contrast 1, saturation 1, temperature 5000 and vignette start 0.75 at
        // indexes 0, 1, 3, 5 and 6.
        assertNotSame(old, chain());
        assertTrue(old.getFilters().isEmpty());
        assertEquals(50, bar.getProgress());
        List<ShaderFilterBase> filters = chain().getFilters();
        assertEquals(0f, value(filters.get(0), "brightness"), 0f);
        assertEquals(1f, value(filters.get(1), "contrast"), 0f);
        assertEquals(1f, value(filters.get(3), "saturation"), 0f);
        assertEquals(5000f, value(filters.get(5), "temperature"), 0f);
        assertEquals(0.75f, value(filters.get(6), "vignetteStart"), 0f);
    }

    private static Bitmap shown(CollageGroupView collage) {
        // Returns the first layout's bitmap, or null while its image view has no drawable yet.
        BitmapDrawable photo = (BitmapDrawable) collage.getCollageLayoutAt(0).getCollageImageView().getDrawable();
        return photo == null ? null : photo.getBitmap();
    }

    private static float value(Object filter, String name) throws Exception {
        return (Float) field(filter, name);
    }

    /** A value a filter stand-in holds in a package-private field. */
    private static Object field(Object filter, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there rather than in a superclass.
        Field field = filter.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(filter);
    }
}
