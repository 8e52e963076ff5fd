/*
 * Closes a resource in cleanup code where a null reference or a failed close must not reach the
 * caller.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /** Closes c, ignoring null and any IOException. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
