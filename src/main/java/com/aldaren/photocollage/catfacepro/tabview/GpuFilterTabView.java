/*
 * Shared base for the GPU filter tabs: it holds the GPUImageView, SeekBar, listener and loading
 * flag that subclasses act on, and declares the operations the host drives (load, apply, reset,
 * value changes). After data loads, showResult reports the tab's filter count to
 * FilterTabListener. For locked filters it shows an unlock dialog that can lead to a rewarded ad,
 * with analytics sent through logEvent. downloadFilter keeps each filter file in a per-tab folder,
 * reuses it when present, and otherwise fetches it with FilterDownloadTask while DownloadDialog
 * shows progress.
 */
package com.aldaren.photocollage.catfacepro.tabview;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdListener;
import com.android.appsupport.internal.ads.AdType;
import com.android.appsupport.internal.ads.RewardedAd;
import com.aldaren.photocollage.catfacepro.DownloadDialog;
import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.ToastUtils;
import com.aldaren.photocollage.catfacepro.activity.ActivityGPUImage;
import com.aldaren.photocollage.catfacepro.glide.GlideApp;
import com.aldaren.photocollage.catfacepro.glide.ImageOptions;
import com.aldaren.photocollage.catfacepro.model.FilterItem;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import unnamed.ConnectivityUtils;
import unnamed.IoUtils;
import unnamed.NetworkUtils;
import unnamed.ShaderFilterBase;
import unnamed.StorageUtils;
import unnamed.TaskExecutor;

public abstract class GpuFilterTabView<T> extends AbstractTabView<T> {

    protected GPUImageView gpuImageView;
    protected RecyclerView recyclerView;
    /**
     * Filter that subclasses put on the GPUImageView when no effect should apply, as the lookup
     * tab does for its NONE items.
     */
    protected ShaderFilterBase passThroughFilter;
    /**
     * Raised by subclasses while they reset; GpuBasicFilterTabView ignores item taps while it is
     * true.
     */
    protected boolean loading;
    protected int tabIndex;
    protected SeekBar seekBar;
    /**
     * Bound to the looper of the thread that constructs the view; background work posts its UI
     * changes through it.
     */
    protected Handler handler = new Handler();
    protected FilterTabListener listener;
    protected FirebaseAnalytics analytics;
    /**
     * Ad handed to the latest showUnlockDialog; set to null when the user cancels or the ad fails.
     */
    private RewardedAd rewardedAd;

    public GpuFilterTabView(Activity activity,
                            int tabIndex,
                            GPUImageView gpuImageView,
                            SeekBar seekBar,
                            FilterTabListener l) {
        super(activity);
        this.tabIndex = tabIndex;
        this.gpuImageView = gpuImageView;
        this.seekBar = seekBar;
        this.listener = l;
        this.passThroughFilter = new ShaderFilterBase();
        this.analytics = FirebaseAnalytics.getInstance(activity);
        // Called last, after every field above is set, so the loading path can read tabIndex,
        // listener and the views.
        this.getData();
    }

    @Override
    protected void showResult(ArrayList<T> result) {
        super.showResult(result);
        if (this.listener != null) {
            // Reports size minus one as the total, so a list of 8 entries reports 7.
            this.listener.onFiltersLoaded(this, tabIndex, result.size() - 1);
        }
    }

    protected void showUnlockDialog(final FilterItem filter, RewardedAd rewardedAd) {
        // No dialog when ConnectivityUtils.isDestroyed reports the activity.
        if (ConnectivityUtils.isDestroyed(activity)) {
            return;
        }

        this.rewardedAd = rewardedAd;
        // Any failure while building or showing the dialog is swallowed, so the user just sees no
        // dialog.
        try {
            View vContent = activity.getLayoutInflater().inflate(R.layout.layout_unlock_gpu_filters, this, false);
            TextView txtName = vContent.findViewById(R.id.name_filter);
            ImageView vThumbnail = vContent.findViewById(R.id.image_thumb);
            View vCancel = vContent.findViewById(R.id.button_cancel);
            View vOk = vContent.findViewById(R.id.button_rewarded);
            txtName.setText("(" + filter.getName() + ")");

            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(vContent)
                    .create();

            // The thumbnail skips Glide's memory cache and takes the default then thumbnail
            // options, the later applied over the earlier.
            GlideApp.with(getContext())
                    .asBitmap()
                    .load(filter.getImageUrl())
                    .apply(ImageOptions.defaultOptions())
                    .skipMemoryCache(true)
                    .apply(ImageOptions.thumbnailOptions())
                    .into(vThumbnail);

            // One listener serves both buttons: it always dismisses first, then branches on the
            // clicked view's id.
            OnClickListener onClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    int id = v.getId();
                    if (id == R.id.button_cancel) {
                        // Cancelling drops the stored ad, so a later dialog works only with the ad
                        // it is handed.
                        if (GpuFilterTabView.this.rewardedAd != null) {
                            GpuFilterTabView.this.rewardedAd.cancel();
                            GpuFilterTabView.this.rewardedAd = null;
                        }
                    } else if (id == R.id.button_rewarded) {
                        // With no network the ad is not shown; a download-error toast appears
                        // instead.
                        if (!NetworkUtils.isNetworkAvailable(GpuFilterTabView.this.activity)) {
                            ToastUtils.show(GpuFilterTabView.this.activity, R.string.toast_download_error);
                        } else {
                            GpuFilterTabView.this.showRewardAd(filter);
                        }
                    }
                }
            };
            vCancel.setOnClickListener(onClick);
            vOk.setOnClickListener(onClick);

