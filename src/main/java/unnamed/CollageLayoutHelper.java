/*
 * Holds every collage layout as integer coordinates on a 12 by 12 grid and scales one layout at a
 * time to the canvas size given to the constructor. getItems turns each cell into a Sticker whose
 * position and size are the cell's bounding box. A cell with more than four numbers also keeps its
 * scaled corner points, which CollageItemHelper later shrinks and rounds. For one photo,
 * getLayoutCount reports BoundPathFactory's outline count rather than the table's single entry.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The collage layouts. Layout type is the photo count (1 to 9), sub type the layout's index. Each
 * cell is given in twelfths of the canvas: four numbers are a rectangle (left, top, right,
 * bottom), more are a convex outline (x, y pairs). Thumbnails are assets/layout/type/(sub type + 1).png.
 */
public class CollageLayoutHelper {

    /**
     * Indexed as [photo count - 1][sub type][cell][coordinate]. Every layout in group k has
     * exactly k cells, and outline points are listed in order around the cell.
     */
    private static final int[][][][] LAYOUTS = {
            // 1 photo (a photo collage uses BoundPathFactory's outlines instead)
            {{{0, 0, 12, 12}}},
            // 2 photos
            {{{0, 0, 6, 12}, {6, 0, 12, 12}},
                    {{0, 0, 12, 6}, {0, 6, 12, 12}},
                    {{0, 0, 8, 12}, {8, 0, 12, 12}},
                    {{0, 0, 12, 8}, {0, 8, 12, 12}},
                    {{0, 0, 8, 0, 4, 12, 0, 12}, {8, 0, 12, 0, 12, 12, 4, 12}}},
            // 3 photos
            {{{0, 0, 4, 12}, {4, 0, 8, 12}, {8, 0, 12, 12}},
                    {{0, 0, 12, 4}, {0, 4, 12, 8}, {0, 8, 12, 12}},
                    {{0, 0, 6, 12}, {6, 0, 12, 6}, {6, 6, 12, 12}},
                    {{0, 0, 6, 6}, {0, 6, 6, 12}, {6, 0, 12, 12}},
                    {{0, 0, 12, 6}, {0, 6, 6, 12}, {6, 6, 12, 12}},
                    {{0, 0, 6, 6}, {6, 0, 12, 6}, {0, 6, 12, 12}},
                    {{0, 0, 5, 0, 3, 12, 0, 12}, {5, 0, 9, 0, 7, 12, 3, 12}, {9, 0, 12, 0, 12, 12, 7, 12}}},
            // 4 photos
            {{{0, 0, 6, 6}, {6, 0, 12, 6}, {0, 6, 6, 12}, {6, 6, 12, 12}},
                    {{0, 0, 3, 12}, {3, 0, 6, 12}, {6, 0, 9, 12}, {9, 0, 12, 12}},
                    {{0, 0, 12, 3}, {0, 3, 12, 6}, {0, 6, 12, 9}, {0, 9, 12, 12}},
                    {{0, 0, 8, 12}, {8, 0, 12, 4}, {8, 4, 12, 8}, {8, 8, 12, 12}},
                    {{0, 0, 12, 8}, {0, 8, 4, 12}, {4, 8, 8, 12}, {8, 8, 12, 12}},
                    {{0, 0, 12, 0, 6, 6}, {12, 0, 12, 12, 6, 6}, {12, 12, 0, 12, 6, 6}, {0, 12, 0, 0, 6, 6}}},
            // 5 photos
            {{{0, 0, 6, 6}, {6, 0, 12, 6}, {0, 6, 4, 12}, {4, 6, 8, 12}, {8, 6, 12, 12}},
                    {{0, 0, 4, 6}, {4, 0, 8, 6}, {8, 0, 12, 6}, {0, 6, 6, 12}, {6, 6, 12, 12}},
                    {{0, 0, 6, 6}, {0, 6, 6, 12}, {6, 0, 12, 4}, {6, 4, 12, 8}, {6, 8, 12, 12}},
                    {{0, 0, 6, 12}, {6, 0, 9, 6}, {9, 0, 12, 6}, {6, 6, 9, 12}, {9, 6, 12, 12}},
                    {{0, 0, 12, 4}, {0, 4, 6, 8}, {6, 4, 12, 8}, {0, 8, 6, 12}, {6, 8, 12, 12}}},
            // 6 photos
            {{{0, 0, 6, 4}, {6, 0, 12, 4}, {0, 4, 6, 8}, {6, 4, 12, 8}, {0, 8, 6, 12}, {6, 8, 12, 12}},
                    {{0, 0, 4, 6}, {4, 0, 8, 6}, {8, 0, 12, 6}, {0, 6, 4, 12}, {4, 6, 8, 12}, {8, 6, 12, 12}},
                    {{0, 0, 8, 8}, {8, 0, 12, 4}, {8, 4, 12, 8}, {0, 8, 4, 12}, {4, 8, 8, 12}, {8, 8, 12, 12}},
                    {{0, 0, 6, 6}, {6, 0, 12, 6}, {0, 6, 3, 12}, {3, 6, 6, 12}, {6, 6, 9, 12}, {9, 6, 12, 12}}},
            // 7 photos
            {{{0, 0, 4, 4}, {4, 0, 8, 4}, {8, 0, 12, 4}, {0, 4, 12, 8}, {0, 8, 4, 12}, {4, 8, 8, 12},
                    {8, 8, 12, 12}},
                    {{0, 0, 6, 6}, {6, 0, 12, 3}, {6, 3, 12, 6}, {0, 6, 3, 12}, {3, 6, 6, 12}, {6, 6, 9, 12},
                            {9, 6, 12, 12}},
                    {{0, 0, 4, 6}, {0, 6, 4, 12}, {4, 0, 8, 4}, {4, 4, 8, 8}, {4, 8, 8, 12}, {8, 0, 12, 6},
                            {8, 6, 12, 12}}},
            // 8 photos
            {{{0, 0, 3, 6}, {3, 0, 6, 6}, {6, 0, 9, 6}, {9, 0, 12, 6}, {0, 6, 3, 12}, {3, 6, 6, 12},
                    {6, 6, 9, 12}, {9, 6, 12, 12}},
                    {{0, 0, 6, 3}, {6, 0, 12, 3}, {0, 3, 6, 6}, {6, 3, 12, 6}, {0, 6, 6, 9}, {6, 6, 12, 9},
                            {0, 9, 6, 12}, {6, 9, 12, 12}},
                    {{0, 0, 6, 6}, {6, 0, 9, 3}, {9, 0, 12, 3}, {6, 3, 9, 6}, {9, 3, 12, 6}, {0, 6, 4, 12},
                            {4, 6, 8, 12}, {8, 6, 12, 12}},
                    {{0, 0, 4, 4}, {4, 0, 8, 4}, {8, 0, 12, 4}, {0, 4, 6, 8}, {6, 4, 12, 8}, {0, 8, 4, 12},
                            {4, 8, 8, 12}, {8, 8, 12, 12}}},
            // 9 photos
            {{{0, 0, 4, 4}, {4, 0, 8, 4}, {8, 0, 12, 4}, {0, 4, 4, 8}, {4, 4, 8, 8}, {8, 4, 12, 8},
                    {0, 8, 4, 12}, {4, 8, 8, 12}, {8, 8, 12, 12}},
                    {{0, 0, 6, 6}, {6, 0, 9, 3}, {9, 0, 12, 3}, {6, 3, 9, 6}, {9, 3, 12, 6}, {0, 6, 3, 12},
                            {3, 6, 6, 12}, {6, 6, 9, 12}, {9, 6, 12, 12}},
                    {{0, 0, 3, 4}, {3, 0, 6, 4}, {6, 0, 9, 4}, {9, 0, 12, 4}, {0, 4, 12, 8}, {0, 8, 3, 12},
                            {3, 8, 6, 12}, {6, 8, 9, 12}, {9, 8, 12, 12}},
                    {{0, 0, 6, 4}, {6, 0, 12, 4}, {0, 4, 4, 8}, {4, 4, 8, 8}, {8, 4, 12, 8}, {0, 8, 3, 12},
                            {3, 8, 6, 12}, {6, 8, 9, 12}, {9, 8, 12, 12}}}
    };

