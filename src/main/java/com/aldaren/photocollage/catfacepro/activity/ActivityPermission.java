/*
 * Base activity for screens that need storage access at run time. On Android versions before M,
 * hasAllPermissions reports everything granted; on later versions it checks each entry from
 * getRequiredPermissions. When the explanation dialog is shown and the user taps OK,
 * requestPermissionsWithRationale asks the system, after a snackbar if a rationale is due. The
 * answer arrives in onRequestPermissionsResult. There, onPermissionsGranted runs only when every
 * entry was granted, and any refusal offers the app settings page instead.
 */
package com.aldaren.photocollage.catfacepro.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.aldaren.photocollage.catfacepro.R;

import unnamed.ConnectivityUtils;

/**
 * Base for screens that need storage access. Subclasses may override getRequiredPermissions,
 * getPermissionMessageRes and onPermissionsGranted.
 */
@SuppressLint("Registered")
public class ActivityPermission extends SuperActivity {

    /**
     * Request code passed to every requestPermissions call here; onRequestPermissionsResult
     * ignores answers that carry any other code.
     */
    public static final int REQUEST_PERMISSIONS = 1003;
    /**
     * Empty hook that subclasses override to continue once every required permission is granted.
     */
    protected void onPermissionsGranted() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, which can arrive when the request is interrupted, skips both the
        // success hook and the refusal dialog.
        if (requestCode == REQUEST_PERMISSIONS && grantResults != null && grantResults.length > 0) {
            boolean granted = true;
            for (int i = 0; i < grantResults.length; i++) {
                // The flag holds only the latest result. The first refusal shows a dialog leading
                // to the app settings page and stops the scan, so onPermissionsGranted is reached
                // only when every entry was granted.
                granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    try {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.dialog_title_permissions)
                                .setMessage(R.string.dialog_message__permission)
                                .setCancelable(false)
                                .setNegativeButton(R.string.dialog_button_exit, null)
                                .setPositiveButton(R.string.dialog_button_settings, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Opens this app's own details page in system
                                            // settings, built from the "package:" scheme and the
                                            // package name, where the user can switch permissions
                                            // on by hand.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .show();
                    } catch (Throwable ignored) {
                    }
                    break;
                }
            }
            // Reached after the loop either finished with every entry granted or stopped at the
            // first refusal, which leaves the flag false.
            if (granted) {
                onPermissionsGranted();
            }
        }
    }

    /**
     * Default set of permissions, write and read external storage; subclasses may return a
     * different array.
     */
    protected String[] getRequiredPermissions() {
        return new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    /**
     * Returns without showing anything when ConnectivityUtils reports the activity finishing or
     * destroyed. Otherwise only the OK button goes on to the request.
     */
    protected void showPermissionExplanationDialog(){
        if(ConnectivityUtils.isDestroyed(ActivityPermission.this)){
            return;
        }
        try {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_permissions)
                    .setMessage(getPermissionMessageRes())
                    .setNegativeButton(R.string.dialog_button_exit,null)
                    .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The permission request starts only from the OK button; the exit
                            // button just dismisses the dialog.
                            requestPermissionsWithRationale();
                        }
                    })
                    .show();
        } catch (Throwable ignored) {

        }
    }

    protected boolean hasAllPermissions() {
        // Runtime permissions arrive with API 23 (M), so older devices count as fully granted
        // without any check.
        boolean result = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        if (result) {
            return true;
        }
        String[] permissions = getRequiredPermissions();
        // A null or empty permission list counts as not granted on M and later.
        if (permissions == null || permissions.length <= 0) {
            return false;
        }
        // Stops at the first permission not granted. With the default pair, a granted write and a
        // denied read end the loop with false.
        for (String p : permissions) {
            if (ActivityCompat.checkSelfPermission(ActivityPermission.this, p) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                result = false;
            }
            if (!result) {
                break;
            }
        }
        return result;
    }

    private void requestPermissionsWithRationale() {
        try {
            String[] permissions = getRequiredPermissions();
            // Each pass overwrites the flag, so only the last permission in the array decides
            // whether the snackbar appears; with the default pair that is READ_EXTERNAL_STORAGE.
            boolean shouldShowRequestPermissionRationale = false;
            if (permissions != null && permissions.length > 0) {
                for (String p : permissions) {
                    shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(ActivityPermission.this, p);
                }
            }
            if (shouldShowRequestPermissionRationale) {
                // The indefinite snackbar stays until its OK action is tapped, and the system
                // request is made only then.
                Snackbar.make(getWindow().getDecorView(), R.string.dialog_message__permission, Snackbar.LENGTH_INDEFINITE).setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary)).setAction(
                        R.string.dialog_button_ok,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(ActivityPermission.this, getRequiredPermissions(), REQUEST_PERMISSIONS);
                            }
                        }
                ).show();
            }else{
                ActivityCompat.requestPermissions(ActivityPermission.this, getRequiredPermissions(), REQUEST_PERMISSIONS);
            }
        } catch (Exception e) {
            // If building the snackbar or checking the rationale throws, the request is still made
            // directly, so the flow goes on to onRequestPermissionsResult.
            ActivityCompat.requestPermissions(ActivityPermission.this, getRequiredPermissions(), REQUEST_PERMISSIONS);
            e.printStackTrace();
        }
    }

    /**
     * Message resource shown by showPermissionExplanationDialog; subclasses can return a different
     * string resource.
     */
    protected int getPermissionMessageRes(){
        return R.string.dialog_message_grant_permission;
    }
}
