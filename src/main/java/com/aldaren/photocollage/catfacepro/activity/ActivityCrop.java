/*
 * Lets the user crop the first image whose path arrives in the start intent, then returns the
 * saved crop to the caller. onCreate sets up the toolbar, the shape and rotate buttons and a
 * horizontal aspect-ratio list, shows a loading dialog and starts a Glide load into bitmapTarget,
 * whose callbacks dismiss that dialog. The Done menu item and both close controls pass a callback
 * to showAdThen. Done's callback shows the dialog again and runs CropSaveTask, which writes the
 * crop to a new file in the background and then sets the activity result and finishes on the UI
 * thread.
 */
package com.aldaren.photocollage.catfacepro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdActionCallback;
import com.aldaren.photocollage.catfacepro.LoadingDialogHelper;
import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.ToastUtils;
import com.aldaren.photocollage.catfacepro.glide.GlideApp;
import com.aldaren.photocollage.catfacepro.glide.ImageOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.ConnectivityUtils;
import unnamed.CropItemAdapter;
import unnamed.FileUtil;
import unnamed.IoUtils;
import unnamed.StringUtils;
import unnamed.TaskExecutor;

public class ActivityCrop extends SuperActivity implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {
    private CropImageView cropImageView;
    private TextView cropRectButton, cropOvalButton;
    private CropItemAdapter aspectRatioAdapter;

    /**
     * Static and holding the activity only through a WeakReference, so a running save does not
     * keep a closed screen reachable; each step rechecks the reference before touching the
     * activity.
     */
    private static class CropSaveTask extends AsyncTask {
        private WeakReference<ActivityCrop> activityRef;
        /**
         * Written in the background step and read in deliverResult; it stays false when the crop
         * returns early or throws before the shape is read.
         */
        private boolean isOval;

        CropSaveTask(ActivityCrop activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The params are not read by cropAndSave; TaskExecutor is handed an empty Void array.
            return cropAndSave((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((File) result);
        }

        /**
         * Returns null when the activity is gone, when the crop view yields no bitmap, or on any
         * exception; otherwise returns the written file.
         */
        protected File cropAndSave(Void... params) {
            ActivityCrop activity = this.activityRef.get();
            if (ConnectivityUtils.isDestroyed(activity)) {
                return null;
            }

            FileOutputStream fos = null;
            File resultFile = null;
            try {
                Bitmap croppedBmp = activity.cropImageView.getCroppedImage();
                if (croppedBmp == null) {
                    return null;
                }

                // Recorded here so the shape reported to the caller matches the file format picked
                // below, PNG for oval and JPEG otherwise.
                isOval = (activity.cropImageView.getCropShape() == CropImageView.CropShape.OVAL);
                if (isOval) {
                    croppedBmp = CropImage.toOvalBitmap(croppedBmp);
                }

                // Each save gets a file of its own, so the results of earlier edits stay. Oval crops
                // go to PNG because JPEG cannot store the transparent area outside the ellipse.
                resultFile = File.createTempFile("croped", isOval ? ".png" : ".jpg", FileUtil.getOutputDir(activity));

                fos = new FileOutputStream(resultFile);
                // Quality 100 matters only for JPEG; PNG output is lossless and ignores the
                // quality hint.
                croppedBmp.compress(isOval ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // Nulling the result makes deliverResult report RESULT_CANCELED instead of handing
                // back a partly written path.
                resultFile = null;
            } finally {
                // Runs on every path, so the stream opened for the file is closed even when
                // compress throws.
                IoUtils.closeQuietly(fos);
            }

            return resultFile;
        }

        /**
         * Runs on the UI thread after the save; on success it returns the file path under
         * KEY_DATA_RESULT and a boolean KEY_CROP_TYPE that is true for an oval crop. The input
         * used the same key for a list of paths, but the output is a single String.
         */
        protected void deliverResult(File resultFile) {
            ActivityCrop activity = this.activityRef.get();
            if (ConnectivityUtils.isDestroyed(activity)) {
                return;
            }

            LoadingDialogHelper.getInstance(activity).dismiss();

            // The exists check also turns a missing file into RESULT_CANCELED; the activity
            // finishes in both cases.
            if (resultFile != null && resultFile.exists()) {
                Intent intent = new Intent();
                intent.putExtra("KEY_DATA_RESULT", resultFile.getAbsolutePath());
                intent.putExtra("KEY_CROP_TYPE", isOval);
                activity.setResult(Activity.RESULT_OK, intent);
            } else {
                activity.setResult(Activity.RESULT_CANCELED);
            }

            activity.finish();
        }
    }

    /**
     * Both outcomes dismiss the loading dialog that onCreate shows before starting the load; a
     * failure also shows an error toast and leaves the crop view empty.
     */
    private final SimpleTarget<Bitmap> bitmapTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            cropImageView.setImageBitmap(resource);
            LoadingDialogHelper.getInstance(ActivityCrop.this).dismiss();
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            LoadingDialogHelper.getInstance(ActivityCrop.this).dismiss();
            ToastUtils.show(ActivityCrop.this, R.string.toast_error);
        }
    };

