/*
 * Lets the user pick images from the device, either several photos from one folder or, in
 * single-pick mode, one photo or a fresh camera shot. AlbumLoadTask queries MediaStore in the
 * background and builds one entry per image directory. Tapping an album runs FolderLoadTask, which
 * fills the photo grid and shows it in place of the album list. Taps then add paths to or remove
 * them from the shared selectedPaths list, which sendResult returns to the caller. The fromCamera
 * flag steers which permissions the ActivityPermission hooks ask for and what onPermissionsGranted
 * does. Native ad placeholders are put into both lists and redrawn once their ads arrive.
 */
package com.aldaren.photocollage.catfacepro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdActionCallback;
import com.android.appsupport.internal.ads.AdSettings;
import com.android.appsupport.internal.ads.AdViewCallback;
import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.ToastUtils;
import com.aldaren.photocollage.catfacepro.model.AdPlaceholder;
import com.aldaren.photocollage.catfacepro.model.AlbumPhoto;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AdPreferences;
import unnamed.AdViewOptions;
import unnamed.AlbumAdapter;
import unnamed.BaseRecyclerAdapter;
import unnamed.ConnectivityUtils;
import unnamed.DensityUtil;
import unnamed.NativeAdRenderer;
import unnamed.NativeAdRequest;
import unnamed.NativeAdSize;
import unnamed.PhotoAdapter;
import unnamed.TaskExecutor;