            dialog.show();
        } catch (Throwable ignored) {
        }
    }

    private void showRewardAd(final FilterItem item) {
        // Requires the host activity to be ActivityGPUImage; the ad is shown through it, and this
        // listener handles only onFailed.
        ActivityGPUImage activityEdit = (ActivityGPUImage) activity;
        if (activityEdit != null) {
            activityEdit.showRewardedAd(rewardedAd, new AdListener() {
                @Override
                public void onFailed(AdType type, String errMsg) {
                    // A failed ad is dropped and the user is told it is not ready.
                    GpuFilterTabView.this.rewardedAd = null;
                    showAdNotReadyDialog(item);
                }
            });
        }
    }

    private void showAdNotReadyDialog(final FilterItem item) {
        new AlertDialog.Builder(this.activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.dialog_message_ad_not_ready)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logged only when the user taps OK, with the item's name or "none" as
                        // item_id.
                        logEvent("select_content",
                                new String[]{"content_type", "item_id"},
                                "rewarded_no_ready",
                                item != null ? item.getName() : "none");
                    }
                })
                .show();
    }

    protected void downloadFilter(String url, final DownloadCallbackAdapter callback) {
        // Files live under the storage "filter" folder, then the tab index, then the last URL
        // segment; a URL ending in /luts/warm.png is saved as warm.png.
        File imageDir = StorageUtils.getStorageDir(activity, "filter");
        imageDir = this.getFilterDir(imageDir, tabIndex);
        String imageName = new File(url).getName();
        final File downloadFile = new File(imageDir, imageName);
        // An existing file is reused: the callback's onSuccess runs at once on the calling thread,
        // with no dialog and no task.
        if (downloadFile.exists()) {
            if (callback != null) {
                callback.onSuccess(downloadFile);
            }
            return;
        }
        // Wraps the caller's callback, of which only onSuccess is ever called; start, progress and
        // error drive the shared DownloadDialog and a toast instead.
        TaskExecutor.execute(new FilterDownloadTask(new DownloadCallback() {
            @Override
            public void onStart() {
                DownloadDialog.get(activity).show();
            }

            @Override
            public void onProgress(int progress) {
                DownloadDialog.get(activity).setProgress(progress);
            }

            @Override
            public void onError(String msg) {
                ToastUtils.show(activity, R.string.toast_download_error);
                DownloadDialog.get(activity).dismiss();
            }

            @Override
            public void onSuccess(File file) {
                // A missing file skips the caller silently but still closes the dialog.
                if (file != null && file.exists()) {
                    if (callback != null) {
                        callback.onSuccess(file);
                    }
                }
                DownloadDialog.get(activity).dismiss();
            }
        }), new String[]{url, downloadFile.getPath()});
    }

    protected void logEvent(String event, String[] keys, Object... values) {
        // Needs a non-empty key array exactly as long as the values; otherwise nothing is logged.
        if (analytics == null
            || keys == null
            || values == null
            || keys.length <= 0
            || keys.length != values.length) {
            return;
        }
        Bundle bundle = new Bundle();
        for (int i = 0; i < keys.length; ++i) {
            try {
                // Only String, Long, Integer and Float values are added; any other value, such as
                // a Double or null, leaves its key out, but the event is still logged.
                if (values[i] instanceof String) {
                    bundle.putString(keys[i], (String) values[i]);
                } else if (values[i] instanceof Long) {
                    bundle.putLong(keys[i], (Long) values[i]);
                } else if (values[i] instanceof Integer) {
                    bundle.putInt(keys[i], (Integer) values[i]);
                } else if (values[i] instanceof Float) {
                    bundle.putFloat(keys[i], (Float) values[i]);
                }
            } catch (Throwable ignored) {
            }
        }
        analytics.logEvent(event, bundle);
    }

    /**
     * One subfolder per tab; if it neither exists nor can be made, files go straight into the
     * parent, and tabs then share that folder.
     */
    private File getFilterDir(File parent, int tabIndex) {
        File file = new File(parent, String.valueOf(tabIndex));
        if (file.exists() || file.mkdir()) {
            return file;
        }
        return parent;
    }

    public abstract void loadAsync(UnlockCallback cb);

    public abstract boolean startLoading();

    public abstract boolean cancelLoading();

    public abstract void onTabSelected();

    public abstract void resetFilters();

    public abstract void applyCurrentFilter();

    public abstract void setCurrentValue(int value);

    public abstract int getTotalFilters();

    /**
     * Whether a filter other than the no-filter entry is selected. Tabs without such a list have none.
     */
    public boolean hasSelectedFilter() {
        return false;
    }

    public boolean isCurrentFilterAdjustable() {
        return false;
    }

    /**
     * loadAsync implementations call onPrepared first and onFinished at the end, as
     * GpuBasicFilterTabView does, both on the handler's thread.
     */
    public interface UnlockCallback {
        void onPrepared();

        void onFinished(boolean success);
    }

    /**
     * onFiltersLoaded is called from showResult; getFilters supplies the list
     * GpuLookupFilterTabView loads for its tab index.
     */
    public interface FilterTabListener {
        void onFiltersLoaded(GpuFilterTabView v, int tabIndex, int totalFilters);

        ArrayList<FilterItem> getFilters(int tabIndex);
    }

    /**
     * Private, so outside code can hand downloadFilter only a DownloadCallbackAdapter.
     */
    private interface DownloadCallback {
        void onStart();

        void onProgress(int percent);

        void onError(String msg);

        void onSuccess(File file);
    }

    /**
     * Non-static inner class, so each instance belongs to a tab view; onSuccess stays abstract and
     * is the only method downloadFilter calls on it.
     */
    public abstract class DownloadCallbackAdapter implements DownloadCallback {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onError(String msg) {
        }
    }

    /**
     * Static, so the task holds the view only through its callback; params[0] is the URL and
     * params[1] the target path.
     */
    private static class FilterDownloadTask extends AsyncTask<String, Integer, File> {
        private DownloadCallback callback;
        private String errorMessage;

        FilterDownloadTask(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            if (this.callback != null) {
                this.callback.onStart();
            }
        }

        @Override
        protected File doInBackground(String... params) {
            // Reads in 16 KiB chunks; connecting and each read wait are each capped at 10 seconds.
            final int BUFFER_SIZE = 16 * 1024;
            BufferedInputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoInput(true);
                connection.connect();
                // A non-200 response returns null with its status as errorMessage, which
                // notifyResult then reports as an error.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    this.errorMessage = "HTTP " + connection.getResponseCode();
                    return null;
                }

                // An older file at the target is deleted before writing starts.
                File outFile = new File(params[1]);
                if (outFile.exists()) {
                    outFile.delete();
                }
                input = new BufferedInputStream(connection.getInputStream());
                output = new FileOutputStream(outFile);
                // getContentLength gives -1 when the server sends no length; then no progress is
                // published until the final 100.
                float contentLength = connection.getContentLength();
                int lastProgress = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                float read = 0;
                int len;
                while ((len = input.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                    read += len;
                    if (contentLength > 0) {
                        // Example: 50,000 of 200,000 bytes gives 25; a value is sent only when it
                        // changes, and 100 is held back as 99 until the whole stream is written.
                        int percent = (int) ((read / contentLength) * 100f);
                        if (lastProgress != percent) {
                            this.publishProgress(percent < 100 ? percent : 99);
                            lastProgress = percent;
                        }
                    }
                }
                output.flush();
                // 100 is sent only here, after the loop and flush have finished.
                this.publishProgress(100);
                return outFile;
            } catch (Exception e) {
                // The exception's text, never empty, reports the error. A partly written file is
                // removed so that the next call downloads it again.
                this.errorMessage = e.toString();
                new File(params[1]).delete();
            } finally {
                IoUtils.closeQuietly(input);
                IoUtils.closeQuietly(output);
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (callback != null) {
                this.callback.onProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(File file) {
            this.notifyResult(file);
        }

        protected void notifyResult(File file) {
            if (this.callback != null) {
                // A non-empty error message takes precedence; otherwise onSuccess runs.
                if (!TextUtils.isEmpty(this.errorMessage)) {
                    this.callback.onError(this.errorMessage);
                } else {
                    this.callback.onSuccess(file);
                }
            }
        }
    }
}
