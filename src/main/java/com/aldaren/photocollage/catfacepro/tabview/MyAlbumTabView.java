/*
 * Shows the image files in the app's picture folder as a grid, newest first, and opens the tapped
 * one in ActivityMyPhoto after a possible ad. The constructor resolves the folder and calls
 * getData for the first fill through loadData and showResult, which creates the adapter. Each time
 * the window gains focus, an AlbumLoadTask rescans the folder in the background and replaces the
 * adapter's contents if the view and adapter still exist. Detaching cancels the latest task.
 * albumAdapter stays null until showResult runs, and both the task and the click handler check for
 * that.
 */
package com.aldaren.photocollage.catfacepro.tabview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.appsupport.internal.ads.activity.AdActivity;
import com.aldaren.photocollage.catfacepro.activity.ActivityMyPhoto;
import com.aldaren.photocollage.catfacepro.activity.ActivityPickImage;
import com.aldaren.photocollage.catfacepro.model.AlbumPhoto;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.BaseRecyclerAdapter;
import unnamed.ConnectivityUtils;
import unnamed.PhotoAdapter;
import unnamed.StorageUtils;
import unnamed.TaskExecutor;

@SuppressLint("ViewConstructor")
public class MyAlbumTabView extends AbstractTabView<AlbumPhoto> implements
        BaseRecyclerAdapter.OnItemClickListener {

    private PhotoAdapter albumAdapter;

    /**
     * Number of grid columns given to the GridLayoutManager.
     */
    private int spanCount;

    /**
     * Cell size passed to the PhotoAdapter.
     */
    private int itemSize;

    /**
     * Holds the latest rescan so onDetachedFromWindow can cancel it.
     */
    private AlbumLoadTask rescanTask;

    /**
     * Resolved once in the constructor; every scan reads this folder.
     */
    private File albumDir;

    public MyAlbumTabView(Activity activity, int itemSize, int spanCount) {
        super(activity);
        this.spanCount = spanCount;
        this.itemSize = itemSize;
        this.albumDir = StorageUtils.getStorageDir(activity, "Pictures_CatFace365");
        getData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Every regain of focus, such as after another activity closes, starts a fresh scan so
        // newly saved photos appear.
        if (hasWindowFocus) {
            rescanTask = new AlbumLoadTask(this);
            TaskExecutor.execute(rescanTask, new Void[0]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTask(rescanTask);
    }

    /**
     * Static, with a weak reference, so a pending scan does not keep the view alive. If the view
     * has been collected, both steps return without doing any work.
     */
    static class AlbumLoadTask extends AsyncTask<Void, Object, ArrayList<AlbumPhoto>> {

        private WeakReference<MyAlbumTabView> viewRef;

        AlbumLoadTask(MyAlbumTabView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected ArrayList<AlbumPhoto> doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumPhoto> result) {
            applyResult(result);
        }

        /**
         * Runs loadData off the main thread. Any exception is printed and becomes null, which
         * applyResult treats as no change.
         */
        protected ArrayList<AlbumPhoto> loadInBackground(Void... params) {
            try {
                MyAlbumTabView view = viewRef.get();
                if (view == null) {
                    return null;
                }
                return view.loadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void applyResult(ArrayList<AlbumPhoto> result) {
            MyAlbumTabView view = viewRef.get();
            // The adapter is null until showResult has run, so a scan that finishes earlier is
            // dropped.
            if (view == null || view.albumAdapter == null) {
                return;
            }
            // Results are applied only while ConnectivityUtils reports the activity alive. An
            // empty list shows a notice instead of clearing the grid. A null result changes nothing.
            if (!ConnectivityUtils.isDestroyed(view.activity)) {
                if (result != null) {
                    if (result.isEmpty()) {
                        ((AdActivity) view.activity).showEmptyNotice(-com.android.appsupport.internal.ads.AdConstants.NOTICE_EMPTY);
                    } else {
                        view.albumAdapter.clear();
                        view.albumAdapter.addAll(result);
                        view.albumAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected ArrayList<AlbumPhoto> loadData() {
        // Starts empty, so a missing folder or an unreadable listing gives an empty list rather
        // than null.
        ArrayList<AlbumPhoto> photos = new ArrayList<>();
        // Check app picture shared.
        if (albumDir.isDirectory()) {
            // Keeps only names accepted by ActivityPickImage.isImageFile. listFiles returns null
            // on an I/O error, which is why childFiles is checked below.
            File[] childFiles = albumDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return ActivityPickImage.isImageFile(filename);
                }
            });

            if (childFiles != null) {
                for (File childFile : childFiles) {
                    String path = childFile.getAbsolutePath();
                    photos.add(new AlbumPhoto(childFile.getName(), path, path));
                }
            }

            if (!photos.isEmpty()) {
                try {
                    // Sorts by modification time, newest first, because rhs is compared with lhs.
                    // A file modified at 2000 ms comes before one modified at 1000 ms. If sorting
                    // throws, the order listFiles gave is kept.
                    Collections.sort(photos, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareByModified((AlbumPhoto) lhs, (AlbumPhoto) rhs);
                        }

                        public int compareByModified(AlbumPhoto lhs, AlbumPhoto rhs) {
                            File lhsFile = new File(lhs.getPath());
                            File rhsFile = new File(rhs.getPath());
                            Long leftModified = lhsFile.lastModified();
                            Long rightModified = rhsFile.lastModified();
                            return rightModified.compareTo(leftModified);
                        }
                    });
                } catch (Throwable ignored) {
                }
            }
        }

        return photos;
    }

    @Override
    protected void showResult(ArrayList<AlbumPhoto> result) {
        super.showResult(result);
        // The grid is built once per showResult; later rescans change only the adapter's data.
        RecyclerView photoList = new RecyclerView(activity);
        photoList.setHasFixedSize(true);

        photoList.setLayoutManager(new GridLayoutManager(activity, spanCount));

        // The adapter starts from the first load's list; the background task later clears and
        // refills it.
        albumAdapter = new PhotoAdapter(activity, result, itemSize, true);
        albumAdapter.setOnItemClickListener(this);
        photoList.setAdapter(albumAdapter);

        setGravity(Gravity.TOP);
        addView(photoList);
    }

    @Override
    public void onItemClick(View view, final int position) {
        if (albumAdapter == null) {
            return;
        }
        // The hosting activity has to be an AdActivity, because both the ad call and the empty
        // notice cast to it.
        final AdActivity adActivity = (AdActivity) this.activity;
        adActivity.runAfterAd(new AdCallback() {
            @Override
            public void onFinish() {

                // Paths are collected when the callback runs, so they include any rescan applied
                // during the ad. position is still the index that was tapped.
                ArrayList<String> paths = new ArrayList<>();
                for (AlbumPhoto photo : albumAdapter.getItems()) {
                    paths.add(photo.getPath());
                }

                // Sends every path plus the tapped index, so the next screen gets the whole album
                // and the place to start.
                adActivity.startActivity(new Intent(MyAlbumTabView.this.activity, ActivityMyPhoto.class)
                        .putStringArrayListExtra("KEY_DATA_RESULT", paths)
                        .putExtra("KEY_ACTIVITY_INDEX", 2)
                        .putExtra("KEY_INDEX", position));
            }
        }, adActivity.shouldShowAd(200, 5));
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}