    /**
     * The canvas size in pixels that grid units are scaled to. It is fixed per helper, so a new
     * size needs a new helper.
     */
    private final int width;
    private final int height;

    public CollageLayoutHelper(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** How many layouts there are for this photo count (1 to 9). */
    public static int getLayoutCount(int layoutIndex) {
        // Example: 3 photos gives 7, the number of entries in group 3, and 1 photo gives 6. There
        // is no range check, so 0 or a value above 9 throws ArrayIndexOutOfBoundsException.
        return layoutIndex == 1 ? BoundPathFactory.COUNT : LAYOUTS[layoutIndex - 1].length;
    }

    /**
     * The cells of one layout in canvas pixels: position and size are the cell's bounding box, and a
     * non-rectangular cell also gets its outline (Sticker.getPoints). Null for an unknown layout.
     */
    public ArrayList<Sticker> getItems(int layoutType, int layoutSubType) {
        // Valid types are 1 to 9, and valid sub types run from 0 to the group's length minus one.
        // Anything else returns null rather than throwing.
        if (layoutType < 1 || layoutType > LAYOUTS.length || layoutSubType < 0
                || layoutSubType >= LAYOUTS[layoutType - 1].length) {
            return null;
        }
        ArrayList<Sticker> items = new ArrayList<>();
        for (int[] cell : LAYOUTS[layoutType - 1][layoutSubType]) {
            float[] points = new float[cell.length];
            // The box starts at opposite extremes, left at width and right at 0, so the first
            // point sets both.
            float left = width;
            float top = height;
            float right = 0;
            float bottom = 0;
            // A rectangle's four numbers are read as two points, top-left and bottom-right, so the
            // same loop yields its box.
            for (int i = 0; i < cell.length; i += 2) {
                // Dividing by 12f after the integer multiply keeps the fraction: on a 1000-wide
                // canvas, 4 becomes 333.33 rather than being truncated.
                points[i] = cell[i] * width / 12f;
                points[i + 1] = cell[i + 1] * height / 12f;
                left = Math.min(left, points[i]);
                right = Math.max(right, points[i]);
                top = Math.min(top, points[i + 1]);
                bottom = Math.max(bottom, points[i + 1]);
            }
            // Example: cell {0, 0, 8, 0, 4, 12, 0, 12} on a 1200x1200 canvas gives the box 0, 0,
            // 800, 1200 and keeps its four scaled points.
            Sticker item = new Sticker(left, top, right - left, bottom - top, EditMode.NONE);
            // A cell of exactly four numbers is always a rectangle, so an outline needs at least
            // three points (six numbers), as in the triangles of the four-photo set.
            if (cell.length > 4) {
                item.setPoints(points);
            }
            items.add(item);
        }
        return items;
    }
}
