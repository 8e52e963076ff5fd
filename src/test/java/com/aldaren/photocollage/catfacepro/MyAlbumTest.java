/*
 * Fills the album folder with files of set modification times, then checks the album grid, its
 * refresh when it regains focus, and the pager opened from it. Before each test, home state is
 * reset, storage permissions are granted and the folder is resolved. save writes an 8x8 PNG and
 * stamps its time. shown waits for the tab's content to be a given view kind. count builds a
 * condition on the grid adapter's size. The album orders files by modification time, newest first,
 * not by name.
 */
package com.aldaren.photocollage.catfacepro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.aldaren.photocollage.catfacepro.activity.ActivityMainMenu;
import com.aldaren.photocollage.catfacepro.activity.ActivityMyAlbum;
import com.aldaren.photocollage.catfacepro.activity.ActivityMyPhoto;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import unnamed.StorageUtils;

/**
 * "My photos" lists the pictures saved in the app's album folder, newest first, and a tap
 * opens the photo pager at that picture.
 */
public class MyAlbumTest extends AppTestBase {
    private File dir;

    @Before
    public void albumFolder() throws Exception {
        StartTest.forgetHome();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Files from save go to this folder, the one the album lists.
        dir = StorageUtils.getStorageDir(context, "Pictures_CatFace365");
    }

    @Test
    public void myPhotosOpensThePagerAtTheTappedPicture() throws Exception {
        // The times only need to be distinct and increasing. mid.jpg holds PNG bytes and is still
        // listed, while notes.txt is not, so the grid has 3 entries.
        String old = save("old.png", 1000000L);
        String mid = save("mid.jpg", 2000000L);
        String last = save("new.png", 3000000L);
        new File(dir, "notes.txt").createNewFile();
        ActivityMainMenu menu = launch(new Intent(context, ActivityMainMenu.class));
        menu.findViewById(R.id.ll_my_photo).performClick();
        ActivityMyAlbum album = next(menu);
        RecyclerView grid = shown(album, RecyclerView.class);
        waitFor(count(grid, 3));

        // A picture saved while another screen was on top shows once the album has focus again.
        String newest = save("newest.png", 4000000L);
        // Sends the window a focus gain, which should make the album reload and pick up the fourth
        // file.
        album.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        waitFor(count(grid, 4));

        // Position 1 is the second newest file, new.png. The full ordered list is passed along,
        // and the pager opens at that index.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(Arrays.asList(newest, last, mid, old), intent.getStringArrayListExtra("KEY_DATA_RESULT"));
        ActivityMyPhoto photo = launch(intent);
        ViewPager pager = (ViewPager) ((ViewGroup) photo.findViewById(R.id.content_view)).getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
        // The title is the index plus one over the total: item 1 shows 2/4, and item 3 shows 4/4.
        assertEquals("2/4", photo.getSupportActionBar().getTitle());
        pager.setCurrentItem(3);
        assertEquals("4/4", photo.getSupportActionBar().getTitle());
    }

    /** Rule: an empty album offers a retry. */
    @Test
    public void emptyAlbumOffersRetry() throws Exception {
        ActivityMyAlbum album = launch(new Intent(context, ActivityMyAlbum.class));
        // With no pictures, the tab shows a Button instead of the grid.
        Button retry = shown(album, Button.class);
        assertEquals(album.getString(R.string.label_touch_retry), retry.getText());
        // Retry after a picture arrives shows it.
        save("one.png", 1000000L);
        // Retry lists the folder again, so the picture saved since then appears.
        retry.performClick();
        waitFor(count(shown(album, RecyclerView.class), 1));
    }

    private String save(String name, long modified) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The stamped time is what sets the order. Files written back to back would otherwise have
        // nearly the same time.
        file.setLastModified(modified);
        return file.getAbsolutePath();
    }

    /** The album tab's content, once it is of the given kind. */
    private <T extends View> T shown(ActivityMyAlbum album, final Class<T> kind) throws Exception {
        final ViewGroup tab = (ViewGroup) ((ViewGroup) album.findViewById(R.id.content_view)).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return kind.isInstance(tab.getChildAt(0));
            }
        });
        // The child is read again rather than kept from the poll; by now it is known to be of the
        // given kind.
        return kind.cast(tab.getChildAt(0));
    }

    private Callable<Boolean> count(final RecyclerView grid, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Compares the adapter's item count rather than the laid-out children, so rows off
                // screen still count.
                return grid.getAdapter().getItemCount() == count;
            }
        };
    }
}
