/*
 * Turns a cell's outline in canvas pixels into the clip path and corner points of its view. The
 * outline is shrunk by moving every edge inward along its normal and intersecting each pair of
 * neighbouring moved edges. The corners are then rounded with quadratic curves. Points are made
 * relative to the view by subtracting the sticker's position.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;

import com.aldaren.photocollage.catfacepro.collage.widget.BorderView;
import com.aldaren.photocollage.catfacepro.collage.widget.CollageLayoutView;

import java.util.ArrayList;

/**
 * Shapes a collage cell's view. A rectangle needs no outline (the view clips itself to a rounded
 * rectangle); a non-rectangular cell gets its outline moved in by the padding, with rounded
 * corners, as the view's clip path and touch outline.
 */
public class CollageItemHelper {

    /**
     * An edge on the canvas border (read from the border view's size) moves in by the whole
     * padding, an edge shared with another cell by half, as for rectangles.
     */
    public static void applyLayout(CollageLayoutView view, BorderView border, Sticker item, int padding, int corner) {
        if (item.isRectangle()) {
            view.setBoundPath(null);
            view.setPointPathList(null);
            return;
        }
        float[] p = item.getPoints();
        // Points come as x, y pairs, so n is the corner count.
        int n = p.length / 2;
        float width = border.getLayoutParams().width;
        float height = border.getLayoutParams().height;
        float cx = 0;
        float cy = 0;
        for (int i = 0; i < n; i++) {
            // This averages the corners into a centroid. For a convex cell it lies inside, which
            // lets each edge find its inward side.
            cx += p[2 * i] / n;
            cy += p[2 * i + 1] / n;
        }

        // Edge i runs from point i to point i + 1; its moved line passes (lx, ly) along (dx, dy).
        float[] lx = new float[n];
        float[] ly = new float[n];
        float[] dx = new float[n];
        float[] dy = new float[n];
        for (int i = 0; i < n; i++) {
            float x0 = p[2 * i];
            float y0 = p[2 * i + 1];
            float x1 = p[2 * ((i + 1) % n)];
            float y1 = p[2 * ((i + 1) % n) + 1];
            dx[i] = x1 - x0;
            dy[i] = y1 - y0;
            float length = (float) Math.hypot(dx[i], dy[i]);
            float nx = -dy[i] / length;
            float ny = dx[i] / length;
            // The normal (-dy, dx) may point outward. If the centroid lies behind it, it is
            // flipped, so the offset always moves into the cell.
            if ((cx - x0) * nx + (cy - y0) * ny < 0) {
                nx = -nx;
                ny = -ny;
            }
            // Only vertical or horizontal edges lying on or past the canvas border count as outer,
            // and a slanted edge always gets half the padding. Example: padding 20 moves a left
            // border edge in by 20 and a shared divider in by 10 from each side, so two cells end
            // 20 apart.
            boolean outer = (x0 == x1 && (x0 <= 0 || x0 >= width)) || (y0 == y1 && (y0 <= 0 || y0 >= height));
            float d = outer ? padding : padding / 2f;
            lx[i] = x0 + nx * d;
            ly[i] = y0 + ny * d;
        }

        // Corner i is where the moved edges i - 1 and i meet, in the view's own coordinates.
        ArrayList<PointF> points = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int j = (i + n - 1) % n;
            // This solves lx[j] + t*dx[j] = lx[i] + u*dx[i], and the same for y, for t using cross
            // products. t is how far along edge j's moved line the corner lies.
            float t = ((lx[i] - lx[j]) * dy[i] - (ly[i] - ly[j]) * dx[i]) / (dx[j] * dy[i] - dy[j] * dx[i]);
            points.add(new PointF(lx[j] + t * dx[j] - item.getPosX(), ly[j] + t * dy[j] - item.getPosY()));
        }

        // Each corner is cut at up to corner pixels along both edges and bent with a curve.
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            PointF a = points.get((i + n - 1) % n);
            PointF v = points.get(i);
            PointF b = points.get((i + 1) % n);
            float da = (float) Math.hypot(a.x - v.x, a.y - v.y);
            float db = (float) Math.hypot(b.x - v.x, b.y - v.y);
            // The cut is capped at half the shorter neighbouring side, so two cuts on one side
            // never overlap. With corner 30 and a 40-pixel side, r is 20.
            float r = Math.min(corner, Math.min(da, db) / 2f);
            float startX = v.x + (a.x - v.x) * r / da;
            float startY = v.y + (a.y - v.y) * r / da;
            if (i == 0) {
                path.moveTo(startX, startY);
            } else {
                path.lineTo(startX, startY);
            }
            // The curve uses the unrounded corner as its control point and ends r along the next
            // side, where the next iteration's lineTo picks up.
            path.quadTo(v.x, v.y, v.x + (b.x - v.x) * r / db, v.y + (b.y - v.y) * r / db);
        }
        path.close();

        view.setBoundPath(path);
        view.setPointPathList(points);
    }
}
