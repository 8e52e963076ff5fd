/*
 * Lookup-filter tab: the items come from FilterTabListener for this tab index, and locked items
 * are marked unlocked when isFilterUnlocked accepts their source. Picking an item downloads its
 * source image through downloadFilter, loads it into one shared LookupFilter on the GPUImageView,
 * then passes to the parent's applyFilter. Items whose source starts with NONE get the
 * pass-through filter instead.
 */
package com.aldaren.photocollage.catfacepro.tabview;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.SeekBar;

import com.aldaren.photocollage.catfacepro.model.FilterItem;
import com.aldaren.photocollage.catfacepro.model.LockFilterType;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import unnamed.LookupFilter;

public class GpuLookupFilterTabView extends GpuAdvanceFilterTabView {

    /**
     * One instance serves every item; each download recycles the previous bitmap before setting
     * the new one.
     */
    LookupFilter lookupFilter = new LookupFilter();

    public GpuLookupFilterTabView(Activity activity,
                                  int tabIndex,
                                  GPUImageView gpuImageView,
                                  SeekBar seekBar,
                                  FilterTabListener l) {
        super(activity, tabIndex, gpuImageView, seekBar, l);
    }

    @Override
    protected ArrayList<FilterItem> loadData() {
        // Stays null without a listener; the listener's own list is returned and edited in place.
        ArrayList<FilterItem> filters = null;
        if (this.listener != null) {
            filters = listener.getFilters(this.tabIndex);
        }
        if (filters != null && filters.size() > 0) {
            for (FilterItem item : filters) {
                if (item == null) {
                    continue;
                }
                if (item.getLockType() == LockFilterType.LOCKED
                    && isFilterUnlocked(item.getSource())) {
                    item.setLockType(LockFilterType.UNLOCKED);
                }
            }
        }
        return filters;
    }

    @Override
    protected void applyFilter(final FilterItem item, final int position, boolean fileLoaded) {
        // Items without a source are ignored.
        if (item.getSource() == null) {
            return;
        }
        if (item.getSource().startsWith("NONE")) {
            gpuImageView.setFilter(passThroughFilter);
            applyBaseFilter(item, position, fileLoaded);
            return;
        }
        this.downloadFilter(item.getSource(), new DownloadCallbackAdapter() {
            @Override
            public void onSuccess(File file) {
                if (gpuImageView != null) {
                    try {
                        // The lookup filter goes back on the view only when something else is set,
                        // for example after a NONE item put the pass-through filter there.
                        if (!(gpuImageView.getFilter() instanceof LookupFilter)) {
                            gpuImageView.setFilter(lookupFilter);
                        }
                        lookupFilter.recycleBitmap();
                        lookupFilter.setBitmap(BitmapFactory.decodeFile(file.getPath()));
                        // After a download fileLoaded is always true, so a render is requested.
                        applyBaseFilter(item, position, true);
                    } catch (Throwable ignored) {
                    }
                }
            }
        });
    }

    /**
     * Lets the anonymous callback reach the parent's applyFilter; a plain applyFilter call from
     * there would dispatch to the override above and download again.
     */
    final void applyBaseFilter(
            FilterItem item,
            int position,
            boolean fileLoaded) {
        super.applyFilter(item, position, fileLoaded);
    }

    /**
     * Only requests a render, and only once the lookup image is loaded; applyFilter has already
     * put the filter on the view.
     */
    @Override
    protected void setFilterOnGpu(FilterItem item, int position,
                                  boolean fileLoaded) {
        if (gpuImageView != null && fileLoaded) {
            gpuImageView.requestRender();
        }
    }

}
