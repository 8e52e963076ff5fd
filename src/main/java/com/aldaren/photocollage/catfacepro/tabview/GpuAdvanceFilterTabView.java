/*
 * Lists GPU shader filters for one tab in a horizontal strip and drives a GPUImageView with them.
 * loadData asks the listener for this tab's items, builds a shader for each, and drops items whose
 * shader cannot be created. A tap applies the filter and updates the seek bar and the host
 * activity's controls; for a locked item it shows a rewarded unlock dialog instead. Unlocked ids
 * sit in a static list shared by every instance, so an unlock in one tab also applies to items
 * loaded later in other tabs. The seek bar value is stored per item by setCurrentValue and pushed
 * to the shader by applyCurrentFilter, and loadAsync resets the view back to position 0.
 */
package com.aldaren.photocollage.catfacepro.tabview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import com.android.appsupport.internal.ads.RewardAdCallback;
import com.aldaren.photocollage.catfacepro.FilterLoader;
import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.ToastUtils;
import com.aldaren.photocollage.catfacepro.activity.ActivityGPUImage;
import com.aldaren.photocollage.catfacepro.glide.GlideApp;
import com.aldaren.photocollage.catfacepro.glide.ImageOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.aldaren.photocollage.catfacepro.model.LockFilterType;
import com.aldaren.photocollage.catfacepro.model.FilterItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import unnamed.BaseRecyclerAdapter;
import unnamed.ShaderFilterBase;
import unnamed.IoUtils;
import unnamed.KeyUtils;
import unnamed.FilterAdapter;
import unnamed.StorageUtils;

