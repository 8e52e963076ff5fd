package com.aldaren.photocollage.catfacepro.tabview;

import android.app.Activity;

import com.aldaren.photocollage.catfacepro.model.FilterGroup;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.ConfigCache;
import unnamed.FilterConfigParser;
import unnamed.NetworkUtils;
import unnamed.SyncTimePrefs;

/**
 * Tab that loads the filter group list from the remote config, with a local cache. It has no GPU
 * view and no seek bar.
 */
public class GpuIndicatorTabView extends GpuFilterTabView<FilterGroup> {

    protected FilterConfigParser dataSource = new FilterConfigParser();
    protected ArrayList<FilterGroup> indicators = new ArrayList<>();

    public GpuIndicatorTabView(Activity activity,
                               int tabIndex,
                               FilterTabListener l) {
        // Passes null for the view and the seek bar, so the inherited code that checks for null
        // skips both.
        super(activity, tabIndex, null, null, l);
    }

    @Override
    public boolean startLoading() {
        return false;
    }

    @Override
    public boolean cancelLoading() {
        return false;
    }

    @Override
    public void setCurrentValue(int value) {
    }

    @Override
    public void loadAsync(UnlockCallback cb) {
    }

    @Override
    protected ArrayList<FilterGroup> loadData() {
        String url = ApiUrls.buildUrl(activity, 1005);
        long lastModified = ConfigCache.getCacheTime(activity, "gpu_filters.json");
        // With the default interval of 0, any cached copy counts as stale once a connection
        // exists.
        long cacheTime = SyncTimePrefs.getSyncInterval(activity, 0L);
        boolean ok;
        JSONObject results;
        // A missing cache time means no fetch has been saved yet. The server is tried first
        // without a connectivity check, and the cache is the fallback.
        if (lastModified <= 0) {
            // NEVER call -> lấy data từ server -> lưu vào cache
            results = dataSource.loadFromUrl(url);
            if (results == null) {
                // Ko lấy được từ server -> lấy từ cache ra xài
                results = dataSource.loadFromCache(activity, "gpu_filters.json");
            } else {
                dataSource.saveToCache(activity, results, "gpu_filters.json");
            }
        } else {
            // The server is fetched only when the cache is stale and a connection exists.
            // Otherwise the cache is read first and the server is the fallback.
            if ((System.currentTimeMillis() - lastModified) >= cacheTime
                && NetworkUtils.isNetworkAvailable(activity)) {
                // quá cache time && có kết nối mạng -> lấy data từ server -> lưu vào cache
                results = dataSource.loadFromUrl(url);
                if (results == null) {
                    // Ko lấy được từ server -> lấy từ cache ra xài
                    results = dataSource.loadFromCache(activity, "gpu_filters.json");
                } else {
                    dataSource.saveToCache(activity, results, "gpu_filters.json");
                }
            } else { // trong khoảng chưa đến giờ sync || KHÔNG có kết nối mạng -> lấy data từ cache
                results = dataSource.loadFromCache(activity, "gpu_filters.json");
                if (results == null) {
                    // fail -> lấy từ server
                    results = dataSource.loadFromUrl(url);
                    if (results != null) {
                        // save to cache
                        dataSource.saveToCache(activity, results, "gpu_filters.json");
                    }
                }
            }
        }

        ok = results != null;

        // On failure the previous list is returned, which starts out empty rather than null.
        if (ok) {
            indicators = dataSource.getGroups();
        }
        return indicators;
    }

    @Override
    public void onTabSelected() {
    }

    @Override
    public void resetFilters() {
    }

    @Override
    public void applyCurrentFilter() {
    }

    @Override
    public int getTotalFilters() {
        return 0;
    }

    public FilterConfigParser getDataSource() {
        return dataSource;
    }

    public ArrayList<FilterGroup> getIndicators() {
        return this.indicators;
    }

}
