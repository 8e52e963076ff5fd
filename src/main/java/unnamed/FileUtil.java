/*
 * Returns the app's internal files directory, which needs no storage permission and is removed
 * with the app.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * The app's private files dir, where an edit step writes its result for the next screen.
     * Saved pictures go to StorageUtils.getStorageDir(context, "Pictures_CatFace365") instead.
     */
    public static File getOutputDir(Context context) {
        return context.getFilesDir();
    }
}
