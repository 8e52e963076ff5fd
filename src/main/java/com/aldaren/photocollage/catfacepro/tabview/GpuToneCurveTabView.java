/*
 * Applies downloaded tone-curve files to a GPUImageView as one tab of advanced filters. loadData
 * takes the tab's items from the listener and unlocks those whose source passes isFilterUnlocked.
 * applyFilter sends each tapped item either to the pass-through filter, for sources starting with
 * NONE, or through downloadFilter, whose success callback loads the file into one shared
 * ToneCurveFilter. Selection goes back to the parent's applyFilter through selectItemDirect. The
 * overridden setFilterOnGpu only requests a render, because the curve filter is already installed
 * and changed in place.
 */
package com.aldaren.photocollage.catfacepro.tabview;

import android.app.Activity;
import android.widget.SeekBar;

import com.aldaren.photocollage.catfacepro.model.FilterItem;
import com.aldaren.photocollage.catfacepro.model.LockFilterType;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import unnamed.ToneCurveFilter;

public class GpuToneCurveTabView extends GpuAdvanceFilterTabView {
    /**
     * Created once in the constructor and reused for every item; each successful load overwrites
     * its curve data instead of building a new filter.
     */
    ToneCurveFilter curveFilter;

    public GpuToneCurveTabView(Activity activity, int tabIndex, GPUImageView gpuImageView, SeekBar seekBar, FilterTabListener listener) {
        super(activity, tabIndex, gpuImageView, seekBar, listener);
        this.curveFilter = new ToneCurveFilter();
    }

    @Override
    protected ArrayList<FilterItem> loadData() {
        ArrayList<FilterItem> filters = null;
        if (this.listener != null) {
            filters = this.listener.getFilters(this.tabIndex);
        }
        if (filters != null && filters.size() > 0) {
            for (FilterItem item : filters) {
                if (item != null) {
                    // LOCKED items are switched to UNLOCKED when isFilterUnlocked accepts their
                    // source. Nothing here turns an item back to LOCKED. Without a listener the
                    // result is null.
                    if (item.getLockType() == LockFilterType.LOCKED && isFilterUnlocked(item.getSource())) {
                        item.setLockType(LockFilterType.UNLOCKED);
                    }
                }
            }
        }
        return filters;
    }

    @Override
    protected void applyFilter(final FilterItem item, final int position, final boolean fileLoaded) {
        // An item without a source is ignored, and the current filter and selection stay as they
        // are.
        if (item.getSource() == null) {
            return;
        }
        // The NONE prefix selects the plain pass-through filter with no download. fileLoaded is
        // passed on unchanged, so a render is requested only if the caller asked for one.
        if (item.getSource().startsWith("NONE")) {
            this.gpuImageView.setFilter(passThroughFilter);
            selectItemDirect(item, position, fileLoaded);
            return;
        }

        downloadFilter(item.getSource(),  new DownloadCallbackAdapter() {
            @Override
            public void onSuccess(File file) {

                if (gpuImageView != null) {
                    // The curve filter is installed only when the view holds some other filter, so
                    // moving from one curve item to another keeps the same filter object and just
                    // reloads its data.
                    if (!(gpuImageView.getFilter() instanceof ToneCurveFilter)) {
                        gpuImageView.setFilter(curveFilter);
                    }

                    try {
                        // The file suffix picks the parser, and the curve type is set before the
                        // file is read. Any other suffix loads nothing, and updateCurve then runs
                        // on whatever curve data was loaded before.
                        if (file.getName().endsWith(".acv")) {
                            curveFilter.setCurveType(ToneCurveFilter.CurveType.ACV);
                            curveFilter.loadAcv(new FileInputStream(file));
                        } else if (file.getName().endsWith(".dat")) {
                            curveFilter.setCurveType(ToneCurveFilter.CurveType.DAT);
                            curveFilter.loadDat(new FileInputStream(file));
                        }
                        curveFilter.updateCurve();
                        // Selection happens only after a successful load, always with fileLoaded
                        // true so that setFilterOnGpu requests a render. Any throw leaves the
                        // selection unchanged.
                        selectItemDirect(item, position, true);
                    } catch (Throwable ignored) {
                    }

                }
            }
        });
    }

    /**
     * Passes selection straight to the parent's applyFilter, skipping this class's download logic;
     * both the NONE branch and the download callback use it.
     */
    final void selectItemDirect(FilterItem item, int position, boolean fileLoaded) {
        super.applyFilter(item, position, fileLoaded);
    }

    @Override
    protected void setFilterOnGpu(FilterItem item, int position, boolean fileLoaded) {
        // Nothing happens when fileLoaded is false or there is no view.
        if (gpuImageView != null && fileLoaded) {
            gpuImageView.requestRender();
        }
    }
}