    /**
     * Shared by the toolbar arrow and the close button, so both leave through the same ad callback
     * without setting a result.
     */
    private final View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAdThen(new AdActionCallback() {
                @Override
                public void onComplete() {
                    finish();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent = getIntent();
        if (startIntent == null) {
            finish();
            return;
        }

        startIntent.getIntExtra("KEY_ACTIVITY_INDEX", 7);
        // Only the first path is loaded; a missing or empty list finishes before any layout is
        // set.
        ArrayList<String> paths = startIntent.getStringArrayListExtra("KEY_DATA_RESULT");
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_crop);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }

        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setNavigationOnClickListener(navigationClickListener);

        cropImageView = findViewById(R.id.crop_image_view);

        cropRectButton = findViewById(R.id.navigation_crop_rect);
        cropOvalButton = findViewById(R.id.navigation_crop_oval);
        cropRectButton.setOnClickListener(this);
        cropOvalButton.setOnClickListener(this);

        findViewById(R.id.navigation_close).setOnClickListener(this);
        findViewById(R.id.navigation_rotate).setOnClickListener(this);

        // Entries are parsed in onItemClick: "Original" has no colon, so it splits into one part
        // and frees the ratio, while "16:9" becomes 16 and 9.
        ArrayList<String> ratios = new ArrayList<>(Arrays.asList(
                "1:1", "4:3", "Original", "16:9", "3:2", "5:4", "7:5", "3:4", "9:16", "2:3", "4:5", "5:7"));
        aspectRatioAdapter = new CropItemAdapter(this, ratios, 0);
        aspectRatioAdapter.setOnItemClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(aspectRatioAdapter);

        LoadingDialogHelper.getInstance(this).show();

        // The display width feeds the override below.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // scale down image
        GlideApp.with(this).asBitmap()
                .load(paths.get(0))
                .apply(ImageOptions.defaultOptions())
                .override(displayMetrics.widthPixels)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(bitmapTarget);

        loadBannerAd();
    }

    @Override
    public void onBackPressed() {
        handleBackPressed(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view may be null because onCreate can finish before the layout is set.
        if (cropImageView != null) {
            cropImageView.clearImage();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The save starts only inside the ad callback; the dialog is shown first and is dismissed
        // in deliverResult.
        if (menuItem.getItemId() == R.id.menu_action_done) {
            showAdThen(new AdActionCallback() {
                @Override
                public void onComplete() {
                    LoadingDialogHelper.getInstance(ActivityCrop.this).show();
                    TaskExecutor.execute(new CropSaveTask(ActivityCrop.this), new Void[0]);
                }
            });
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigation_close:
                navigationClickListener.onClick(view);
                return;
            // Shape buttons mark the active shape in the primary color and reset the other to
            // white; the shape chosen here decides oval versus rectangle at save time.
            case R.id.navigation_crop_oval:
                cropImageView.setCropShape(CropImageView.CropShape.OVAL);
                cropOvalButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                cropRectButton.setTextColor(Color.WHITE);
                return;
            case R.id.navigation_crop_rect:
                cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
                cropRectButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                cropOvalButton.setTextColor(Color.WHITE);
                return;
            case R.id.navigation_rotate:
                // Each tap turns the image by another 90 degrees.
                cropImageView.rotateImage(90);
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // A null adapter or an empty entry is ignored before the selection changes.
        if (aspectRatioAdapter == null) {
            return;
        }

        String ratioStr = aspectRatioAdapter.getItem(position);
        if (TextUtils.isEmpty(ratioStr)) {
            return;
        }

        aspectRatioAdapter.setSelectedPosition(position);
        // A part that does not parse becomes 0, and the positive check then skips it, so a
        // malformed entry like "a:9" changes the highlight but not the crop ratio.
        String[] ratioValues = ratioStr.split(":");
        if (ratioValues.length == 1) {
            cropImageView.setFixedAspectRatio(false);
        } else {
            int aspectRatioX = StringUtils.toInt(ratioValues[0], 0);
            int aspectRatioY = StringUtils.toInt(ratioValues[1], 0);
            if (aspectRatioX > 0 && aspectRatioY > 0) {
                cropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
            }
        }
    }

    /**
     * Long presses on a ratio do nothing.
     */
    @Override
    public void onItemLongClick(View view, int position) {
    }
}
