/*
 * Shows the collage layouts available for one photo count as a two-row, horizontally scrolling
 * grid of asset thumbnails. setLayoutIndex picks the asset folder, asks CollageLayoutHelper how
 * many layouts it holds, then refreshes the adapter. selectedIndex is shared by the outer view and
 * the adapter. A tap moves it, rebinds the old and new items so their tints swap, and reports tool
 * code 5 with the new index.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.glide.GlideApp;
import com.aldaren.photocollage.catfacepro.glide.ImageOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import unnamed.CollageLayoutHelper;

public class NavigationLayoutView extends RelativeLayout {

    private LayoutAdapter layoutAdapter;
    private OnToolItemListener itemListener;
    private int selectedIndex = 0;
    /**
     * Zero until setLayoutIndex accepts a value. It names the asset folder that thumbnails are
     * read from.
     */
    private int layoutIndex;
    /**
     * Zero until setLayoutIndex runs, so the grid starts empty.
     */
    private int itemCount;

    public NavigationLayoutView(Context context) {
        this(context, null);
    }

    public NavigationLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NavigationLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void release() {
        this.itemListener = null;
        // After this, setLayoutIndex with an accepted index throws NullPointerException, because
        // it calls the adapter through this field. The RecyclerView still holds its own reference
        // to the adapter.
        this.layoutAdapter = null;
    }

    private void initView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        // In horizontal orientation the span count of 2 gives two rows, and items fill columns
        // from left to right.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        addView(recyclerView);
        this.layoutAdapter = new LayoutAdapter();
        recyclerView.setAdapter(this.layoutAdapter);
    }

    public void setLayoutIndex(int index) {
        // Only 1 to 9 are accepted. Any other index is ignored, and the previous folder and count
        // stay.
        if (index < 10 && index > 0) {
            this.layoutIndex = index;
            this.itemCount = CollageLayoutHelper.getLayoutCount(index);
            this.layoutAdapter.notifyDataSetChanged();
        }
    }

    public void setSelectedIndex(int index) {
        // Nothing is rebound here, so the new tint appears only when items are next bound, for
        // example after setLayoutIndex refreshes the adapter.
        this.selectedIndex = index;
    }

    public void setOnNavigationItemListener(OnToolItemListener onToolItemListener) {
        this.itemListener = onToolItemListener;
    }

    private Uri getLayoutUri(int index) {
        return Uri.parse(String.format("file:///android_asset/layout/%s/%s.png", String.valueOf(this.layoutIndex), String.valueOf(index + 1)));
    }

    private class LayoutAdapter extends RecyclerView.Adapter<LayoutViewHolder> {
        /**
         * Resolved once, when initView builds the adapter.
         */
        private ColorStateList selectedColor = ContextCompat.getColorStateList(getContext(), R.color.colorPrimary);
        private ColorStateList unselectedColor = ColorStateList.valueOf(Color.WHITE);

        @Override
        public void onBindViewHolder(LayoutViewHolder holder, int position) {
            bindItemHolder(holder, position);
        }

        @Override
        public LayoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        LayoutAdapter() {
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        public LayoutViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new LayoutViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.navigation_layout_item, parent, false));
        }

        public void bindItemHolder(LayoutViewHolder holder, int position) {
            // The selected layout is tinted with the primary color, the others white
            if (selectedIndex == position) {
                ImageViewCompat.setImageTintList(holder.iconView, this.selectedColor);
            } else {
                ImageViewCompat.setImageTintList(holder.iconView, this.unselectedColor);
            }
            // Each thumbnail is requested at 100 pixels and kept in neither Glide's memory cache
            // nor its disk cache, so every bind reads the asset again.
            GlideApp.with(getContext().getApplicationContext()).asDrawable().load(NavigationLayoutView.this.getLayoutUri(position)).apply(ImageOptions.defaultOptions()).override(100).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).apply(ImageOptions.thumbnailOptions()).into(holder.iconView);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinding the old position first clears its primary tint. After that,
                    // selectedIndex moves to the tapped holder's current position and that item is
                    // rebound.
                    notifyItemChanged(selectedIndex);
                    selectedIndex = holder.getAdapterPosition();
                    notifyItemChanged(selectedIndex);
                    if (itemListener != null) {
                        itemListener.onToolClicked(5, selectedIndex);
                    }
                }
            });
        }
    }

    private static class LayoutViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView iconView;

        LayoutViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view must itself be an AppCompatImageView, or this cast
            // throws ClassCastException.
            this.iconView = (AppCompatImageView) itemView;
        }
    }
}
