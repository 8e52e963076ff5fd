/*
 * ViewPager built entirely in its constructor. An anonymous PagerAdapter creates one ImageView per
 * page, loads that page's file with Glide, and removes the view when the pager drops the page. The
 * adapter reads paths live, so if the list changes size the adapter must be notified. The title is
 * always 1-based: it is set once for startIndex, then updated on each page change.
 */
package com.aldaren.photocollage.catfacepro.tabview;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Pager of saved photos, one full-size image per page, opened at startIndex. The action bar, when
 * there is one, shows the page number as "n/total".
 */
public class MyPhotoTabView extends ViewPager {

    public MyPhotoTabView(final Activity activity, final ActionBar actionBar, final ArrayList<String> paths, int startIndex) {
        super(activity);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView, so identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(activity);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Loads through a File, so every entry in paths must be a local file path.
                Glide.with(activity).load(new File(paths.get(position))).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (actionBar != null) {
            addOnPageChangeListener(new SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Position 0 shows as 1; for example, the third of five photos reads "3/5".
                    actionBar.setTitle((position + 1) + "/" + paths.size());
                }
            });
            // Set directly because setCurrentItem(0) on a new pager fires no onPageSelected, since
            // page 0 is already current.
            actionBar.setTitle((startIndex + 1) + "/" + paths.size());
        }
        // Not animated. ViewPager clamps an out-of-range startIndex to the last or first page,
        // while the title above keeps the number passed in.
        setCurrentItem(startIndex, false);
    }
}