public class ActivityPickImage extends ActivityPermission implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Request code that onActivityResult matches to know the result came from openCamera.
     */
    private static final int TAKE_PHOTO_FROM_CAMERA = 1221;

    /**
     * Passed to AdViewOptions as the native ad icon size; thumbnailPhotoSize below becomes its
     * media height.
     */
    private int thumbnailAlbumSize;
    private int thumbnailPhotoSize;
    /**
     * Selection limit read from the caller's intent, 9 by default; a value of 1 switches to
     * single-pick mode, where the camera button shows, the right_view section hides and a photo
     * tap finishes at once.
     */
    private int maxImage;
    /**
     * Set by the camera button and cleared by the pick button, so getRequiredPermissions,
     * getPermissionMessageRes and onPermissionsGranted know which flow is in progress.
     */
    private boolean fromCamera;
    /**
     * Holds image.jpg, the file openCamera asks the camera app to write and onActivityResult reads
     * back.
     */
    private File tempDir;

    private RecyclerView albumList;
    private RecyclerView photoList;
    private TextView badgeView;
    private ActionBar actionBar;
    private AlbumAdapter albumAdapter;
    private PhotoAdapter photoAdapter;

    /**
     * Slot type 2 renders a medium native ad and registers its view once; the album loader puts
     * this item at index 2.
     */
    private final AdItem albumAd = new AdItem(2);
    /**
     * Slot type 3 renders a large native ad; the folder loader puts this item at index 3 of the
     * grid.
     */
    private final AdItem photoAd = new AdItem(3);

    /**
     * Absolute paths in the order they were picked; kept while the user moves between folders, so
     * FolderLoadTask can mark earlier picks as selected.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.navigation_text_pick_image);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }

        toolbar.setNavigationOnClickListener(backClickListener);

        albumList = findViewById(R.id.recycler_view_album);
        photoList = findViewById(R.id.recycler_view_photo);

        albumAdapter = new AlbumAdapter(this);
        albumAdapter.setOnItemClickListener(this);

        albumList.setHasFixedSize(true);
        albumList.setLayoutManager(new LinearLayoutManager(this));
        albumList.setAdapter(albumAdapter);

        // With no intent the default of 9 is used as well.
        maxImage = getIntent() != null ? getIntent().getIntExtra("KEY_MAX_IMAGE", 9) : 9;

        findViewById(R.id.right_view).setVisibility(maxImage == 1 ? View.GONE : View.VISIBLE);

        View viewCamera = findViewById(R.id.action_camera);
        viewCamera.setVisibility(maxImage == 1 ? View.VISIBLE : View.GONE);
        viewCamera.setOnClickListener(this);

        // Three columns, matching the getWidthDivided(3) item width passed to PhotoAdapter.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad items take the full row
                return (photoAdapter != null && photoAdapter.getItem(position) instanceof AdPlaceholder) ? 3 : 1;
            }
        });

        photoAdapter = new PhotoAdapter(this, getWidthDivided(3), maxImage <= 1);
        photoAdapter.setOnItemClickListener(this);

        photoList.setHasFixedSize(true);
        photoList.setLayoutManager(gridLayoutManager);
        photoList.setAdapter(photoAdapter);

        badgeView = findViewById(R.id.badge);

        findViewById(R.id.action_pick).setOnClickListener(this);
        albumList.setVisibility(View.VISIBLE);
        photoList.setVisibility(View.GONE);

        // Failures here are ignored, leaving the sizes at zero.
        try {
            thumbnailAlbumSize = DensityUtil.getDimension(this, R.dimen.thumbnail_album);
            thumbnailPhotoSize = DensityUtil.dpToPx(this, 125.0f);
            tempDir = new File(getFilesDir(), "temp");
            if (!tempDir.exists()) tempDir.mkdirs();
        } catch (Exception e) {
        }

        // Albums load only when the storage permissions are already held; otherwise the dialog's
        // grant path reaches onPermissionsGranted, which starts the same load because fromCamera
        // is still false.
        if (hasAllPermissions()) {
            TaskExecutor.execute(new AlbumLoadTask(this));
        } else {
            showPermissionExplanationDialog();
        }
    }

    @Override
    protected void onDestroy() {
        selectedPaths.clear();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the photo grid for the album list and restores the title; only from
        // the album list does it close the activity.
        if (photoList.getVisibility() == View.VISIBLE) {
            albumList.setVisibility(View.VISIBLE);
            photoList.setVisibility(View.GONE);
            if (actionBar != null) {
                actionBar.setTitle(R.string.navigation_text_pick_image);
            }
        } else {
            finishWithAd(AdSettings.FREQUENCY / 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera writes to tempDir/image.jpg through EXTRA_OUTPUT, so the returned intent is
        // not read; the shot replaces any earlier selection and skips the interstitial.
        if (requestCode == TAKE_PHOTO_FROM_CAMERA && resultCode == RESULT_OK) {
            File mediaFile = new File(tempDir.getPath(), "image.jpg");
            if (mediaFile.exists()) {
                selectedPaths.clear();
                selectedPaths.add(mediaFile.getAbsolutePath());
                finishPicking(true);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Which list is visible decides the meaning of a tap; the grid is shown only after
        // FolderLoadTask finishes, so taps before that still count as album taps.
        if (albumList.getVisibility() == View.VISIBLE) {
            AlbumPhoto albumPhoto = (AlbumPhoto) albumAdapter.getItem(position);
            if (albumPhoto != null && albumPhoto.getPath() != null) {
                if (actionBar != null) actionBar.setTitle(albumPhoto.getName());
                // Loads the tapped album's folder in the background; showFolderImages later swaps
                // the visible list.
                TaskExecutor.execute(new FolderLoadTask(this), albumPhoto.getPath());
            }
        } else {
            // Single-pick mode: the tapped photo becomes the whole selection and picking ends.
            if (maxImage == 1) {
                AlbumPhoto albumPhoto = (AlbumPhoto) photoAdapter.getItem(position);
                if (albumPhoto != null) {
                    selectedPaths.clear();
                    selectedPaths.add(albumPhoto.getImagePath());
                    finishPicking(false);
                }
            } else {
                AlbumPhoto albumPhoto = (AlbumPhoto) photoAdapter.getItem(position);
                if (albumPhoto != null) {
                    // Toggles the photo; a new pick past the limit shows a toast and returns
                    // before the item or badge change.
                    if (albumPhoto.isSelected()) {
                        selectedPaths.remove(albumPhoto.getImagePath());
                        selectedPaths.trimToSize();
                        albumPhoto.setSelected(false);
                    } else {
                        if (selectedPaths.size() >= maxImage) {
                            ToastUtils.show(this, R.string.toast_max_photo);
                            return;
                        }
                        albumPhoto.setSelected(true);
                        selectedPaths.add(albumPhoto.getImagePath());
                    }
                    photoAdapter.notifyItemChanged(position);
                    // Shows the count against the limit, for example "2/9" after two picks.
                    badgeView.setText(selectedPaths.size() + "/" + maxImage);
                }
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onClick(View view) {
        if (view == null) return;
        switch (view.getId()) {
            case R.id.action_camera:
                fromCamera = true;
                if (hasAllPermissions()) {
                    // onPermissionsGranted() opens the camera here, since maxImage
                    // is 1 whenever this button is visible and fromCamera was just set.
                    onPermissionsGranted();
                } else {
                    showPermissionExplanationDialog();
                }
                break;

            case R.id.action_pick:
                // Resetting fromCamera makes later permission checks and onPermissionsGranted() go
                // back to the storage and album path.
                fromCamera = false;
                if (selectedPaths.size() == 0) {
                    ToastUtils.show(this, R.string.toast_min_photo);
                } else {
                    finishPicking(false);
                }
                break;
        }
    }

    @Override
    protected String[] getRequiredPermissions() {
        String[] permissions;
        // The camera flow needs only CAMERA, while album browsing needs both storage permissions.
        if (maxImage == 1 && fromCamera) {
            permissions = new String[]{Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
        return permissions;
    }

    @Override
    protected int getPermissionMessageRes() {
        int resId;
        if (maxImage == 1 && fromCamera) {
            resId = R.string.dialog_message_camera_permission;
        } else {
            resId = R.string.dialog_message_storage_permission;
        }
        return resId;
    }

    @Override
    protected void onPermissionsGranted() {
        // Same condition as the two methods above, so the granted permissions match the action
        // taken.
        if (maxImage == 1 && fromCamera) {
            openCamera();
        } else {
            TaskExecutor.execute(new AlbumLoadTask(this));
        }
    }

    private void openCamera() {
        try {
            // Two checks: the device must have a camera and some app must handle
            // ACTION_IMAGE_CAPTURE; either failure shows the same toast.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                // FileProvider.getUriForFile throws when the authority or path is not set up as a
                // provider; the catch below logs that to Crashlytics.
                Uri photoUri = FileProvider.getUriForFile(this, "com.aldaren.photocollage.catfacepro.provider", new File(tempDir, "image.jpg"));
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intentCamera.resolveActivity(getPackageManager()) != null) {
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // The grant flags let the camera app write the image behind the content URI.
                    intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intentCamera, TAKE_PHOTO_FROM_CAMERA);
                } else {
                    ToastUtils.show(this, "Camera not support this device.");
                }
            } else {
                ToastUtils.show(this, "Camera not support this device.");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Camera results return at once; gallery picks wait for the interstitial's onDone before the
     * result is sent.
     */
    private void finishPicking(boolean fromCamera) {
        if (fromCamera) {
            sendResult(true);
        } else {
            showInterstitial(new AdActionCallback() {
                @Override
                public void onDone() {
                    sendResult(false);
                }
            });
        }
    }

    private void sendResult(boolean fromCamera) {
        Intent intent = new Intent();
        // The list sent is the live selectedPaths, holding one path in single-pick and camera
        // flows.
        intent.putExtra("KEY_DATA_RESULT", selectedPaths);
        intent.putExtra("KEY_IMAGE_FROM_CAMERA", fromCamera);
        // The caller gets the absolute paths under "KEY_DATA_RESULT".
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Placeholder item holding one native ad for a list; the ad is requested once per load and
     * rendered when the adapter binds the row.
     */
    private class AdItem extends AdPlaceholder {

        private Object nativeAd;
        private boolean adLoaded;
        private int slotType;

        AdItem(int slotType) {
            this.slotType = slotType;
        }

        @Override
        public void bindAd(final ViewGroup adContainer, int position) {
            // A container that already has children has been rendered; a null ad means none has
            // loaded yet, and refreshAdapters rebinds the row once one does.
            if (adContainer == null
                    || adContainer.getChildCount() != 0
                    || nativeAd == null) return;
            try {
                NativeAdRenderer.render(ActivityPickImage.this,
                        adContainer,
                        slotType == 3 ? NativeAdSize.NATIVE_LARGE : NativeAdSize.NATIVE_MEDIUM,
                        new AdViewOptions()
                                .setIconSize(thumbnailAlbumSize)
                                .setIconVisible(true)
                                .setMediaHeight(thumbnailPhotoSize),
                        nativeAd);

                // The album slot registers its container only on first render; setting slotType to
                // -1 stops later binds from registering again and makes them use the medium size.
                if (slotType == 2) {
                    ActivityPickImage.this.registerAdView(adContainer);
                    slotType = -1;
                }
            } catch (Throwable e) {
            }
        }

        private void loadNativeAd() {
            // adLoaded is set as soon as the request goes out, so building another task does not
            // request twice; onAdFailed clears it so the next task retries.
            if (!adLoaded) {
                LinearLayout adContainer = new LinearLayout(ActivityPickImage.this);
                ActivityPickImage.this.requestNativeAd(adContainer, new NativeAdRequest(), adListener);
                adLoaded = true;
            }
        }

        /**
         * Positions 2 and 3 are where the loaders put ad items; both adapters are notified
         * whichever ad loaded, and the item-count checks keep the index in range.
         */
        private void refreshAdapters() {
            try {
                if (albumAdapter != null && albumAdapter.getItemCount() > 2) {
                    albumAdapter.notifyItemChanged(2);
                }
                if (photoAdapter != null && photoAdapter.getItemCount() > 3) {
                    photoAdapter.notifyItemChanged(3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private final AdViewCallback adListener = new AdViewCallback() {
            @Override
            public void onAdFailed(ViewGroup adContainer, String message) {
                adLoaded = false;
            }

            @Override
            public void onAdLoaded(ViewGroup adContainer, Object ad) {
                nativeAd = ad;
                adLoaded = true;
                refreshAdapters();
            }
        };
    }

    /**
     * Holds the activity weakly so a pending load does not keep a closed activity alive; the
     * constructor runs on the calling thread and starts the album ad request.
     */
    private static class AlbumLoadTask extends AsyncTask<Void, Void, ArrayList<AlbumPhoto>> {

        private WeakReference<ActivityPickImage> activityRef;

        AlbumLoadTask(ActivityPickImage activity) {
            activityRef = new WeakReference<>(activity);
            activity.albumAd.loadNativeAd();
        }

        @Override
        protected ArrayList<AlbumPhoto> doInBackground(Void... params) {
            return loadAllAlbums(params);
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumPhoto> list) {
            showAlbums(list);
        }

        protected ArrayList<AlbumPhoto> loadAllAlbums(Void... params) {
            ActivityPickImage activity = activityRef.get();
            // Loading stops with a null result when ConnectivityUtils.isDestroyed reports true
            // for the activity.
            if (ConnectivityUtils.isDestroyed(activity)) return null;
            ArrayList list = new ArrayList<>();
            try {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Images.Media.DATA};
                // Only the DATA column is read, ordered by that column in descending order, so
                // files are seen in reverse path order.
                Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATA + " DESC");
                if (cursor != null && cursor.getCount() > 0) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (columnIndex != -1) {
                        try {
                            ArrayList<String> dirPaths = new ArrayList<>();
                            // Each directory is added once, with the first file in it that exists,
                            // can be read, is not empty and has an image extension; later files in
                            // a directory already listed are skipped.
                            while (cursor.moveToNext()) {
                                String filePath = cursor.getString(columnIndex);
                                File file = new File(filePath);
                                if (file.exists()
                                        && !isAlreadyAdded(file.getParent(), dirPaths)
                                        && isValidImage(file)) {
                                    dirPaths.add(file.getParent());
                                    list.add(new AlbumPhoto(file.getParentFile().getName(), filePath, file.getParent()));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Albums are sorted before the ad goes in, so index 2 is the third album slot:
                // with albums A, B, C, D the list becomes A, B, ad, C, D, and with exactly two
                // albums the ad goes last.
                if (!list.isEmpty()) {
                    sortByModified(list);
                    // Native ad slot inside the album list
                    if (list.size() >= 2 && !AdPreferences.isAdRemoved(activity)) {
                        list.add(2, activity.albumAd);
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return list;
        }

        protected void showAlbums(ArrayList<AlbumPhoto> list) {
            ActivityPickImage activity = activityRef.get();
            if (ConnectivityUtils.isDestroyed(activity)) return;
            // A null or empty result leaves the adapter's current albums in place.
            if (list != null && !list.isEmpty() && activity.albumAdapter != null) {
                activity.albumAdapter.clear();
                activity.albumAdapter.addAll(list);
                activity.albumAdapter.notifyDataSetChanged();
            }
        }

        private boolean isAlreadyAdded(String path, ArrayList<String> dirPaths) {
            // A linear search through the directories found so far.
            return !dirPaths.isEmpty() && dirPaths.contains(path);
        }

        private boolean isValidImage(File file) {
            // Empty or unreadable files are rejected as well as names without an image extension.
            return file != null && file.canRead() && file.length() > 0 && isImageFile(file.getName());
        }
    }

    private static class FolderLoadTask extends AsyncTask<String, Void, ArrayList<AlbumPhoto>> {

        private WeakReference<ActivityPickImage> activityRef;

        FolderLoadTask(ActivityPickImage activity) {
            activityRef = new WeakReference<>(activity);
            activity.photoAd.loadNativeAd();
        }

        @Override
        protected ArrayList<AlbumPhoto> doInBackground(String... params) {
            return loadFolderImages(params);
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumPhoto> list) {
            showFolderImages(list);
        }

        /**
         * Lists only the direct children of the folder whose names pass isImageFile; no subfolders
         * are searched.
         */
        protected ArrayList<AlbumPhoto> loadFolderImages(String... params) {
            ActivityPickImage activity = activityRef.get();
            if (ConnectivityUtils.isDestroyed(activity)) return null;
            ArrayList list = new ArrayList<>();
            // params[0] is the album path handed over by onItemClick.
            File file = new File(params[0]);
            if (file.isDirectory()) {
                File[] files = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return isImageFile(name);
                    }
                });
                if (files != null) {
                    for (File it : files) {
                        String filePath = it.getAbsolutePath();
                        // Each photo is marked selected if its path is already in selectedPaths,
                        // so picks survive leaving and reopening a folder.
                        list.add(new AlbumPhoto(it.getName(), filePath, filePath, activity.selectedPaths.contains(filePath)));
                    }
                }
                // Sorted before the ad is inserted: with three photos the first row holds them and
                // the ad, at index 3, takes the next full row.
                if (!list.isEmpty()) {
                    sortByModified(list);
                    // Native ad slot inside the photo grid
                    if (list.size() >= 3 && !AdPreferences.isAdRemoved(activity)) {
                        list.add(3, activity.photoAd);
                    }
                }
            }
            return list;
        }

        protected void showFolderImages(ArrayList<AlbumPhoto> list) {
            ActivityPickImage activity = activityRef.get();
            if (ConnectivityUtils.isDestroyed(activity)) return;
            // An empty folder clears the grid, so no other folder's photos show under its title.
            if (list != null && activity.photoAdapter != null) {
                activity.photoAdapter.clear();
                activity.photoAdapter.addAll(list);
                activity.photoAdapter.notifyDataSetChanged();
            }
            // The album list and grid swap only after loading, even when the folder held no
            // images.
            if (activity.albumList != null) activity.albumList.setVisibility(View.GONE);
            if (activity.photoList != null) activity.photoList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matching is case-sensitive for each extension: "a.jpg" and "a.JPG" pass, but "a.Jpg" does
     * not.
     */
    public static boolean isImageFile(String name) {
        return name.endsWith(".png") || name.endsWith(".PNG")
                || name.endsWith(".jpg") || name.endsWith(".JPG")
                || name.endsWith(".jpeg") || name.endsWith(".JPEG")
                || name.endsWith(".gif") || name.endsWith(".GIF");
    }

    /**
     * Newest first, because rhs is compared to lhs; File.lastModified returns 0 for a missing
     * file, so such entries sort last.
     */
    public static void sortByModified(ArrayList<AlbumPhoto> list) {
        try {
            Collections.sort(list, new Comparator<AlbumPhoto>() {
                @Override
                public int compare(AlbumPhoto lhs, AlbumPhoto rhs) {
                    return Long.valueOf(new File(rhs.getPath()).lastModified())
                            .compareTo(new File(lhs.getPath()).lastModified());
                }
            });
        } catch (Throwable e) {
        }
    }

    /**
     * Routes the toolbar arrow through onBackPressed, so it also steps back from the grid to the
     * album list.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

}
