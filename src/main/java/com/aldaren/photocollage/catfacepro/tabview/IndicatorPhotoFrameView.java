/*
 * Builds a paged browser of photo-frame categories with an icon tab strip. The constructor stores
 * the starting tab and frame style, then calls getData. loadData chooses between the cached
 * frames.json and a fresh fetch, and showResult inflates a ViewPager and tab indicator with one
 * PhotoFrameTabView per category. currentTab is shared state: it sets the indicator's first
 * selection, onPageSelected updates it, and every page reads it through getCurrentTabIndex, so a
 * page sees the tab on screen at the moment of the call.
 */
package com.aldaren.photocollage.catfacepro.tabview;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.model.CollageItem;
import com.aldaren.photocollage.catfacepro.tabindicator.TabIconIndicator;
import com.aldaren.photocollage.catfacepro.tabindicator.TabIconProvider;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.CollageItemParser;
import unnamed.ConfigCache;
import unnamed.RecentStickers;
import unnamed.SyncTimePrefs;

public class IndicatorPhotoFrameView extends AbstractTabView<CollageItem>
        implements ViewPager.OnPageChangeListener {

    /**
     * The starting category index at first, then the index of the page last selected.
     */
    private int currentTab;

    /**
     * Passed to every parse call and to every page.
     */
    private int frameStyle;

    private CollageItemParser frameLoader;

    public IndicatorPhotoFrameView(Activity activity, int tabIndex, int frameStyle) {
        super(activity);
        this.currentTab = tabIndex;
        this.frameStyle = frameStyle;
        this.frameLoader = new CollageItemParser();
        getData();
    }

    @Override
    protected ArrayList<CollageItem> loadData() {
        long lastUpdateTime = ConfigCache.getCacheTime(activity, "frames.json");
        long interval = SyncTimePrefs.getSyncInterval(activity, 0L);
        ArrayList<CollageItem> items;
        // The cache is read only when it has a timestamp and is younger than the sync interval.
        // Example: a cache written 60000 ms ago with an interval of 3600000 ms is read; one
        // written 4000000 ms ago goes to the network.
        if (lastUpdateTime > 0 && (System.currentTimeMillis() - lastUpdateTime < interval)) {
            items = frameLoader.parseFromCache(activity, "frames.json", this.frameStyle);
            // An empty cache parse falls back to the network. A response is saved only if it
            // parsed into at least one item, so an unusable response does not replace the cache.
            if (items.isEmpty()) {
                JSONObject result = ConfigCache.fetchJson(ApiUrls.buildUrl(activity, 1003));
                items  = frameLoader.parse(result, this.frameStyle);
                if (!items.isEmpty() && result != null) {
                    frameLoader.saveToCache(activity, result, "frames.json");
                }
            }
        } else {
            JSONObject result = ConfigCache.fetchJson(ApiUrls.buildUrl(activity, 1003));
            items  = frameLoader.parse(result, this.frameStyle);
            // An empty or failed fetch falls back to the cache whatever its age, so the list can
            // still be filled without a network.
            if (items.isEmpty()) {
                items = frameLoader.parseFromCache(activity, "frames.json", this.frameStyle);
            } else {
                // The raw JSON is stored, not the parsed list, so later cache reads parse it again
                // with the frame style in force then.
                if (result != null) {
                    frameLoader.saveToCache(activity, result, "frames.json");
                }
            }
        }

        // recent
        if (RecentStickers.getInstance(activity).hasFrames()) {
            // Inserting at index 0 makes Recent the first tab and moves every category one
            // position right, which currentTab indexes have to allow for.
            items.add(0, new CollageItem(activity.getString(R.string.navigation_text_recent), true));
        }
        return items;
    }

    @Override
    protected void showResult(ArrayList<CollageItem> result) {
        super.showResult(result);
        // Inflated without attaching, then added only after the adapter and indicator are set up.
        View content = activity.getLayoutInflater().inflate(R.layout.layout_viewpager, this, false);

        ViewPager viewPager = content.findViewById(R.id.view_pager);
        TabIconIndicator indicator = content.findViewById(R.id.tab_indicator);

        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new CategoryPagerAdapter(result));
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
        // Keeps currentTab in step with the visible page, so pages created later report it through
        // getCurrentTabIndex.
        currentTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class CategoryPagerAdapter extends PagerAdapter implements TabIconProvider {

        private ArrayList<CollageItem> categories = new ArrayList<>();

        CategoryPagerAdapter(ArrayList<CollageItem> categories) {
            // The list is kept by reference, so it includes the Recent entry that loadData
            // inserted.
            this.categories = categories;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }

        @Override
        public Object getTabIcon(int position) {
            CollageItem category = categories.get(position);
            // The Recent entry uses a fixed clock drawable; every other category supplies its own
            // icon value.
            return category.isRecent() ? R.drawable.ic_access_time_black_64dp : category.getIcon();
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view itself, so removing it takes only a cast.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new view for one category. Its override reads the outer currentTab at
            // call time, not a copy taken when the page was built.
            PhotoFrameTabView tab = new PhotoFrameTabView(activity, categories.get(position), frameStyle) {
                @Override
                protected int getCurrentTabIndex() {
                    return currentTab;
                }
            };
            container.addView(tab);
            return tab;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Matches by identity, because instantiateItem returns the added view as the page
            // object.
            return view == obj;
        }
    }
}
