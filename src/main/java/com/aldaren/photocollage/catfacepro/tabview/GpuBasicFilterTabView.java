/*
 * Builds the adjustment tab of seven fixed controls (brightness, contrast, exposure, saturation,
 * sharpen, white balance, vignette), which all stay in one FilterChain on the GPUImageView.
 * loadData fixes the items, and showResult puts them in a horizontal RecyclerView and builds the
 * chain. Tapping an item moves the SeekBar to that item's stored value, and setCurrentValue writes
 * SeekBar values back into the selected item. applyCurrentFilter pushes the value to the matching
 * filter in the chain and requests a render. resetFilters and loadAsync return every item to the
 * SeekBar midpoint and replace the chain, and the shared loading flag blocks taps while loadAsync
 * runs.
 */
package com.aldaren.photocollage.catfacepro.tabview;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.model.BasicFilterItem;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import unnamed.BaseRecyclerAdapter;
import unnamed.BasicFilterAdapter;
import unnamed.BrightnessFilter;
import unnamed.ContrastFilter;
import unnamed.ExposureFilter;
import unnamed.FilterChain;
import unnamed.MathUtils;
import unnamed.SaturationFilter;
import unnamed.SharpenFilter;
import unnamed.ShaderFilterBase;
import unnamed.VignetteFilter;
import unnamed.WhiteBalanceFilter;

