/*
 * Shows a background picker with a single horizontal row of fixed color swatches and, once the tab
 * view is shown, a two-row horizontal grid of collection images loaded with Glide. Swatch and
 * image clicks both go to one OnToolItemListener, tagged 2 for a color and 1 for an image,
 * together with the adapter position. Callers turn a color position back into a value with
 * getColorAt, and an image position into text with formatName or formatIconUrl. collectionInfo is
 * shared state: it stays null, so the image adapter reports no items, until PhotoTabView's
 * loadData reads it from the home config.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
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

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.activity.ActivityMainMenu;
import com.aldaren.photocollage.catfacepro.glide.GlideApp;
import com.aldaren.photocollage.catfacepro.glide.ImageOptions;
import com.aldaren.photocollage.catfacepro.model.AppConfig;
import com.aldaren.photocollage.catfacepro.model.CollectionInfo;
import com.aldaren.photocollage.catfacepro.tabview.AbstractTabView;

import java.util.ArrayList;

public class NavigationBackgroundView extends RelativeLayout {
    private OnToolItemListener navigationListener;
    private View pickImageView;
    private View pickColorView;
    private LinearLayout contentLayout;
    private Activity activity;
    private int itemSize;
    private CollectionInfo collectionInfo;
    /**
     * Packed color ints, one per swatch, in display order. ColorAdapter paints position i with
     * colors[i], and getColorAt maps a clicked position back to that same entry.
     */
    private int[] colors = {
            -1, -1315861, -2302756, -4408132, -5526613,
            -7763575, -10066330, -16777216, -13108, -26215,
            -39322, -52429, -65536, -3355495, -3355546,
            -6711040, -52, -103, -256, -3368551,
            -6723994, -3381658, -3394765, -10092544, -3342388,
            -6684775, -10027162, -16711936, -6697831, -10053274,
            -13382605, -13408717, -3342337, -6684673, -10027009,
            -16711681, -6697780, -10053223, -13382452, -16737895,
            -3355393, -6710785, -10066177, -13421569, -16776961,
            -6710836, -10066279, -16777012, -13057, -26113,
            -39169, -52225, -65281, -3368500, -6723943,
            -6750055};

    public NavigationBackgroundView(Context context) {
        this(context, null);
    }

    public NavigationBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NavigationBackgroundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Drops every reference the view holds so the listener, activity and collection data can be
     * collected; the view is not meant to be used after this.
     */
    public void releaseViews() {
        navigationListener = null;
        pickImageView = null;
        pickColorView = null;
        contentLayout = null;
        activity = null;
        collectionInfo = null;
    }

    private void initView(Context context) {
        // The activity is taken only when the view is built with one; otherwise setActivity must
        // supply it, or showTabView does nothing.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        inflate(context, R.layout.navigation_background_view, this);
        contentLayout = findViewById(R.id.frame_content);
        // two rows of items fit into the navigation height
        itemSize = context.getResources().getDimensionPixelOffset(R.dimen.navigation_background_height) / 2;
        RecyclerView colorView = findViewById(R.id.recycler_view_color);
        // One horizontal row of square swatches, each itemSize on a side.
        colorView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        colorView.setHasFixedSize(true);
        colorView.setAdapter(new ColorAdapter(itemSize));
        pickImageView = findViewById(R.id.pick_image);
        pickColorView = findViewById(R.id.pick_color);
    }

    public void setOnPickImageClickListener(OnClickListener listener) {
        pickImageView.setOnClickListener(listener);
    }

    public void setOnPickColorClickListener(OnClickListener listener) {
        pickColorView.setOnClickListener(listener);
    }

    public void setOnNavigationItemListener(OnToolItemListener listener) {
        navigationListener = listener;
    }

    public int getColorAt(int position) {
        // Out-of-range positions fall back to white: -1 (what getAdapterPosition reports for a
        // holder without a position) or colors.length both give Color.WHITE.
        if (position < 0 || position >= colors.length) return Color.WHITE;
        return colors[position];
    }

    public void setActivity(Activity activity) {
        // Fills the activity only when the constructor could not, so an activity taken from the
        // context is never replaced.
        if (this.activity == null) this.activity = activity;
    }

    public void showTabView() {
        // The child-count check makes repeated calls add the tab view only once.
        if (activity != null && contentLayout.getChildCount() == 0) {
            contentLayout.addView(new PhotoTabView(activity));
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ItemHolder> {
        private int itemSize;

        ColorAdapter(int itemSize) {
            this.itemSize = itemSize;
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.navigation_background_item, parent, false);
            return new ItemHolder(itemView, itemSize);
        }

        @Override
        public void onBindViewHolder(final ItemHolder holder, int position) {
            // The swatch is the item view's own background; nothing is inflated inside it.
            holder.itemView.setBackgroundColor(colors[position]);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (navigationListener != null) {
                        // The position is read at click time rather than captured at bind time, so
                        // it matches the holder's current place in the adapter.
                        navigationListener.onToolClicked(2, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Shared by both adapters; forces each inflated item to an itemSize square. The layout params
     * exist because the item is inflated against its parent without attaching.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView, int itemSize) {
            super(itemView);
            // A zero size keeps whatever size the item layout declares.
            if (itemSize > 0) {
                itemView.getLayoutParams().width = itemSize;
                itemView.getLayoutParams().height = itemSize;
            }
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<ItemHolder> {
        private int itemSize;

        ImageAdapter(int itemSize) {
            this.itemSize = itemSize;
        }

        @Override
        public int getItemCount() {
            // Reads collectionInfo live, so the grid stays empty until loadData has stored a
            // collection.
            return collectionInfo == null ? 0 : collectionInfo.getCount();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.navigation_background_item, parent, false);
            return new ItemHolder(itemView, itemSize);
        }

        @Override
        public void onBindViewHolder(final ItemHolder holder, int position) {
            // An empty path, from missing info or a bad format, skips the load and leaves the item
            // as inflated.
            String path = formatIconUrl(position);
            if (!TextUtils.isEmpty(path)) {
                // Loads through the application context, so the request is not bound to the
                // activity's lifecycle.
                GlideApp.with(getContext().getApplicationContext()).asBitmap().apply(ImageOptions.defaultOptions()).load(path).apply(ImageOptions.thumbnailOptions()).into((ImageView) holder.itemView);
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (navigationListener != null) {
                        navigationListener.onToolClicked(1, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    public String formatName(int position) {
        try {
            // Positions are shown 1-based: for position 0 a format holding one %s receives "1". A
            // malformed format throws inside String.format and is turned into "".
            return collectionInfo == null ? "" : String.format(collectionInfo.getNameFormat(), String.valueOf(position + 1));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String formatIconUrl(int position) {
        try {
            return collectionInfo == null ? "" : String.format(collectionInfo.getIconFormat(), String.valueOf(position + 1));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The constructor starts loading through getData; loadData decides whether the collection is
     * usable and showResult builds the image grid.
     */
    private class PhotoTabView extends AbstractTabView<Object> {

        @Override
        protected ArrayList<Object> loadData() {
            AppConfig config = ActivityMainMenu.loadHomeConfig(activity);
            // A missing config or collection leaves collectionInfo as it was and returns null.
            if (config == null || config.getCollectionInfo() == null) return null;
            collectionInfo = config.getCollectionInfo();
            // The collection is stored before these checks, so it is kept even when the count or a
            // format rules it out.
            if (collectionInfo.getCount() <= 0 || TextUtils.isEmpty(collectionInfo.getNameFormat()) || TextUtils.isEmpty(collectionInfo.getIconFormat())) {
                return null;
            }
            // The single placeholder only signals that data exists; the grid's items come from
            // collectionInfo, not from this list.
            ArrayList<Object> data = new ArrayList<>();
            data.add(new Object());
            return data;
        }

        @Override
        protected void showResult(ArrayList<Object> data) {
            super.showResult(data);
            RecyclerView recyclerView = new RecyclerView(activity);
            recyclerView.setHasFixedSize(true);
            // Two spans laid out horizontally give two rows, which is why itemSize is half the
            // navigation height.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2, GridLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(new ImageAdapter(itemSize));
            setGravity(Gravity.TOP);
            addView(recyclerView);
        }

        PhotoTabView(Activity activity) {
            super(activity);
            getData();
        }
    }
}
