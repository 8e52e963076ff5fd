/*
 * Builds a paged browser of sticker albums with an icon tab strip. The constructor stores the
 * starting tab, which is 0 for the one-argument form, and calls getData. loadData chooses between
 * the cached sticker.json and a fresh fetch, and showResult wires a ViewPager and indicator with
 * one BitmapStickerTabView per album. currentTab is shared state: it sets the first selected page,
 * onPageSelected updates it, and each page reads it through getCurrentTabIndex when called.
 */
package com.aldaren.photocollage.catfacepro.tabview;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.model.Album;
import com.aldaren.photocollage.catfacepro.tabindicator.TabIconIndicator;
import com.aldaren.photocollage.catfacepro.tabindicator.TabIconProvider;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AlbumParser;
import unnamed.ApiUrls;
import unnamed.ConfigCache;
import unnamed.RecentStickers;
import unnamed.SyncTimePrefs;

public class IndicatorStickerView extends AbstractTabView<Album>
        implements ViewPager.OnPageChangeListener {

    /**
     * The starting album index at first, then the index of the page last selected.
     */
    private int currentTab;

    private AlbumParser stickerLoader;

    public IndicatorStickerView(Activity activity) {
        this(activity, 0);
    }

    /**
     * getData runs at the end, after currentTab and the loader are set, because loadData and
     * showResult both need them.
     */
    public IndicatorStickerView(Activity activity, int tabIndex) {
        super(activity);
        this.currentTab = tabIndex;
        this.stickerLoader = new AlbumParser();
        getData();
    }

    @Override
    protected ArrayList<Album> loadData() {
        long lastUpdateTime = ConfigCache.getCacheTime(activity, "sticker.json");
        long interval = SyncTimePrefs.getSyncInterval(activity, 0L);
        ArrayList<Album> items;
        // A cache counts as fresh only when it has a timestamp and its age is below the sync
        // interval. Example: 60000 ms old with a 3600000 ms interval reads storage; 4000000 ms old
        // fetches.
        if (lastUpdateTime > 0 && (System.currentTimeMillis() - lastUpdateTime < interval)) {
            // load from cache
            items = this.stickerLoader.loadFromStorage(activity, "sticker.json");
            // data is invalid, try fetch on api
            if (items.isEmpty()) {
                JSONObject result = ConfigCache.fetchJson(ApiUrls.buildUrl(activity, 1004));
                items = this.stickerLoader.parse(result);
                // Only a response that parsed into at least one album is written back, so an empty
                // reply does not wipe what is stored.
                if (!items.isEmpty() && result != null) {
                    stickerLoader.saveToCache(activity, result, "sticker.json");
                }
            }
        } else {
            JSONObject result = ConfigCache.fetchJson(ApiUrls.buildUrl(activity, 1004));
            items = this.stickerLoader.parse(result);
            // Whatever its age, the stored copy is the fallback when a fetch yields nothing.
            if (items.isEmpty()) {
                // fetch failed, load from cache
                items = this.stickerLoader.loadFromStorage(activity, "sticker.json");
            } else {
                // The raw JSON is saved, so later reads parse it again through loadFromStorage.
                if(result != null) {
                    stickerLoader.saveToCache(activity, result, "sticker.json");
                }
            }
        }

        // recent
        if (RecentStickers.getInstance(activity).hasStickers()) {
            // Recent is put at index 0, so it becomes the first tab and every album shifts one
            // position right.
            items.add(0, new Album(activity.getString(R.string.navigation_text_recent), true));
        }
        return items;
    }

    @Override
    protected void showResult(ArrayList<Album> result) {
        super.showResult(result);
        // Inflated without attaching, then added to this view last, once the pager and indicator
        // are set up.
        View content = activity.getLayoutInflater().inflate(R.layout.layout_viewpager, this, false);

        ViewPager viewPager = content.findViewById(R.id.view_pager);
        TabIconIndicator indicator = content.findViewById(R.id.tab_indicator);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new AlbumPagerAdapter(result));
        // The starting tab given to the constructor becomes the first page shown.
        indicator.setViewPager(viewPager, currentTab);

        setGravity(Gravity.TOP);
        addView(content);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Records the visible page so pages built later report it through getCurrentTabIndex.
        currentTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class AlbumPagerAdapter extends PagerAdapter
            implements TabIconProvider {

        private ArrayList<Album> albums = new ArrayList<>();

        public AlbumPagerAdapter(ArrayList<Album> albums) {
            // Keeps the caller's list by reference, Recent entry included.
            this.albums = albums;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return albums.get(position).getName();
        }

        @Override
        public Object getTabIcon(int position) {
            Album album = albums.get(position);
            // Recent shows a fixed clock drawable; other albums supply their own icon value.
            return album.isRecent() ? R.drawable.ic_access_time_black_64dp : album.getIcon();
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view itself, so removing it takes only a cast.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new sticker view is built for each album whenever the pager instantiates that
            // page. Its override reads the outer currentTab at call time.
            BitmapStickerTabView stickerTab = new BitmapStickerTabView(activity, albums.get(position)) {
                @Override
                protected int getCurrentTabIndex() {
                    return currentTab;
                }
            };
            container.addView(stickerTab);
            return stickerTab;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Matches by identity, because instantiateItem returns the added view itself.
            return view == obj;
        }
    }
}