public class GpuAdvanceFilterTabView extends GpuFilterTabView<FilterItem> implements BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Holds keys made by KeyUtils.toKey, not raw sources; markUnlocked adds without checking, so a
     * key can appear more than once, which contains tolerates.
     */
    public static ArrayList<String> unlockedIds = new ArrayList<>();
    protected FilterAdapter adapter;

    public GpuAdvanceFilterTabView(Activity activity, int tabIndex, GPUImageView gpuImageView, SeekBar seekBar, FilterTabListener listener) {
        super(activity, tabIndex, gpuImageView, seekBar, listener);
    }

    @Override
    protected ArrayList<FilterItem> loadData() {
        // With no listener, or a null or empty list, the result is empty and the base class shows
        // retry.
        ArrayList<FilterItem> items = listener != null ? listener.getFilters(tabIndex) : null;
        ArrayList<FilterItem> results = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (FilterItem item : items) {
                if (item == null) continue;
                ShaderFilterBase filter = FilterLoader.createFilter(activity, item.getSource());
                if (filter == null) continue;
                // Only LOCKED items are upgraded, and the change is made on the listener's item
                // object itself.
                if (item.getLockType() == LockFilterType.LOCKED && isFilterUnlocked(item.getSource())) {
                    item.setLockType(LockFilterType.UNLOCKED);
                }
                item.setFilter(filter);
                results.add(item);
            }
        }
        return results;
    }

    protected boolean isFilterUnlocked(String filterId) {
        // A null id is never treated as unlocked.
        return filterId != null && unlockedIds != null && unlockedIds.contains(KeyUtils.toKey(filterId));
    }

    protected void markUnlocked(String filterId) {
        if (filterId != null) {
            unlockedIds.add(KeyUtils.toKey(filterId));
        }
    }

    @Override
    protected void showResult(ArrayList<FilterItem> list) {
        super.showResult(list);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        adapter = new FilterAdapter(activity, list, tabIndex == 1 ? 0 : -1);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        setGravity(Gravity.CENTER);
        addView(recyclerView);
    }

    @Override
    public void onItemClick(View view, final int position) {
        // Taps are ignored while loadAsync is resetting, and a tap on the already selected item
        // does nothing.
        if (adapter != null && gpuImageView != null && !loading) {
            if (position == adapter.getSelectedPosition())
                return;
            final FilterItem item = adapter.getItem(position);
            if (item != null && activity != null) {
                if (item.getLockType() == LockFilterType.LOCKED) {
                    // The item is unlocked only in onRewarded and is not applied there; the row is
                    // redrawn and its key saved, so a second tap applies it.
                    showUnlockDialog(item, new RewardAdCallback() {
                        @Override
                        public void onRewarded(String s, String s1) {
                            try {
                                item.setLockType(LockFilterType.UNLOCKED);
                                adapter.notifyItemChanged(position);
                                markUnlocked(item.getSource());
                                logEvent("select_content", new String[]{"content_type", "item_id"}, "rewarded_unlocked", item.getName());
                            } catch (Throwable e) {
                                // Any failure in the unlock steps ends in an error toast rather
                                // than propagating out of the ad callback.
                                ToastUtils.show(activity, R.string.toast_error);
                            }
                        }

                        @Override
                        public void onClosed() {

                        }

                        @Override
                        public void onDisplayed() {
                            logEvent("select_content", new String[]{"content_type", "item_id"}, "rewarded_displayed", item.getName());
                        }
                    });
                    return;
                }
                applyFilter(item, position, false);
                // Position 0 is the entry that counts as no filter. It is not logged, and
                // showApplyButton gets false for it.
                if (position > 0) {
                    logEvent("select_content", new String[]{"content_type", "item_id"}, "filter", item.getName());
                }
            }
        }
    }

    protected void applyFilter(FilterItem item, int position, boolean fileLoaded) {
        // The host must be an ActivityGPUImage. Its controls are updated and the other advance
        // tabs notified before this tab's selection and filter change.
        ActivityGPUImage gpuActivity = (ActivityGPUImage) activity;
        gpuActivity.showSeekBar(item.isAdjustable());
        gpuActivity.showApplyButton(position > 0);
        gpuActivity.notifyOtherAdvanceTabs(tabIndex);

        // The bar is moved to the item's saved progress before the shader is set, so each filter
        // keeps its own strength.
        seekBar.setProgress(item.getProgress());
        adapter.setSelectedPosition(position);
        setFilterOnGpu(item, position, fileLoaded);
    }

    protected void setFilterOnGpu(FilterItem item, int position, boolean fileLoaded) {
        // This version pushes only the item's shader and leaves the image unchanged when there is
        // none.
        if (item.getFilter() != null) {
            gpuImageView.setFilter(item.getFilter());
        }
    }

    @Override
    public boolean hasSelectedFilter() {
        // Position 0 and no selection (-1) both count as no filter chosen.
        return adapter != null && adapter.getSelectedPosition() > 0;
    }

    @Override
    public boolean isCurrentFilterAdjustable() {
        if (adapter != null) {
            FilterItem item = adapter.getItem(adapter.getSelectedPosition());
            return item != null && item.isAdjustable();
        }
        return false;
    }

    @Override
    public void onTabSelected() {
        if (adapter != null) {
            adapter.setSelectedPosition(-1);
        }
    }

    @Override
    public void resetFilters() {
        if (adapter != null && seekBar != null) {
            // The reset value is the bar's midpoint, for example 50 for a max of 100; it is stored
            // in the item so selecting the item again restores it.
            seekBar.setProgress(seekBar.getMax() / 2);
            FilterItem item = adapter.getItem(adapter.getSelectedPosition());
            if (item != null) {
                item.setProgress(seekBar.getProgress());
                ShaderFilterBase filter = item.getFilter();
                if (filter != null) {
                    FilterLoader.resetFilter(filter);
                    gpuImageView.requestRender();
                }
            }
        }
    }

    @Override
    public void loadAsync(final UnlockCallback callback) {
        // Early exits still send onPrepared and then onFinished(false), so a caller always gets
        // both callbacks.
        if (adapter == null || seekBar == null || recyclerView == null) {
            if (callback != null) {
                callback.onPrepared();
                callback.onFinished(false);
            }
            return;
        }
        int currentPosition = adapter.getSelectedPosition();
        // Position 0 or no selection means there is nothing to reset.
        final FilterItem item = currentPosition > 0 ? adapter.getItem(currentPosition) : null;
        if (item == null) {
            if (callback != null) {
                callback.onPrepared();
                callback.onFinished(false);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // onPrepared is posted to the handler first, and the half-second pause follows
                // before the image is touched.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPrepared();
                        }
                    }
                });
                try {
                    Thread.sleep(500);
                } catch (Throwable e) {
                }
                // While loading is true, onItemClick ignores taps as the image and filter are
                // reset on this worker thread.
                loading = true;
                gpuImageView.resetImage();
                // reset filter
                gpuImageView.setFilter(passThroughFilter == null ? new ShaderFilterBase() : passThroughFilter);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Back on the handler: the strip scrolls to the start, the item's progress
                        // and shader go back to the midpoint state, and selection moves to 0
                        // before onFinished(true).
                        loading = false;
                        recyclerView.scrollToPosition(0);
                        seekBar.setProgress(seekBar.getMax() / 2);
                        item.setProgress(seekBar.getProgress());
                        FilterLoader.resetFilter(item.getFilter());
                        adapter.setSelectedPosition(0);
                        if (callback != null) {
                            callback.onFinished(true);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void applyCurrentFilter() {
        if (adapter != null && seekBar != null && gpuImageView != null) {
            FilterItem item = adapter.getItem(adapter.getSelectedPosition());
            // Only adjustable items take the seek bar value; the others are left untouched.
            if (item != null && item.isAdjustable()) {
                int progress = seekBar.getProgress();
                ShaderFilterBase filter = item.getFilter();
                if (filter != null) {
                    FilterLoader.applyIntensity(filter, progress);
                    gpuImageView.requestRender();
                }
            }
        }
    }

    @Override
    public int getTotalFilters() {
        // Subtracts one for the position-0 entry; an empty adapter gives -1.
        return adapter != null ? adapter.getItemCount() - 1 : 0;
    }

    @Override
    public boolean startLoading() {
        // Both overrides do no work and report true.
        return true;
    }

    @Override
    public boolean cancelLoading() {
        return true;
    }

    @Override
    public void setCurrentValue(int value) {
        // Stores the value on the selected item only; the shader changes when applyCurrentFilter
        // runs.
        if (adapter != null) {
            int pos = adapter.getSelectedPosition();
            FilterItem item = adapter.getItem(pos);
            if (item != null) {
                item.setProgress(value);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Keep
    private void dumpCsvData() {
        // Each row holds the tab index, the name, an empty column, a lock code (1 locked, 2
        // unlocked, 0 otherwise), an adjustable flag of 1 or 0, and the name upper-cased, ending
        // in CRLF. The whole text is written as UTF-8, replacing the file each time.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FilterItem item = adapter.getItem(i);
            sb.append(tabIndex);
            sb.append(",");
            sb.append(item.getName());
            sb.append(",");
            sb.append(",");
            sb.append(item.getLockType() == LockFilterType.LOCKED ? 1 : (item.getLockType() == LockFilterType.UNLOCKED ? 2 : 0));
            sb.append(",");
            sb.append(item.isAdjustable() ? 1 : 0);
            sb.append(",");
            sb.append(item.getName().toUpperCase());
            sb.append("\r\n");
        }
        File parent = StorageUtils.getStorageDir(activity, "1thumb");
        File file = new File(parent, "111.csv");
        try (FileOutputStream outStream = new FileOutputStream(file)) {
            outStream.write(sb.toString().getBytes("utf-8"));
            outStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    private void dumpThumb(String path) {
        // Loads the image without disk caching, renders it once through each adapter item's
        // shader, and saves each result as a quality-100 JPEG named after the item at the returned
        // index, deleting any earlier file of that name.
        GlideApp.with(activity).asBitmap().load(path).apply(ImageOptions.defaultOptions()).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                final List<ShaderFilterBase> gpuImageFilters = new ArrayList<>();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FilterItem item = adapter.getItem(i);
                    gpuImageFilters.add(item.getFilter());
                }
                jp.co.cyberagent.android.gpuimage.GPUImage.getBitmapForMultipleFilters(bitmap, gpuImageFilters,
                        new jp.co.cyberagent.android.gpuimage.GPUImage.ResponseListener<Bitmap>() {
                    @Override
                    public void response(Bitmap input, int index) {
                        if (input != null) {
                            FileOutputStream outStream = null;
                            try {
                                String fileName = adapter.getItem(index).getName() + ".jpg";
                                File parent = StorageUtils.getStorageDir(activity, "1thumb");
                                File file = new File(parent, fileName);
                                if (file.exists()) {
                                    file.delete();
                                }
                                outStream = new FileOutputStream(file);
                                input.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                outStream.flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                IoUtils.closeQuietly(outStream);
                            }
                        }
                    }
                });
            }
        });
    }
}
