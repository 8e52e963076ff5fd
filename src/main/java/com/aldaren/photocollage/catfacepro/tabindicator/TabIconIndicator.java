/*
 * Builds one fixed-size square ImageView per adapter page inside a horizontal LinearLayout, and
 * listens to the pager to keep the highlight in step. setViewPager must be called after the pager
 * has its adapter. It detaches from any earlier pager, rebuilds every icon, then selects the
 * starting page. Icons are built only in setViewPager, so if the adapter's count changes,
 * setViewPager must be called again.
 */
package com.aldaren.photocollage.catfacepro.tabindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

/**
 * Scrollable strip with one icon per pager page. The icons come from the adapter when it is a
 * TabIconProvider. Tapping an icon opens its page, and the icon of the page shown is highlighted
 * and scrolled into view.
 */
public class TabIconIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * Semi-transparent white painted behind the selected icon.
     */
    private static final int SELECTED_COLOR = 0x66FFFFFF;
    /**
     * The single child this scroll view allows; every icon goes into this row.
     */
    private final LinearLayout tabs;
    private ViewPager viewPager;

    public TabIconIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        setViewPager(pager, pager.getCurrentItem());
    }

    public void setViewPager(ViewPager pager, int initialPosition) {
        // Unregisters from the earlier pager so it can no longer move this highlight.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gives zero icons instead of failing.
        int count = adapter != null ? adapter.getCount() : 0;
        // 48dp in pixels. For example, density 2.0 gives 96 px icons with 16 px padding on each
        // side.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        int padding = size / 6;
        for (int i = 0; i < count; i++) {
            ImageView icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setPadding(padding, padding, padding, padding);
            icon.setContentDescription(adapter.getPageTitle(i));
            // An Integer is a drawable resource, any other non-null value goes to Glide, and null
            // leaves the icon blank.
            Object image = adapter instanceof TabIconProvider ? ((TabIconProvider) adapter).getTabIcon(i) : null;
            if (image instanceof Integer) {
                icon.setImageResource((Integer) image);
            } else if (image != null) {
                Glide.with(getContext()).load(image).into(icon);
            }
            // Copied to a final local so each click listener keeps its own index.
            final int position = i;
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field, so after a later setViewPager a click moves the newest
                    // pager.
                    viewPager.setCurrentItem(position);
                }
            });
            tabs.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        // A start position out of range, such as -1, keeps the pager's current page. The jump is
        // not animated.
        if (initialPosition >= 0 && initialPosition < count) {
            pager.setCurrentItem(initialPosition, false);
        }
        // Called directly because ViewPager fires no onPageSelected when the page is already the
        // current one, yet the highlight must still be drawn.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View icon = tabs.getChildAt(i);
            icon.setSelected(i == position);
            icon.setBackgroundColor(i == position ? SELECTED_COLOR : Color.TRANSPARENT);
        }
        // getChildAt returns null for a position without an icon, which skips the scroll.
        final View selected = tabs.getChildAt(position);
        if (selected != null) {
            // Posted so the scroll runs after layout, when getLeft and getWidth hold real values.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the icon. For example, left 480, strip width 720 and icon width 96
                    // give 480 - (720 - 96) / 2 = 168. smoothScrollTo clamps negative results to
                    // 0.
                    smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
                }
            });
        }
    }

    /**
     * No-op: the highlight depends only on the selected page, not on scroll progress.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
