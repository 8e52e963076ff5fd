/*
 * Drives the editor's done action and then the share screen it requests, checking the saved
 * picture from start to finish. The editor's result request carries KEY_FILE_PATH. The test
 * decodes that file, launches the share screen on the same intent, then clicks each share target
 * and reads the chooser each click starts through sent. For the home check, the share screen's
 * result code and intent go back to the editor through receiveResult, and the editor must then be
 * finishing. The second test shows that the screen closes when given a path with no file behind
 * it.
 */
package com.aldaren.photocollage.catfacepro;

import static com.aldaren.photocollage.catfacepro.StickerTest.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.aldaren.photocollage.catfacepro.activity.ActivityPhotoEditor;
import com.aldaren.photocollage.catfacepro.activity.ActivityShare;
import com.aldaren.photocollage.catfacepro.collage.widget.PhotoType;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

/**
 * The share screen: the editor saves its picture and opens the share screen on it, which
 * shares the file to installed apps, offers the chooser and rating, and goes home.
 */
public class ShareTest extends AppTestBase {

    @Test
    public void editorPictureIsSharedAndHomeLeavesEditor() throws Exception {
        final ActivityPhotoEditor editor = openEditor(this, PhotoType.PHOTO_COLLAGE, "s1", "s2");
        shadowOf(editor).clickMenuItem(R.id.menu_action_done);
        // The click can return before any activity has been queued for start, so the test polls
        // until one has.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(editor).peekNextStartedActivity() != null;
            }
        });
        // The request is kept because its intent is needed twice: to launch the share screen and
        // to hand the share screen's result back to the editor.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).clearNextStartedActivities();
        File file = new File(request.intent.getStringExtra("KEY_FILE_PATH"));
        View canvas = editor.findViewById(R.id.canvas_view);
        // The saved file must be exactly as wide as the canvas view, so the save keeps the canvas
        // width.
        assertEquals(canvas.getWidth(), BitmapFactory.decodeStream(new FileInputStream(file)).getWidth());

        final ActivityShare share = launch(request.intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) share.findViewById(R.id.image_thumb)).getDrawable() != null;
            }
        });
        // Zalo isn't installed, so its slot shows WeChat.
        assertEquals(View.VISIBLE, share.findViewById(R.id.ll_wechat).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.ll_zalo).getVisibility());

        // Registering the package with the shadow package manager is what makes the share screen
        // treat it as installed when the button is clicked.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(context.getPackageManager()).installPackage(twitter);
        share.findViewById(R.id.ll_twitter).performClick();
        Intent send = sent(share);
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only scheme and authority are compared; the path under the provider is left to the app.
        assertEquals("content://com.aldaren.photocollage.catfacepro.provider", stream.getScheme() + "://" + stream.getAuthority());
        // Without the read-grant flag the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back through the content resolver shows the provider serves the same
        // picture the editor saved.
        assertEquals(canvas.getWidth(), BitmapFactory.decodeStream(context.getContentResolver().openInputStream(stream)).getWidth());

        // No package for this button is registered, so nothing is started and a toast names the
        // missing app instead.
        share.findViewById(R.id.ll_instagram).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());
        assertEquals(context.getString(R.string.toast_app_not_found, "Instagram"), ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.ll_more).performClick();
        // A share with no target package lets the chooser list every app that accepts the image.
        assertNull(sent(share).getPackage());

        share.findViewById(R.id.btn_rate).performClick();
        assertEquals(Uri.parse("market://details?id=" + context.getPackageName()),
                shadowOf(share).getNextStartedActivity().getData());

        // Home closes the share screen and the editor under it, back to the main menu.
        shadowOf(share).clickMenuItem(R.id.menu_action_home);
        assertTrue(share.isFinishing());
        // Hands the share screen's own result code and intent to the editor under the original
        // request.
        shadowOf(editor).receiveResult(request.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void shareScreenClosesWithoutItsFile() throws Exception {
        // The path names no file, so the screen finishes while it is being created.
        Activity share = launch(new Intent(context, ActivityShare.class).putExtra("KEY_FILE_PATH", "/nowhere/x.jpg"));
        assertTrue(share.isFinishing());
    }

    /** The image share the chooser that the screen started offers. */
    private static Intent sent(Activity share) {
        // Takes the next started activity off the queue, so each call consumes one start: call it
        // once per click. It checks for a chooser that wraps an image share, then returns the
        // inner intent.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        return send;
    }
}
