/*
 * Resolves a named folder under the external storage root and creates it, with any missing
 * parents, before returning it.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * The named directory at the top of external storage, created when missing. The context is
     * unused.
     */
    public static File getStorageDir(Context context, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return dir;
    }
}
