/*
 * Checks CollageLayoutHelper's cell geometry for one to nine photos, that a thumbnail asset exists
 * for each layout, and the layout panel's item count. It then checks CollageGroupView: padding and
 * rounded corners on cells, reuse of cells in place when the layout changes, and the single-photo
 * shapes from BoundPathFactory. Views live in a plain AppCompatActivity. Colours are read back by
 * drawing the group into a bitmap after idling the main looper, so pending layout passes have run.
 */
package com.aldaren.photocollage.catfacepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.aldaren.photocollage.catfacepro.collage.widget.CollageGroupView;
import com.aldaren.photocollage.catfacepro.collage.widget.CollageLayoutView;
import com.aldaren.photocollage.catfacepro.collage.widget.CollageType;
import com.aldaren.photocollage.catfacepro.widget.NavigationLayoutView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import unnamed.BoundPathFactory;
import unnamed.CollageLayoutHelper;
import unnamed.Sticker;

/**
 * The collage layouts: the cells each layout gives, padding and corners on them, the
 * single-photo shapes, and a thumbnail for each layout.
 */
public class CollageLayoutTest extends AppTestBase {

    @Test
    public void everyLayoutHasOneCellPerPhotoInsideTheCanvasAndAThumbnail() throws Exception {
        // A 1200 by 1200 canvas keeps the area sum exact: 1,440,000 is far below 2^24, the limit
        // of exact integers in a float.
        CollageLayoutHelper helper = new CollageLayoutHelper(1200, 1200);
        for (int photos = 1; photos <= 9; photos++) {
            // For each photo count, this is both the number of valid layout indexes and the number
            // of thumbnail files.
            int layouts = CollageLayoutHelper.getLayoutCount(photos);
            // One photo has a single rectangle here; its other layouts are BoundPathFactory's shapes.
            for (int n = 0; n < (photos == 1 ? 1 : layouts); n++) {
                ArrayList<Sticker> cells = helper.getItems(photos, n);
                assertEquals(photos, cells.size());
                // Rectangles don't overlap and, all together, cover the canvas.
                float area = 0;
                for (int i = 0; i < photos; i++) {
                    RectF box = box(cells.get(i));
                    // Each cell must be non-empty and lie within the canvas; a message such as 3/2
                    // names the photo count and the layout that failed.
                    assertTrue(photos + "/" + n, !box.isEmpty() && new RectF(0, 0, 1200, 1200).contains(box));
                    // A non-rectangular cell turns the sum into NaN, which skips the coverage
                    // check for that layout; the overlap check below runs only when cell i is a
                    // rectangle.
                    area += cells.get(i).isRectangle() ? box.width() * box.height() : Float.NaN;
                    for (int j = 0; j < i && cells.get(i).isRectangle(); j++) {
                        assertFalse(photos + "/" + n, RectF.intersects(box, box(cells.get(j))));
                    }
                }
                // Cells that do not overlap, stay inside the canvas and add up to 1200 * 1200 must
                // tile it exactly.
                assertTrue(photos + "/" + n, Float.isNaN(area) || area == 1200 * 1200f);
            }
            // The index one past the last layout gives null rather than an exception.
            assertNull(helper.getItems(photos, layouts));
            // Thumbnails are numbered from one: numbers 1 to layouts must open, and layouts + 1
            // must be missing, so the assets and the layout count agree.
            for (int n = 1; n <= layouts + 1; n++) {
                try {
                    // Opening the asset only proves it exists, so the stream is closed at once.
                    context.getAssets().open("layout/" + photos + "/" + n + ".png").close();
                    assertTrue("thumbnail without layout " + photos + "/" + n, n <= layouts);
                } catch (FileNotFoundException e) {
                    assertTrue("no thumbnail " + photos + "/" + n, n > layouts);
                }
            }
        }
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NavigationLayoutView panel = new NavigationLayoutView(host);
        panel.setLayoutIndex(3);
        panel.setLayoutIndex(10);
        // getChildAt(0) expects the RecyclerView to be the panel's first child; the count is read
        // after both index changes.
        assertEquals(7, ((RecyclerView) panel.getChildAt(0)).getAdapter().getItemCount());
    }

