/*
 * Converts seek-bar progress into a float range by linear interpolation.
 */
package unnamed;

public class MathUtils {

    /**
     * Maps value linearly from 0..100 (the seek bars' range) onto from..to; from may exceed to.
     * Example: 25 with -1 and 1 gives -0.5.
     */
    public static float scale(int value, float from, float to) {
        return from + (to - from) * value / 100f;
    }
}
