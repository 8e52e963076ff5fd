package com.aldaren.photocollage.catfacepro;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Percent bar shown while a filter file downloads. get hands back the same dialog for the same
 * activity until it is dismissed.
 */
public class DownloadDialog extends ProgressDialog {
    private static DownloadDialog current;

    private DownloadDialog(Activity activity) {
        super(activity);
        setOwnerActivity(activity);
        setProgressStyle(STYLE_HORIZONTAL);
        setMax(100);
        setCancelable(false);
    }

    public static synchronized DownloadDialog get(Activity activity) {
        if (current == null || current.getOwnerActivity() != activity) {
            current = new DownloadDialog(activity);
        }
        return current;
    }

    @Override
    public void dismiss() {
        synchronized (DownloadDialog.class) {
            if (current == this) {
                current = null;
            }
        }
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception ignored) {
        }
    }
}
