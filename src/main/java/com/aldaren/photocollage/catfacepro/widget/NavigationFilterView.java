/*
 * Shows a filter strength seek bar, a no-filter icon and a horizontal strip of filter thumbnails
 * that is built on demand. addFilterTabs adds one FilterTabView to frameContent. That view's
 * loadData reads the filter info from the home config into filterModel, and its showResult creates
 * the RecyclerView and FilterAdapter. The adapter's item count, names and icon URLs all come from
 * filterModel, so the strip stays empty until loadData has stored it. User drags of the seek bar
 * go to filterListener, and taps on a thumbnail go to itemListener with tool code 4 and the tapped
 * position.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.activity.ActivityMainMenu;
import com.aldaren.photocollage.catfacepro.glide.GlideApp;
import com.aldaren.photocollage.catfacepro.glide.ImageOptions;
import com.aldaren.photocollage.catfacepro.model.AppConfig;
import com.aldaren.photocollage.catfacepro.model.CollectionInfo;
import com.aldaren.photocollage.catfacepro.tabview.AbstractTabView;

import java.util.ArrayList;

public class NavigationFilterView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    private FilterAdapter filterAdapter;
    private OnValueChangedListener filterListener;
    private OnToolItemListener itemListener;
    private SeekBar seekBar;
    private View noFilterIcon;
    private LinearLayout frameContent;
    private RecyclerView recyclerView;
    private Activity activity;
    /**
     * Assigned inside FilterTabView.loadData and read by the adapter and both URL helpers. While
     * it is null they give zero items or empty strings.
     */
    private CollectionInfo filterModel;

    public NavigationFilterView(Context context) {
        this(context, null);
    }

    public NavigationFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NavigationFilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Drops every held reference. Afterwards getCurrentAlpha and setOnNavigationNoFilter would
     * throw NullPointerException, and addFilterTabs returns early for want of an activity, so call
     * this only when the view is finished.
     */
    public void release() {
        this.itemListener = null;
        this.filterListener = null;
        this.frameContent = null;
        this.recyclerView = null;
        this.seekBar = null;
        this.noFilterIcon = null;
        this.filterAdapter = null;
        this.activity = null;
        this.filterModel = null;
    }

    private void initView(Context context) {
        if (context instanceof Activity) {
            // Only an Activity context is kept. Otherwise activity stays null until setActivity
            // supplies one, and addFilterTabs does nothing in the meantime.
            this.activity = (Activity) context;
        }
        inflate(context, R.layout.navigation_filter_view, this);
        this.frameContent = findViewById(R.id.frame_content);
        this.noFilterIcon = findViewById(R.id.no_filter_icon);
        this.seekBar = findViewById(R.id.seekBarFilter);
        this.seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code is not reported, so only user drags reach the listener.
        if (!fromUser) {
            return;
        }
        if (this.filterListener != null) {
            this.filterListener.onValueChanged(R.id.seekBarFilter, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setActivity(Activity activity) {
        // The first activity wins: one taken from the constructor context or from an earlier call
        // is never replaced.
        if (this.activity == null) {
            this.activity = activity;
        }
    }

    public void setOnSeekBarChangeListener(OnValueChangedListener onValueChangedListener) {
        this.filterListener = onValueChangedListener;
    }

    public void setOnNavigationItemListener(OnToolItemListener onToolItemListener) {
        this.itemListener = onToolItemListener;
    }

    public void setOnNavigationNoFilter(OnClickListener onClickListener) {
        this.noFilterIcon.setOnClickListener(onClickListener);
    }

    public float getCurrentAlpha() {
        // Turns progress into a fraction, e.g. progress 75 gives 0.75. The seek bar's maximum
        // comes from the layout, so full scale equals 1.0 only if that maximum is 100.
        return ((float) this.seekBar.getProgress()) / 100.0f;
    }

    public void addFilterTabs() {
        // The child-count check makes repeated calls add the tab view only once.
        if (this.activity == null || this.frameContent.getChildCount() != 0) {
            return;
        }
        this.frameContent.addView(new FilterTabView(this.activity));
    }

    public String getFilterName(int position) {
        try {
            // Fills the 1-based index into the name pattern as a string, e.g. position 0 with a
            // pattern such as "Filter %s" gives "Filter 1". A null model, or a pattern that
            // String.format rejects, yields an empty string.
            return this.filterModel == null ? "" : String.format(this.filterModel.getNameFormat(), String.valueOf(position + 1));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getFilterIconUrl(int position) {
        try {
            // Same scheme as getFilterName but with the icon pattern. An empty result makes
            // bindItemHolder skip the image load.
            return this.filterModel == null ? "" : String.format(this.filterModel.getIconFormat(), String.valueOf(position + 1));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private class FilterTabView extends AbstractTabView<Object> {
        FilterTabView(final Activity activity) {
            super(activity);
            getData();
        }

        @Override
        protected ArrayList<Object> loadData() {
            // Returning null at any of these checks marks the config as unusable for filters.
            AppConfig appConfig = ActivityMainMenu.loadHomeConfig(this.activity);
            if (appConfig == null || appConfig.getFilterInfo() == null) {
                return null;
            }
            // The outer filterModel is assigned before validation, so it stays set even when the
            // count or the patterns fail the check below.
            filterModel = appConfig.getFilterInfo();
            if (filterModel.getCount() <= 0 || TextUtils.isEmpty(filterModel.getNameFormat()) || TextUtils.isEmpty(filterModel.getIconFormat())) {
                return null;
            }
            // Only whether the list is non-null matters here; this class never reads its single
            // element.
            ArrayList<Object> placeholder = new ArrayList<>();
            placeholder.add(new Object());
            return placeholder;
        }

        @Override
        protected void showResult(ArrayList<Object> result) {
            // The base handling runs first. Then the list is built and added as a child of this
            // tab view.
            super.showResult(result);
            // Writes the outer recyclerView field, which release later clears.
            recyclerView = new RecyclerView(this.activity);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            filterAdapter = new FilterAdapter();
            recyclerView.setAdapter(filterAdapter);
            setGravity(Gravity.TOP);
            addView(recyclerView);
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            bindItemHolder(holder, position);
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the config, e.g. a count of 12 shows positions 0 to
            // 11, whose URLs are built from 1 to 12.
            return filterModel == null ? 0 : filterModel.getCount();
        }

        public FilterViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.navigation_filter_item, parent, false));
        }

        public void bindItemHolder(FilterViewHolder holder, int position) {
            String iconUrl = getFilterIconUrl(position);
            if (!TextUtils.isEmpty(iconUrl)) {
                // Thumbnails bypass Glide's memory cache. They are loaded with the application
                // context, so the request is not tied to this view's activity.
                GlideApp.with(getContext().getApplicationContext()).asBitmap().apply(ImageOptions.defaultOptions()).load(iconUrl).skipMemoryCache(true).into(holder.iconView);
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        // The position is read from the holder at tap time rather than taken from
                        // the bind, so it reflects the holder's current place in the adapter.
                        itemListener.onToolClicked(4, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    private static class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;

        FilterViewHolder(View itemView) {
            super(itemView);
            // The item layout must contain an ImageView with id filter_icon.
            this.iconView = itemView.findViewById(R.id.filter_icon);
        }
    }
}
