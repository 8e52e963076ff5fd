/*
 * Lets the user pick a photo frame through a seek bar, whose progress getCurrentAlpha turns into a
 * fraction, and a ViewPager of frame categories with icon tabs. showFrameTabs records photoCount
 * and adds a PhotoFrameIndicatorView once. That view's showResult inflates the pager layout, wires
 * the no-frame and open-more buttons to the listeners stored earlier, and gives the pager one page
 * per CollageItem. Each page builds a PhotoFrameGridView whose showResult creates a four-column
 * RecyclerView with a PhotoFrameAdapter. Tapping a frame that has both URLs records it as recent
 * and reports code 8 with its bitmap URL.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.model.CollageItem;
import com.aldaren.photocollage.catfacepro.model.StickerItem;
import com.aldaren.photocollage.catfacepro.tabindicator.TabIconIndicator;
import com.aldaren.photocollage.catfacepro.tabindicator.TabIconProvider;
import com.aldaren.photocollage.catfacepro.tabview.IndicatorPhotoFrameView;
import com.aldaren.photocollage.catfacepro.tabview.PhotoFrameTabView;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.PhotoFrameAdapter;
import unnamed.RecentStickers;

public class NavigationPhotoFrameView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    private OnClickListener noFrameListener;
    private OnClickListener openMoreListener;
    private OnValueChangedListener seekBarListener;
    private OnPhotoItemListener itemListener;
    private Activity activity;
    private SeekBar seekBar;
    private LinearLayout frameContent;
    /**
     * Shared by every grid page. Each PhotoFrameGridView.showResult overwrites it, so it holds the
     * grid built most recently.
     */
    private RecyclerView recyclerView;
    /**
     * Passed to the base classes of the indicator view and of every grid page when they are
     * constructed.
     */
    private int photoCount;

    public NavigationPhotoFrameView(Context context) {
        this(context, null);
    }

    public NavigationPhotoFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationPhotoFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NavigationPhotoFrameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Clears listeners and views. Afterwards getCurrentAlpha would throw NullPointerException, and
     * showFrameTabs returns early for want of an activity.
     */
    public void release() {
        this.noFrameListener = null;
        this.openMoreListener = null;
        this.itemListener = null;
        this.seekBarListener = null;
        this.recyclerView = null;
        this.seekBar = null;
        this.frameContent = null;
        this.activity = null;
    }

    private void initView(Context context) {
        // Only an Activity context is kept. Otherwise showFrameTabs does nothing until setActivity
        // supplies one.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        inflate(context, R.layout.navigation_photo_frame_view, this);
        this.frameContent = findViewById(R.id.frame_content);
        this.seekBar = findViewById(R.id.seekBarPhotoFrame);
        this.seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips progress set from code, so only user drags reach seekBarListener.
        if (!fromUser) {
            return;
        }
        if (this.seekBarListener != null) {
            this.seekBarListener.onValueChanged(R.id.seekBarPhotoFrame, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setActivity(Activity activity) {
        // An activity already held, from the constructor context or an earlier call, is never
        // replaced.
        if (this.activity == null) {
            this.activity = activity;
        }
    }

    public void setOnSeekBarChangeListener(OnValueChangedListener onValueChangedListener) {
        this.seekBarListener = onValueChangedListener;
    }

    public void setOnPhotoFrameItemListener(OnPhotoItemListener onPhotoItemListener) {
        this.itemListener = onPhotoItemListener;
    }

    public void setOnNavigationNoFrame(OnClickListener onClickListener) {
        // Stored, not applied. The listener reaches the no-frame button only when
        // PhotoFrameIndicatorView.showResult wires it, so it must be set before that runs.
        this.noFrameListener = onClickListener;
    }

    public void setOnNavigationOpenMoreFrame(OnClickListener onClickListener) {
        // Same timing as setOnNavigationNoFrame: a later call does not reach a button that is
        // already wired.
        this.openMoreListener = onClickListener;
    }

    public float getCurrentAlpha() {
        // Progress divided by 100, e.g. 40 gives 0.4.
        return ((float) this.seekBar.getProgress()) / 100.0f;
    }

    public void showFrameTabs(int photoCount) {
        if (this.activity == null) {
            return;
        }
        // photoCount is updated on every call, but the indicator is built only once. A new value
        // reaches only pages and grids created after this call.
        this.photoCount = photoCount;
        if (this.frameContent.getChildCount() == 0) {
            this.frameContent.addView(new PhotoFrameIndicatorView(this.activity));
        }
    }

    private class PhotoFrameIndicatorView extends IndicatorPhotoFrameView {
        public PhotoFrameIndicatorView(Activity activity) {
            // photoCount is read here, which is why showFrameTabs stores it before creating this
            // view.
            super(activity, 0, photoCount);
            // Full width, height from content.
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void showResult(ArrayList<CollageItem> pages) {
            // Clears any children the view already holds, so the inflated layout becomes its only
            // content.
            removeAllViews();
            // Inflated without attaching, so it gets layout params for this parent. It is added
            // only at the end, after it is wired.
            View layout = this.activity.getLayoutInflater().inflate(R.layout.layout_photo_frame_view, this, false);
            layout.findViewById(R.id.no_photo_frame_icon).setOnClickListener(noFrameListener);
            layout.findViewById(R.id.btn_open_new).setOnClickListener(openMoreListener);
            ViewPager viewPager = layout.findViewById(R.id.view_pager);
            TabIconIndicator tabIndicator = layout.findViewById(R.id.tab_indicator);
            viewPager.setAdapter(new PhotoFramePagerAdapter(pages));
            tabIndicator.setViewPager(viewPager);
            setGravity(Gravity.TOP);
            addView(layout);
        }
    }

    private class PhotoFramePagerAdapter extends PagerAdapter implements TabIconProvider {
        /**
         * This empty list is replaced by the constructor argument.
         */
        private ArrayList<CollageItem> pages = new ArrayList<>();

        PhotoFramePagerAdapter(ArrayList<CollageItem> pages) {
            this.pages = pages;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.pages.get(position).getName();
        }

        @Override
        public Object getTabIcon(int position) {
            CollageItem collageItem = this.pages.get(position);
            // Recent pages give a boxed drawable resource id, and other pages give the item's own
            // icon object, so the tab indicator receives either kind.
            return collageItem.isRecent() ? Integer.valueOf(R.drawable.ic_access_time_white_64dp) : collageItem.getIcon();
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the grid view itself, as returned by instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new grid is built each time a page is instantiated, so a page that the pager
            // destroys and brings back is rebuilt from scratch.
            PhotoFrameGridView gridView = new PhotoFrameGridView(activity, this.pages.get(position));
            container.addView(gridView);
            return gridView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class PhotoFrameGridView extends PhotoFrameTabView implements BaseRecyclerAdapter.OnItemClickListener {
        private PhotoFrameAdapter gridAdapter;

        public PhotoFrameGridView(Activity activity, CollageItem page) {
            super(activity, page, photoCount);
        }

        @Override
        protected void showResult(ArrayList<StickerItem> frames) {
            // Removes whatever the view held before, so the grid is its only child.
            removeAllViews();
            recyclerView = new RecyclerView(this.activity);
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(this.activity, 4));
            // The adapter gets the width of one column in a four-column grid, which matches the
            // span count set above.
            this.gridAdapter = new PhotoFrameAdapter(this.activity, frames, getColumnWidth(4));
            this.gridAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(this.gridAdapter);
            setGravity(Gravity.TOP);
            addView(recyclerView);
        }

        @Override
        public void onItemClick(View view, int position) {
            // Taps are ignored until a listener is set and this page's grid adapter exists.
            if (itemListener != null && this.gridAdapter != null) {
                StickerItem item = (StickerItem) this.gridAdapter.getItem(position);
                // An item is accepted only with both a thumbnail URL and a bitmap URL. It is added
                // to the recent frames before the listener is called.
                if (item != null && !TextUtils.isEmpty(item.getThumbUrl()) && !TextUtils.isEmpty(item.getBitmapUrl())) {
                    RecentStickers.getInstance(this.activity).addFrame(item);
                    itemListener.onPhotoSelected(8, item.getBitmapUrl());
                }
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }

        private int getColumnWidth(int columnCount) {
            DisplayMetrics metrics = new DisplayMetrics();
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int itemPadding = this.activity.getResources().getDimensionPixelOffset(R.dimen.thumbnail_normal);
            // The screen width minus the thumbnail_normal dimension, split evenly. For example,
            // 1080 px wide with a 40 px offset gives 1040 / 4 = 260, and integer division drops
            // any remainder.
            return (metrics.widthPixels - itemPadding) / columnCount;
        }
    }
}