public class GpuBasicFilterTabView
    extends GpuFilterTabView<BasicFilterItem>
    implements BaseRecyclerAdapter.OnItemClickListener
{
    /**
     * Null until showResult runs; each method that uses it checks for null, so calls made before
     * the list is shown do nothing.
     */
    private BasicFilterAdapter filterAdapter;
    /**
     * Replaced whole by rebuildFilterChain; findFilter searches only the current instance, so
     * filters from an earlier chain are no longer reached after a rebuild.
     */
    private FilterChain filterChain;

    public GpuBasicFilterTabView(Activity activity, int tabIndex,
                                 GPUImageView gpuImageView,
                                 SeekBar seekBar,
                                 FilterTabListener l) {
        super(activity, tabIndex, gpuImageView, seekBar, l);
    }

    @Override
    protected ArrayList<BasicFilterItem> loadData() {
        // List order is the on-screen order; position 0, brightness, is the item loadAsync selects
        // again after a reset.
        ArrayList<BasicFilterItem> items = new ArrayList<>();
        items.add(new BasicFilterItem(
                R.drawable.ic_brightness_medium_black_24dp,
                activity.getString(R.string.filter_brightness),
                BrightnessFilter.class));
        items.add(new BasicFilterItem(
                R.drawable.ic_tonality_black_24dp,
                activity.getString(R.string.filter_contrast),
                ContrastFilter.class));
        items.add(new BasicFilterItem(
                R.drawable.ic_exposure_black_24dp,
                activity.getString(R.string.filter_exposure),
                ExposureFilter.class));
        items.add(new BasicFilterItem(
                R.drawable.ic_edit_black_24dp,
                activity.getString(R.string.filter_saturation),
                SaturationFilter.class));
        items.add(new BasicFilterItem(
                R.drawable.ic_change_history_black_24dp,
                activity.getString(R.string.filter_sharpen),
                SharpenFilter.class));
        items.add(new BasicFilterItem(
                R.drawable.ic_filter_tilt_shift_black_24dp,
                activity.getString(R.string.filter_whiteBalance),
                WhiteBalanceFilter.class));
        items.add(new BasicFilterItem(
                R.drawable.ic_vignette_black_24dp,
                activity.getString(R.string.filter_vignette),
                VignetteFilter.class));
        return items;
    }

    @Override
    protected void showResult(ArrayList<BasicFilterItem> result) {
        super.showResult(result);
        // Created only here, after super.showResult has reported the count, and stored in the
        // inherited field that loadAsync later scrolls.
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);

        filterAdapter = new BasicFilterAdapter(activity, result, 0);
        filterAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(filterAdapter);

        this.setGravity(Gravity.CENTER);
        this.addView(recyclerView);
        // Installs a chain as soon as the list exists, so findFilter has filters to find before
        // the first applyCurrentFilter.
        this.rebuildFilterChain();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps are ignored while loading is set and when the tapped item is already selected, so
        // re-tapping does not move the SeekBar.
        if (filterAdapter != null
            && seekBar != null
            && !loading
            && (position != filterAdapter.getSelectedPosition())) {
            BasicFilterItem item = filterAdapter.getItem(position);
            if (item != null) {
                // The SeekBar goes to the value remembered for that item before the selection
                // changes; no filter is changed here.
                seekBar.setProgress(item.getValue());
                filterAdapter.setSelectedPosition(position);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void loadAsync(final UnlockCallback callback) {
        // The 500 ms pause and resetImage run on this plain thread, while every view and adapter
        // change is posted back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set on the handler's thread before onPrepared, so taps are already
                        // blocked when the caller reacts.
                        loading = true;
                        if (callback != null) {
                            callback.onPrepared();
                        }
                    }
                });
                try {
                    Thread.sleep(500);
                } catch (Throwable ignored) {
                }
                loading = true;
                gpuImageView.resetImage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared at the start of this posted step; the reset below runs in the
                        // same step, so no tap can come in before selection and values are back at
                        // their start.
                        loading = false;
                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(0);
                        }
                        if (filterAdapter != null) {
                            filterAdapter.setSelectedPosition(0);
                        }
                        // Returns every item to the SeekBar midpoint and builds a new chain;
                        // onFinished then always reports true.
                        resetFilters();
                        if (callback != null) {
                            callback.onFinished(true);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * This tab has nothing to fetch, so both loading hooks just report true.
     */
    @Override
    public boolean startLoading() {
        return true;
    }

    @Override
    public boolean cancelLoading() {
        return true;
    }

    @Override
    public void setCurrentValue(int value) {
        if (filterAdapter != null) {
            // Writes into whichever item is selected and redraws only its row; the GPU filter
            // changes only when applyCurrentFilter runs.
            int selectedPos = filterAdapter.getSelectedPosition();
            BasicFilterItem item = filterAdapter.getItem(selectedPos);
            if (item != null) {
                item.setValue(value);
                filterAdapter.notifyItemChanged(selectedPos);
            }
        }
    }

    @Override
    public void onTabSelected() {
    }

    @Override
    public void resetFilters() {
        if (filterAdapter != null && seekBar != null) {
            // Example: with a max of 100 the SeekBar goes to 50, and each item then stores the
            // progress the SeekBar reports.
            seekBar.setProgress(seekBar.getMax() / 2);
            int count = filterAdapter.getItemCount();
            for (int i = 0; i < count; ++i) {
                BasicFilterItem item = filterAdapter.getItem(i);
                if (item != null) {
                    item.setValue(seekBar.getProgress());
                }
            }
            filterAdapter.notifyDataSetChanged();
            // Fresh filter instances drop settings made through applyCurrentFilter, in step with
            // the reset item values.
            this.rebuildFilterChain();
        }
    }

    @Override
    public void applyCurrentFilter() {
        if (filterAdapter != null && seekBar != null && gpuImageView != null) {
            BasicFilterItem item = filterAdapter.getItem(filterAdapter.getSelectedPosition());
            if (item != null && item.getFilterClass() != null) {
                // Only the filter whose class exactly equals the item's class is changed; if the
                // current chain has none, nothing is rendered.
                ShaderFilterBase filter = this.findFilter(item.getFilterClass());
                if (filter == null) {
                    return;
                }
                // Each branch passes the SeekBar progress to MathUtils.scale with the bound pair
                // written in its call and hands the result to that filter's setter.
                if (item.getFilterClass() == BrightnessFilter.class) {
                    // range: -0.5~0.5
                    float v = MathUtils.scale(seekBar.getProgress(), -0.5f, 0.5f);
                    ((BrightnessFilter) filter).setBrightness(v);
                } else if (item.getFilterClass() == ContrastFilter.class) {
                    float v = MathUtils.scale(seekBar.getProgress(), 0.5f, 1.5f);
                    ((ContrastFilter) filter).setContrast(v);
                } else if (item.getFilterClass() == ExposureFilter.class) {
                    float v = MathUtils.scale(seekBar.getProgress(), -1f, 1f);
                    ((ExposureFilter) filter).setExposure(v);
                } else if (item.getFilterClass() == SharpenFilter.class) {
                    // range: -1~1
                    float v = MathUtils.scale(seekBar.getProgress(), -1f, 1f);
                    ((SharpenFilter) filter).setSharpness(v);
                } else if (item.getFilterClass() == SaturationFilter.class) {
                    float v = MathUtils.scale(seekBar.getProgress(), 0f, 2f);
                    ((SaturationFilter) filter).setSaturation(v);
                } else if (item.getFilterClass() == WhiteBalanceFilter.class) {
                    float v = MathUtils.scale(seekBar.getProgress(), 0f, 10000f);
                    ((WhiteBalanceFilter) filter).setTemperature(v);
                } else if (item.getFilterClass() == VignetteFilter.class) {
                    VignetteFilter vf = (VignetteFilter) filter;
                    // Vignette uses the distance from the SeekBar middle, black on the right and
                    // white on the left. Example with max 100: progress 70 gives n 20, so scale
                    // gets 40 with black; progress 30 gives n -20, so scale again gets 40 with
                    // white; progress 50 gives 0 on the black branch.
                    int n = seekBar.getProgress() - seekBar.getMax() / 2;
                    if (n >= 0) {
                        // Unlike the other branches, the bounds are given high then low (0.75,
                        // 0.3).
                        vf.setVignetteStart(MathUtils.scale(n * 2, 0.75f, 0.3f));
                        vf.setVignetteColor(new float[]{0f, 0f, 0f});
                    } else {
                        vf.setVignetteStart(MathUtils.scale(-n * 2, 0.75f, 0.3f));
                        vf.setVignetteColor(new float[]{1f, 1f, 1f});
                    }
                }
                // One render per change; the chain still holds the other six filters' last
                // settings, so all adjustments show together.
                gpuImageView.requestRender();
            }
        }
    }

    @Override
    public int getTotalFilters() {
        // Zero until showResult has built the adapter.
        return filterAdapter != null ? filterAdapter.getItemCount() : 0;
    }

    /**
     * Releases the old chain before replacing it, then builds all seven filters in a fixed order,
     * so they run in that order whichever item is selected.
     */
    private void rebuildFilterChain() {
        if (gpuImageView != null) {
            if (filterChain != null) {
                filterChain.release();
            }
            // The cast on the first element sets the list's element type to ShaderFilterBase for
            // FilterChain.
            filterChain = new FilterChain(Arrays.asList((ShaderFilterBase) new BrightnessFilter(),
                    new ContrastFilter(),
                    new ExposureFilter(),
                    new SaturationFilter(),
                    new SharpenFilter(),
                    new WhiteBalanceFilter(),
                    new VignetteFilter()));
            gpuImageView.setFilter(filterChain);
        }
    }

    /**
     * Linear search by exact class, so a subclass does not match; the first hit wins, and null
     * comes back while no chain exists.
     */
    private ShaderFilterBase findFilter(Class<?> cls) {
        if (gpuImageView != null && this.filterChain != null) {
            for (ShaderFilterBase f : filterChain.getFilters()) {
                if (f != null && f.getClass() == cls) {
                    return f;
                }
            }
        }
        return null;
    }
}
