/*
 * Lets the user apply GPU filters to the first image path passed in the intent and returns the
 * edited result. onCreate checks the extras and wires the toolbar, buttons, seek bar and a
 * ViewPager. The pager's TabAdapter starts with a basic adjustment page and a placeholder page;
 * the placeholder's indicator tab loads the real filter groups and replaces itself with them.
 * Glide decodes the image, capped at 1.5 times the screen size, into the GPUImageView. Page
 * changes, seek bar drags and button clicks go to the tab cached for the current pager position.
 * The done action runs SaveImageTask, which writes the filtered bitmap to a JPEG and returns its
 * path once an ad callback completes.
 */
package com.aldaren.photocollage.catfacepro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdActionCallback;
import com.aldaren.photocollage.catfacepro.LoadingDialogHelper;
import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.ToastUtils;
import com.aldaren.photocollage.catfacepro.collage.widget.CollageType;
import com.aldaren.photocollage.catfacepro.glide.GlideApp;
import com.aldaren.photocollage.catfacepro.glide.ImageOptions;
import com.aldaren.photocollage.catfacepro.model.GpuIndicatorType;
import com.aldaren.photocollage.catfacepro.model.FilterItem;
import com.aldaren.photocollage.catfacepro.model.FilterGroup;
import com.aldaren.photocollage.catfacepro.tabview.GpuAdvanceFilterTabView;
import com.aldaren.photocollage.catfacepro.tabview.GpuBasicFilterTabView;
import com.aldaren.photocollage.catfacepro.tabview.GpuFilterTabView;
import com.aldaren.photocollage.catfacepro.tabview.GpuIndicatorTabView;
import com.aldaren.photocollage.catfacepro.tabview.GpuLookupFilterTabView;
import com.aldaren.photocollage.catfacepro.tabview.GpuToneCurveTabView;
import com.aldaren.photocollage.catfacepro.widget.ViewClickHelper;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import unnamed.ConnectivityUtils;
import unnamed.TaskExecutor;
import unnamed.IoUtils;
import unnamed.FilterConfigParser;
import unnamed.FileUtil;

/**
 * Most handlers first check isReady, then look up the tab for viewPager.getCurrentItem() in the
 * adapter's cache.
 */
