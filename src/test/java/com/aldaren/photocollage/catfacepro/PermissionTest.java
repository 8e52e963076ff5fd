/*
 * Drives the main menu's storage permission flow under Robolectric. Each test starts from a
 * freshly launched ActivityMainMenu, clicks one photo action and checks what follows: an
 * explanation dialog, a permission request, a Settings intent or the image picker. confirm reads
 * the newest AlertDialog's message, presses its positive button and drains the main looper, so
 * whatever the click posts has run before the next assertion. assertRequested checks that the last
 * request used code 1003 and asked for exactly the two storage permissions, in order.
 */
package com.aldaren.photocollage.catfacepro;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.aldaren.photocollage.catfacepro.StartTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.aldaren.photocollage.catfacepro.activity.ActivityMainMenu;
import com.aldaren.photocollage.catfacepro.activity.ActivityMyAlbum;
import com.aldaren.photocollage.catfacepro.activity.ActivityPickImage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The storage permission flow in front of the main menu's photo actions.
 */
public class PermissionTest extends AppTestBase {
    /**
     * assertArrayEquals compares by position, so the menu must request read before write;
     * STORAGE[1], the write permission, is the one the rationale test flags.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ActivityMainMenu menu;

    @Before
    public void openMenu() throws Exception {
        menu = launch(new Intent(context, ActivityMainMenu.class));
    }

    /** Answers the latest dialog with its positive button and returns its message. */
    private String confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = text(dialog.findViewById(android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, work the click handler posts to the main thread would not have run when
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private void assertRequested() {
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertEquals(1003, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
    }

    @Test
    public void explanationThenRequestThenRefusalOffersSettings() throws Exception {
        menu.findViewById(R.id.ll_photo_collage).performClick();
        // No request is made until the explanation dialog is accepted.
        assertNull(shadowOf(menu).getLastRequestedPermission());
        assertEquals("Storage permission is needed to read and save photos.", confirm());
        assertRequested();
        // Clears the queue so the later getNextStartedActivity calls see only what the refusal
        // causes.
        shadowOf(menu).clearNextStartedActivities();

        // One refusal is enough to stop the action.
        menu.onRequestPermissionsResult(1003, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        // A result with one denied entry ({GRANTED, DENIED}) is treated as a refusal and leads to
        // the Settings prompt.
        assertEquals("Permissions are required. Please grant them in Settings.", confirm());
        Intent settings = shadowOf(menu).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The Settings intent targets this app's details page through a package: URI.
        assertEquals("package:com.aldaren.photocollage.catfacepro", settings.getDataString());
        // Exactly one activity is started after the refusal dialog.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void rationaleAsksAgainFromTheSnackbar() throws Exception {
        // With the rationale flag set for write storage, confirming the dialog shows a snackbar
        // instead of requesting at once.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], true);
        menu.findViewById(R.id.ll_photo_editor).performClick();
        confirm();
        assertNull(shadowOf(menu).getLastRequestedPermission());
        menu.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        // The request is made only from the snackbar's action.
        assertRequested();

        // Once both permissions are granted, the photo editor action continues to the picker with
        // request code 1004, limited to one image.
        menu.onRequestPermissionsResult(1003, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(1004, picker.requestCode);
        assertEquals(1, picker.intent.getIntExtra("KEY_MAX_IMAGE", 0));
    }

    @Test
    public void grantedPermissionsGoStraightToThePhotoActions() throws Exception {
        // Permissions already granted skip every dialog: collage opens the picker with code 1001
        // and My Photo opens the album directly.
        shadowOf(menu.getApplication()).grantPermissions(STORAGE);
        menu.findViewById(R.id.button_photo_collage).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(ActivityPickImage.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1001, picker.requestCode);
        menu.findViewById(R.id.ll_my_photo).performClick();
        assertEquals(ActivityMyAlbum.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(menu).getLastRequestedPermission());
    }
}
