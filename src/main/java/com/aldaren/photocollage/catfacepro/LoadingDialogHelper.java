package com.aldaren.photocollage.catfacepro;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One modal spinner per activity: getInstance hands back the same dialog for the same activity,
 * so show and dismiss can be called on separately obtained instances.
 */
public class LoadingDialogHelper extends ProgressDialog {
    private static LoadingDialogHelper current;

    private LoadingDialogHelper(Activity activity) {
        super(activity);
        setOwnerActivity(activity);
        setCancelable(false);
    }

    public static synchronized LoadingDialogHelper getInstance(Activity activity) {
        if (current == null || current.getOwnerActivity() != activity) {
            current = new LoadingDialogHelper(activity);
        }
        return current;
    }

    /**
     * Safe to call after the activity has started finishing or when the dialog is not showing.
     * The next getInstance then makes a new dialog, so no finished activity is kept.
     */
    @Override
    public void dismiss() {
        synchronized (LoadingDialogHelper.class) {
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