public class ActivityGPUImage extends SuperActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, 
        SeekBar.OnSeekBarChangeListener { 
    private View seekBarLayout;
    private View progressBar;
    private TextView filterCountView;
    private SeekBar seekBar;
    private ViewPager viewPager;
    private View applyButton;
    private GPUImageView gpuImageView;
    private TabAdapter tabAdapter;
    /**
     * Set once at the end of onCreate and read by loadImage to cap the decode size.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Raw int from KEY_TYPE_PHOTO, default 0. When the result is built it is compared with
     * CollageType.PHOTO_EFFECT.ordinal() to choose between a list extra and a string extra.
     */
    private int photoType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        photoType = intent.getIntExtra("KEY_TYPE_PHOTO", 0);
        ArrayList<String> paths = intent.getStringArrayListExtra("KEY_DATA_RESULT");
        // Only paths.get(0) is used later. A missing or empty list finishes the activity before
        // any layout is inflated.
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_gpu_image);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setNavigationOnClickListener(backClickListener);

        gpuImageView = findViewById(R.id.gpu_image);
        progressBar = findViewById(R.id.progress_bar);

        findViewById(R.id.button_reset).setOnClickListener(this);

        applyButton = findViewById(R.id.button_apply);
        applyButton.setOnClickListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        filterCountView = findViewById(R.id.total_filter);
        seekBarLayout = findViewById(R.id.layout_seek_bar);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        tabAdapter = new TabAdapter();
        viewPager.setAdapter(tabAdapter);
        // Opens on position 1, the placeholder indicator page, so its tab is created and starts
        // loading the real filter groups. The off-screen limit of 4 keeps up to four pages on each
        // side instantiated, and so in the tabs cache.
        viewPager.setCurrentItem(1);
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);
        // The resource metrics replace the window-measured values filled above; the window is
        // queried again only when they are null. The field must be set before loadImage, which
        // reads it.
        displayMetrics = getResources().getDisplayMetrics();
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        this.displayMetrics = displayMetrics;
        loadImage(paths.get(0));
    }

    @Override
    public void onBackPressed() {
        closeWithResult(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_action_done) {
            // Saving runs off the main thread. The task reads gpuImageView only when it runs in
            // the background.
            TaskExecutor.execute(new SaveImageTask(this), new Void[0]);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Empties the position-to-tab cache, then frees the GPU image view's resources.
        if (tabAdapter != null) {
            tabAdapter.tabs.clear();
        }
        if (gpuImageView != null) {
            gpuImageView.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_apply: {
                onApplyClick(v);}
                break;
            case R.id.button_reset: {
                resetFilters();}
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // For every page with a cached tab, the filter count is refreshed before the switch.
        // Positions with no cached tab, such as the indicator page, return early and leave the
        // controls as they were.
        if(!isReady()) {
            return;
        }
        FilterGroup group = tabAdapter.getGroup(position);
        if(group == null || group.getType() == null) {
            return;
        }
        GpuFilterTabView currentTab = tabAdapter.getTab(position);
        if (currentTab == null) {
            return;
        }
        setFilterCount(currentTab.getTotalFilters());
        switch (group.getType()) {
            // Returning to the basic page resets the basic tab's own filters, because resetFilters
            // acts on the current item. It then calls onTabSelected on every cached advance tab.
            case BASIC: {
                showSeekBar(true);
                showApplyButton(true);

                resetFilters();
                refreshAdvanceTabs();
                return;
            }

            case ADVANCE: {
                // The seek bar follows whether the selected advance filter is adjustable. The
                // apply button follows whether any filter is selected.
                if (currentTab instanceof GpuAdvanceFilterTabView) {
                    showSeekBar(currentTab.isCurrentFilterAdjustable());
                }
                showApplyButton(currentTab.hasSelectedFilter());
                return;
            }

            // Tone-curve and lookup pages have no slider, so the filter count takes its place.
            case ACV:
            case LOOKUP: {
                showSeekBar(false);
                showApplyButton(currentTab.hasSelectedFilter());
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags reach the tab; setProgress calls from code arrive with fromUser false
        // and are ignored. Each step passes the value to the tab, and any error from the tab is
        // swallowed.
        if (!isReady() || !fromUser) {
            return;
        }
        GpuFilterTabView currentTab = tabAdapter.getTab(viewPager.getCurrentItem());
        if(currentTab != null) {
            try {
                currentTab.setCurrentValue(progress);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!isReady()) {
            return;
        }
        // On release the tab applies its current filter, so the apply step runs once per drag
        // rather than on each progress change.
        GpuFilterTabView currentTab = tabAdapter.getTab(viewPager.getCurrentItem());
        if(currentTab != null) {
            try {
                currentTab.applyCurrentFilter();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Synchronized on the activity, like showSeekBar and showApplyButton. SparseArray keys are
     * kept in ascending order, so cache index 0 holds the lowest cached position: the basic tab at
     * position 0, once it exists. The loop starts at index 1 to pass over it, and keyAt turns each
     * index back into a pager position for the comparison.
     */
    public synchronized void notifyOtherAdvanceTabs(int position) {
        if (!isReady()) {
            return;
        }
        int tabCount = tabAdapter.tabs.size();
        // Clears the selection in cached advance tabs, starting at cache index 1 and passing over
        // the tab cached at pager position `position`.
        for (int i = 1; i < tabCount; i++) {
            if (position != tabAdapter.tabs.keyAt(i)) {
                GpuFilterTabView advanceTab = tabAdapter.getTabAt(i);
                if (advanceTab instanceof GpuAdvanceFilterTabView) {
                    advanceTab.onTabSelected();
                }
            }
        }
    }

    /**
     * The seek bar and the filter count share one slot; showing one hides the other.
     */
    public synchronized void showSeekBar(boolean visible) {
        if (visible) {
            ViewClickHelper.show(seekBarLayout);
            ViewClickHelper.hide(filterCountView);
        } else {
            ViewClickHelper.show(filterCountView);
            ViewClickHelper.hide(seekBarLayout);
        }
    }

    /**
     * True shows the button. False goes through ViewClickHelper.disable rather than hide, and only
     * a later call with true shows it again.
     */
    public synchronized void showApplyButton(boolean visible) {
        if (visible) {
            ViewClickHelper.show(applyButton);
        } else {
            ViewClickHelper.disable(applyButton);
        }
    }

    private void loadImage(String originalPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the file's dimensions are read and no pixel memory is
        // allocated, so the override below can be capped at the real size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originalPath, options);
        // Limit the decoded size to 1.5x the screen size
        int w = (int) Math.min(displayMetrics.widthPixels * 1.5f, options.outWidth);
        // Example: a 1080x1920 screen and a 4000x3000 photo give w = min(1620, 4000) = 1620 and h
        // = min(2880, 3000) = 2880.
        int h = (int) Math.min(displayMetrics.heightPixels * 1.5f, options.outHeight);
        // The loading dialog stays up until imageTarget reports success or failure.
        // DiskCacheStrategy.NONE keeps the decoded bitmap out of Glide's disk cache.
        LoadingDialogHelper.getInstance(this).show();
        GlideApp.with(this)
                .asBitmap()
                .load(originalPath)
                .apply(ImageOptions.defaultOptions())
                .override(w, h)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageTarget);
    }

    /**
     * onLoadFailed and onResourceReady both dismiss the dialog shown by loadImage; onLoadCleared
     * does nothing.
     */
    private final SimpleTarget<Bitmap> imageTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            LoadingDialogHelper.getInstance(ActivityGPUImage.this).dismiss();
            ToastUtils.show(ActivityGPUImage.this, R.string.toast_error);
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            // The bitmap is dropped if ConnectivityUtils.isDestroyed reports the activity gone.
            // Otherwise the view is resized before setImage so the image keeps its aspect ratio.
            // Any error is swallowed, and the dialog still closes.
            if (gpuImageView != null && !ConnectivityUtils.isDestroyed(ActivityGPUImage.this)) {
                try {
                    fitImageToView(resource);

                    gpuImageView.setImage(resource);
                } catch (Throwable ignored) {
                }
            }
            LoadingDialogHelper.getInstance(ActivityGPUImage.this).dismiss();
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {

        }
    };

    /**
     * Finds the largest size that fits the view's measured box at the bitmap's own aspect ratio.
     * Example: a 1080x1500 view and a 1620x2880 bitmap give scales 0.667 and 0.521; the smaller
     * wins, so the view becomes 843x1500. Before the view is measured both scales are 0, the sizes
     * come out 0 and the layout is left alone.
     */
    private void fitImageToView(Bitmap bitmap) {
        float scale = Math.min(gpuImageView.getMeasuredWidth() / (float) bitmap.getWidth(),
                gpuImageView.getMeasuredHeight() / (float) bitmap.getHeight());

        int imageWidth = (int) (bitmap.getWidth() * scale);
        int imageHeight = (int) (bitmap.getHeight() * scale);

        if (imageWidth > 0 && imageHeight > 0) {
            gpuImageView.getLayoutParams().width = imageWidth;
            gpuImageView.getLayoutParams().height = imageHeight;
            gpuImageView.requestLayout();
        }
    }

    /**
     * Asks the current tab to load its selection asynchronously. Pages with no cached tab, such as
     * the indicator page, do nothing.
     */
    private void onApplyClick(final View view) {
        if(!isReady() || view == null) {
            return;
        }
        int position = viewPager.getCurrentItem();
        final GpuFilterTabView tab = tabAdapter.getTab(position);
        if (tab != null) {
            tab.loadAsync(new GpuFilterTabView.UnlockCallback() {
                @Override
                public void onPrepared() {
                    // INVISIBLE hides the button but keeps its space, so the layout does not shift
                    // while the progress bar shows.
                    view.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinished(boolean unlocked) {
                    // After a successful unlock on any tab except the basic one, the slider gives
                    // way to the filter count. The button and progress bar are restored whatever
                    // the outcome.
                    if (unlocked && !(tab instanceof GpuBasicFilterTabView)) {
                        ViewClickHelper.hide(seekBarLayout);
                        ViewClickHelper.show(filterCountView);
                    }
                    view.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Acts only on the tab at the current pager position.
     */
    private void resetFilters() {
        if (!isReady()) {
            return;
        }
        int position = viewPager.getCurrentItem();
        GpuFilterTabView tab = tabAdapter.getTab(position);
        if (tab != null) {
            tab.resetFilters();
        }
    }

    /**
     * Unlike notifyOtherAdvanceTabs, walks every cache index from 0 and skips no position.
     */
    private void refreshAdvanceTabs() {
        if (!isReady()) {
            return;
        }
        int tabCount = tabAdapter.tabs.size();
        for (int i = 0; i < tabCount; i++) {
            GpuFilterTabView advanceTab = tabAdapter.getTabAt(i);
            if (advanceTab instanceof GpuAdvanceFilterTabView) {
                advanceTab.onTabSelected();
            }
        }
    }

    private void setFilterCount(int totalFilters) {
        // Counts of zero or less leave the previous text in place. If formatting the string fails,
        // the bare number is shown instead.
        if (filterCountView != null && totalFilters > 0) {
            try {
                filterCountView.setText(getString(R.string.title_s_filter, totalFilters));
            } catch (Throwable e) {
                filterCountView.setText(String.valueOf(totalFilters));
            }
        }
    }

    /**
     * Both fields stay null when onCreate finishes early on missing extras. Handlers check this
     * before reaching the adapter.
     */
    private boolean isReady() {
        return viewPager != null && tabAdapter != null;
    }

    /**
     * groups, indexed by pager position, supplies titles and types. tabs maps each pager position
     * to the tab view built for it. It starts with two pages: the basic adjustment group and a
     * placeholder INDICATOR group.
     */
    private class TabAdapter extends PagerAdapter {
        private ArrayList<FilterGroup> groups;
        private SparseArray<GpuFilterTabView> tabs;

        TabAdapter() {
            this.groups = new ArrayList<>();
            this.tabs = new SparseArray<>();

            groups.add(new FilterGroup(ActivityGPUImage.this.getString(R.string.title_adjust_filter), GpuIndicatorType.BASIC));
            groups.add(new FilterGroup("...", GpuIndicatorType.INDICATOR));
        }

        /**
         * Shared by every filter tab. A tab's count is shown only when its groupId equals the page
         * on screen, so late loads from off-screen tabs do not overwrite the text. Filter lists
         * come from indicatorListener, which owns the parser.
         */
        private final GpuFilterTabView.FilterTabListener filterListener = new GpuFilterTabView.FilterTabListener() {
            @Override
            public void onFiltersLoaded(GpuFilterTabView tab, int groupId, int totalFilters) {
                if (viewPager != null && groupId == viewPager.getCurrentItem()) {
                    setFilterCount(totalFilters);
                }
            }

            @Override
            public ArrayList<FilterItem> getFilters(int groupId) {
                return indicatorListener.getFilters(groupId);
            }
        };

        /**
         * Only the indicator tab is built with this listener, which is what lets the cast in
         * onFiltersLoaded hold. configParser stays null until that load arrives, and getFilters
         * returns null until then.
         */
        private final GpuFilterTabView.FilterTabListener indicatorListener = new GpuFilterTabView.FilterTabListener() {
            private FilterConfigParser configParser;

            @Override
            public void onFiltersLoaded(GpuFilterTabView tab, int groupId, int totalFilters) {
                GpuIndicatorTabView mainIndicatorTab = (GpuIndicatorTabView) tab;
                ArrayList<FilterGroup> filterIndicators = mainIndicatorTab.getIndicators();
                configParser = mainIndicatorTab.getDataSource();
                if (filterIndicators != null && filterIndicators.size() > 0) {
                    try {
                        // Replace the placeholder tab with the loaded filter groups
                        groups.remove(1);
                        groups.addAll(filterIndicators);
                        // notifyDataSetChanged makes the pager ask getItemPosition for each page.
                        // Non-basic pages answer POSITION_NONE, so the indicator page at position
                        // 1 is destroyed and the first loaded group is built there. Example: three
                        // loaded groups turn [basic, placeholder] into [basic, g1, g2, g3] and
                        // raise getCount from 2 to 4.
                        notifyDataSetChanged();
                    } catch (Throwable error) {
                    }
                }
            }

            @Override
            public ArrayList<FilterItem> getFilters(int groupId) {
                if (configParser == null) {
                    return null;
                }
                // groupId is treated as an index into groups. Out-of-range ids and groups without
                // a type get null.
                if (groupId <= -1 || groupId >= groups.size()) {
                    return null;
                }
                FilterGroup group = groups.get(groupId);
                if (group == null || group.getType() == null) {
                    return null;
                }
                return configParser.getFilters(group.getType());
            }
        };

        public CharSequence getPageTitle(int position) {
            return groups.get(position).getTitle();
        }

        @Override
        public int getItemPosition(Object object) {
            // Only the basic tab keeps its page across notifyDataSetChanged; every other page is
            // rebuilt through instantiateItem.
            return (object instanceof GpuBasicFilterTabView) ? PagerAdapter.POSITION_UNCHANGED : PagerAdapter.POSITION_NONE;
        }

        public int getCount() {
            return groups.size();
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed. Its tabs entry stays until a page is next instantiated at
            // that position and overwrites it.
            container.removeView((View) object);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            GpuFilterTabView view;
            boolean shouldCache = true;

            FilterGroup group = groups.get(position);
            // The group type picks the tab class. Each filter tab gets its pager position, the
            // shared GPUImageView and seek bar, and filterListener. Types without a case fall back
            // to a basic tab.
            switch (group.getType()) {
                case BASIC: {
                    view = new GpuBasicFilterTabView(ActivityGPUImage.this, position, gpuImageView, seekBar, filterListener);
                    break;
                }

                case INDICATOR: {
                    view = new GpuIndicatorTabView(ActivityGPUImage.this, position, indicatorListener);
                    // The indicator page is never put in tabs, so getTab returns null for it and
                    // onPageSelected and the seek bar handlers do nothing while it is shown.
                    shouldCache = false;
                    break;
                }

                case ACV: {
                    view = new GpuToneCurveTabView(ActivityGPUImage.this, position, gpuImageView, seekBar, filterListener);
                    break;
                }

                case LOOKUP: {
                    view = new GpuLookupFilterTabView(ActivityGPUImage.this, position, gpuImageView, seekBar, filterListener);
                    break;
                }

                case ADVANCE: {
                    view = new GpuAdvanceFilterTabView(ActivityGPUImage.this, position, gpuImageView, seekBar, filterListener);
                    break;
                }

                default: {
                    view = new GpuBasicFilterTabView(ActivityGPUImage.this, position, gpuImageView, seekBar, filterListener);
                    break;
                }
            }

            if (shouldCache) {
                tabs.put(position, view);
            }
            container.addView(view);
            return view;
        }

        private GpuFilterTabView getTab(int position) {
            // Looks up by pager position, the SparseArray key, and returns null for positions
            // never cached.
            return tabs.get(position);
        }

        private GpuFilterTabView getTabAt(int index) {
            // Looks up by cache index, from 0 to tabs.size() - 1 in ascending key order, not by
            // pager position.
            return tabs.valueAt(index);
        }

        private FilterGroup getGroup(int position) {
            // The bounds check makes onPageSelected get null for out-of-range positions instead of
            // an exception.
            if (position >= 0 && position < groups.size()) {
                return groups.get(position);
            }
            return null;
        }
    }

    /**
     * Holds the activity only through a WeakReference, so each step reads it again and stops if it
     * has been collected or is finishing.
     */
    private static class SaveImageTask extends AsyncTask<Void, Void, File> {
        private WeakReference<ActivityGPUImage> activityRef;

        SaveImageTask(ActivityGPUImage activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ActivityGPUImage activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            LoadingDialogHelper.getInstance(activity).show();
        }

        @Override
        protected File doInBackground(Void... voids) {
            ActivityGPUImage activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.gpuImageView == null) {
                return null;
            }
            Bitmap bitmap;
            FileOutputStream fos = null;
            try {
                // getBitmapForFilters returns the image with the current filters rendered; a null
                // result ends the save with no file.
                bitmap = activity.gpuImageView.getBitmapForFilters();
                if (bitmap == null) {
                    return null;
                }
                // Each save gets a file of its own, so the results of earlier edits stay.
                File resultFile = File.createTempFile("gpu_image", ".jpg", FileUtil.getOutputDir(activity));
                fos = new FileOutputStream(resultFile);
                // Writes a JPEG at quality 100 and flushes before returning. The finally block
                // closes the stream on both success and failure.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                return resultFile;
            } catch (Exception error) {
                error.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fos);
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            onSaveComplete(file);
        }

        /**
         * Runs on the main thread through onPostExecute. A collected or finishing activity skips
         * everything, including dismissing the dialog.
         */
        protected void onSaveComplete(final File file) {
            final ActivityGPUImage activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            LoadingDialogHelper.getInstance(activity).dismiss();
            if (file == null || !file.exists()) {
                ToastUtils.show(activity, R.string.toast_error);
                return;
            }
            // The result is delivered only when the ad flow calls onComplete.
            activity.showAdThen(new AdActionCallback() {

                @Override
                public void onComplete() {
                    Intent data = new Intent();
                    // PHOTO_EFFECT callers get the path as a one-item string list, the same shape
                    // as the input extra. All other types get a plain string under the same key.
                    if (activity.photoType == CollageType.PHOTO_EFFECT.ordinal()) {
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(file.getAbsolutePath());
                        data.putStringArrayListExtra("KEY_DATA_RESULT", paths);
                    } else {
                        data.putExtra("KEY_DATA_RESULT", file.getAbsolutePath());
                    }
                    activity.setResult(RESULT_OK, data);
                    activity.finish();
                }
            }, activity.adOption(100, 3));

        }
    }

    /**
     * Toolbar navigation goes through onBackPressed, so it ends the same way as the hardware back
     * key, with closeWithResult(0).
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };
}