    @Test
    public void paddingHalvesOnInnerEdgesAndCornersRoundCells() {
        CollageGroupView group = group(300, 300);
        // Layout 0 for two photos puts the cells side by side, as the x positions below show; the
        // empty list means no photo paths.
        group.updateLayout(2, 0, new ArrayList<String>());
        // The photo collage starts with a tenth of the largest padding (300 / 12 / 10).
        assertEquals(2, group.getCurrentPadding());
        // Padding 20 on a 300 canvas: outer edges keep 20 and each inner edge 10, so each column
        // is (300 - 20 - 10 - 10 - 20) / 2 = 120 wide, the left one at x 20, the right at 20 + 120
        // + 20 = 160, and both are 300 - 40 = 260 tall.
        group.setPaddingLayout(20);
        CollageLayoutView left = group.getCollageLayoutAt(0);
        assertEquals(20f, left.getX(), 0f);
        assertEquals(20f, left.getY(), 0f);
        assertEquals(120, left.getLayoutParams().width);
        assertEquals(260, left.getLayoutParams().height);
        assertEquals(160f, group.getCollageLayoutAt(1).getX(), 0f);

        // A solid red bitmap, so any red pixel inside the left cell comes from this photo.
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        group.setCurrentImageBitmap(red, 0, "red");
        // (22, 22) lies just inside the left cell's top-left corner at (20, 20).
        assertEquals(Color.RED, pixel(group, 22, 22));
        group.setCornerLayout(100);
        // A radius of 100 cuts that corner away, while (80, 150), the middle of the left cell (20
        // + 60, 20 + 130), stays red.
        assertNotEquals(Color.RED, pixel(group, 22, 22));
        assertEquals(Color.RED, pixel(group, 80, 150));

        // The slanted pair reuses the cells, now outlined; the outline keeps the padding too.
        group.setCornerLayout(0);
        group.updateLayout(2, 4, new ArrayList<String>());
        // Idling lets the relayout posted by updateLayout run before the cells are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(left, group.getCollageLayoutAt(0));
        // The outline's bounds keep the padding of 20 at left and top, and at the bottom, 300 - 20
        // = 280.
        RectF outline = bounds(left.getBoundPath());
        assertEquals(20f, outline.left, 0.5f);
        assertEquals(20f, outline.top, 0.5f);
        assertEquals(280f, outline.bottom, 0.5f);

        // Cleared and set up again, the same layout is built afresh in place of the old one.
        group.clear();
        group.setup(300, 300, CollageType.PHOTO_COLLAGE);
        group.updateLayout(2, 4, new ArrayList<String>());
        // Exactly two children shows that clear removed the old cells rather than leaving them
        // beside the new ones.
        assertEquals(2, group.getChildCount());
        assertNotSame(left, group.getCollageLayoutAt(0));
    }

    @Test
    public void singlePhotoTakesEachShape() {
        // A 1000 by 800 canvas: its centred square is 800 wide and runs from x 100 to x 900.
        CollageGroupView group = group(1000, 800);
        // One photo has one layout for each BoundPathFactory shape.
        assertEquals(BoundPathFactory.COUNT, CollageLayoutHelper.getLayoutCount(1));
        group.updateLayout(1, 0, new ArrayList<String>());
        CollageLayoutView cell = group.getCollageLayoutAt(0);
        // Layout 0 is the plain rectangle that fills the whole canvas.
        assertEquals(new RectF(0, 0, 1000, 800), bounds(cell.getBoundPath()));
        for (int n = 1; n < BoundPathFactory.COUNT; n++) {
            group.updateLayout(1, n, new ArrayList<String>());
            // Changing the shape keeps the same cell view and only swaps its path.
            assertSame(cell, group.getCollageLayoutAt(0));
            // The shapes fill most of the centred square and cover its middle.
            RectF box = bounds(cell.getBoundPath());
            // The shape's bounds must fit the centred square with one pixel of slack on each side
            // (99 to 901 across, -1 to 801 down) and be wider than 600.
            assertTrue(n + " " + box, new RectF(99, -1, 901, 801).contains(box) && box.width() > 600);
            Region region = new Region();
            // The region is clipped to the canvas; the canvas centre (500, 400) must fall inside
            // the shape.
            region.setPath(cell.getBoundPath(), new Region(0, 0, 1000, 800));
            assertTrue(region.contains(500, 400));
        }
        Path last = cell.getBoundPath();
        // An index one past the last shape leaves the path untouched; assertSame requires the very
        // same object, not merely an equal shape.
        group.updateLayout(1, BoundPathFactory.COUNT, new ArrayList<String>());
        assertSame(last, cell.getBoundPath());
    }

    /** A collage set up in a RelativeLayout, as on the editor's canvas. */
    private CollageGroupView group(int width, int height) {
        // setup takes the host through resume, so the group is laid out once attached.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CollageGroupView group = new CollageGroupView(host);
        RelativeLayout canvas = new RelativeLayout(host);
        canvas.addView(group);
        host.setContentView(canvas);
        group.setup(width, height, CollageType.PHOTO_COLLAGE);
        return group;
    }

    /** The colour at a point of the collage as drawn after the pending layout. */
    private static int pixel(CollageGroupView group, int x, int y) {
        // Idling first lets pending layout changes apply before the bitmap is made; the group must
        // have a non-zero size by then.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(group.getWidth(), group.getHeight(), Bitmap.Config.ARGB_8888);
        group.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static RectF box(Sticker cell) {
        // Converts a cell's position and size into left, top, right and bottom edges.
        return new RectF(cell.getPosX(), cell.getPosY(), cell.getPosX() + cell.getWidth(), cell.getPosY() + cell.getHeight());
    }

    private static RectF bounds(Path path) {
        RectF box = new RectF();
        path.computeBounds(box, true);
        return box;
    }
}
