/*
 * Builds the six outline paths for a given canvas size. All but the first are fitted inside the
 * largest centred square, so they stay symmetric on a non-square canvas. The list order is the
 * layout order, and COUNT must match the number of paths added.
 */
package unnamed;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * Outlines for the one-photo collage: the whole canvas, then a circle, heart, star, hexagon and
 * diamond in the centred square. Layout n of one photo is path n - 1.
 */
public class BoundPathFactory {

    /** How many outlines createPaths gives, whatever the size. */
    public static final int COUNT = 6;

    public static ArrayList<Path> createPaths(int width, int height) {
        ArrayList<Path> paths = new ArrayList<>();
        // Example: a 1200x800 canvas gives s = 800, l = 200 and t = 0, so the shapes span x from
        // 200 to 1000.
        float s = Math.min(width, height);
        float l = (width - s) / 2f;
        float t = (height - s) / 2f;

        Path rect = new Path();
        rect.addRect(0, 0, width, height, Path.Direction.CW);
        paths.add(rect);

        Path circle = new Path();
        circle.addCircle(l + s / 2f, t + s / 2f, s / 2f, Path.Direction.CW);
        paths.add(circle);

        float cx = l + s / 2f;
        Path heart = new Path();
        // The heart starts at the notch a quarter of the way down. It draws the left lobe down to
        // the bottom tip at t + s, then the right lobe back up, mirrored about cx.
        heart.moveTo(cx, t + s * 0.25f);
        heart.cubicTo(cx, t, l, t, l, t + s * 0.3f);
        heart.cubicTo(l, t + s * 0.6f, cx, t + s * 0.8f, cx, t + s);
        heart.cubicTo(cx, t + s * 0.8f, l + s, t + s * 0.6f, l + s, t + s * 0.3f);
        heart.cubicTo(l + s, t, cx, t, cx, t + s * 0.25f);
        heart.close();
        paths.add(heart);

        // Ten corners alternating between the full radius and 0.45 of it make a five-pointed star.
        // With inner 1 all corners sit on the circle, giving the hexagon and the diamond, which is
        // a square turned 45 degrees.
        paths.add(polygon(l, t, s, 10, 0.45f));
        paths.add(polygon(l, t, s, 6, 1f));
        paths.add(polygon(l, t, s, 4, 1f));
        return paths;
    }

    // count corners on the square's inscribed circle, starting at the top; odd corners sit at
    // inner times the radius (a star when inner < 1).
    private static Path polygon(float l, float t, float s, int count, float inner) {
        Path path = new Path();
        float r = s / 2f;
        for (int i = 0; i < count; i++) {
            // Angles start at -90 degrees, which is the top point in screen coordinates where y
            // grows downward.
            double a = -Math.PI / 2 + 2 * Math.PI * i / count;
            float d = i % 2 == 0 ? r : r * inner;
            float x = (float) (l + r + d * Math.cos(a));
            float y = (float) (t + r + d * Math.sin(a));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }
}
