/*
 * Shows a horizontal row of photo tools, each an icon with a label, built from a fixed default
 * list that callers can extend or trim. Each bound item view takes its icon resource as its view
 * id, and its touch events are forwarded to one OnStickerTouchListener, which tells the tools
 * apart by that id. The adapter reads navigationItems live, so every change to the list is
 * followed by notifyDataSetChanged.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldaren.photocollage.catfacepro.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NavigationCollageView extends RelativeLayout {
    private List<ToolItem> navigationItems;
    private ToolAdapter toolAdapter;
    private OnStickerTouchListener touchListener;

    public NavigationCollageView(Context context) {
        this(context, null);
    }

    public NavigationCollageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationCollageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NavigationCollageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * The recycler is created in code and added directly, with no layout inflated.
     */
    private void initView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        addView(recyclerView);
        navigationItems = new ArrayList<>();
        // The order of these adds is the order the tools are shown in: nine defaults, change photo
        // first and rotate right last.
        navigationItems.add(new ToolItem(R.drawable.ic_image_black_24dp, context.getString(R.string.navigation_text_change_photo)));
        navigationItems.add(new ToolItem(R.drawable.ic_photo_filter_black_24dp, context.getString(R.string.navigation_text_effects)));
        navigationItems.add(new ToolItem(R.drawable.ic_crop_black_24dp, context.getString(R.string.navigation_text_crop)));
        navigationItems.add(new ToolItem(R.drawable.ic_flip_horizontal_24dp, context.getString(R.string.navigation_text_flip_h)));
        navigationItems.add(new ToolItem(R.drawable.ic_flip_vertical_24dp, context.getString(R.string.navigation_text_flip_v)));
        navigationItems.add(new ToolItem(R.drawable.ic_zoom_in_black_24dp, context.getString(R.string.navigation_text_zoom_in)));
        navigationItems.add(new ToolItem(R.drawable.ic_zoom_out_black_24dp, context.getString(R.string.navigation_text_zoom_out)));
        navigationItems.add(new ToolItem(R.drawable.ic_rotate_left_black_24dp, context.getString(R.string.navigation_text_rotate_left)));
        navigationItems.add(new ToolItem(R.drawable.ic_rotate_right_black_24dp, context.getString(R.string.navigation_text_rotate_right)));
        toolAdapter = new ToolAdapter();
        recyclerView.setAdapter(toolAdapter);
    }

    /**
     * After this removeFilterAndCropItems returns early, because toolAdapter is null.
     */
    public void releaseViews() {
        if (navigationItems != null) navigationItems.clear();
        touchListener = null;
        toolAdapter = null;
    }

    public String getTitle() {
        return getContext().getString(R.string.navigation_text_tools);
    }

    /**
     * Appends to the defaults rather than replacing them, so nine defaults plus two given items
     * show eleven tools.
     */
    public void setNavigationList(ArrayList<ToolItem> items) {
        navigationItems.addAll(items);
        toolAdapter.notifyDataSetChanged();
    }

    /**
     * With the nine defaults this leaves seven tools; removing again finds nothing further to
     * drop.
     */
    public void removeFilterAndCropItems() {
        removeItemsByIcon(R.drawable.ic_photo_filter_black_24dp, R.drawable.ic_crop_black_24dp);
        if (toolAdapter != null) toolAdapter.notifyDataSetChanged();
    }

    // removes every item whose icon is one of the given resources
    private void removeItemsByIcon(int... iconRes) {
        // Nothing is removed once the view is released or when no icons are given.
        if (navigationItems == null || toolAdapter == null || iconRes.length <= 0) return;
        Iterator<ToolItem> items = navigationItems.iterator();
        while (items.hasNext()) {
            ToolItem item = items.next();
            for (int resId : iconRes) {
                if (resId == item.iconRes) {
                    // Removing through the iterator avoids a ConcurrentModificationException, and
                    // the break stops a second remove on the same element, which would throw
                    // IllegalStateException.
                    items.remove();
                    break;
                }
            }
        }
    }

    public void setOnTouchViewListener(OnStickerTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Fields are read directly by the adapter and by removeItemsByIcon, which matches on iconRes.
     */
    private class ToolItem {
        private int iconRes;
        private String label;

        ToolItem(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
        }
    }

    private class ToolAdapter extends RecyclerView.Adapter<ToolHolder> {

        @Override
        public int getItemCount() {
            return navigationItems.size();
        }

        @Override
        public ToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.navigation_tools_item, parent, false);
            return new ToolHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ToolHolder holder, int position) {
            ToolItem item = navigationItems.get(position);
            if (item == null) return;
            holder.icon.setImageResource(item.iconRes);
            holder.description.setText(item.label);
            // The id lets the touch listener tell which tool was touched from view.getId().
            holder.itemView.setId(item.iconRes);
            ViewClickHelper.attachTouchListener(holder.itemView, new OnStickerTouchListener() {
                @Override
                public void onTouchDown(View view, MotionEvent event) {
                    // The listener is checked at event time, so one set after binding still
                    // receives the events.
                    if (touchListener != null) {
                        touchListener.onTouchDown(view, event);
                    }
                }

                @Override
                public void onTouchMove(View view, MotionEvent event) {
                    if (touchListener != null) {
                        touchListener.onTouchMove(view, event);
                    }
                }

                @Override
                public void onTouchUp(View view, MotionEvent event) {
                    if (touchListener != null) {
                        touchListener.onTouchUp(view, event);
                    }
                }
            });
        }
    }

    /**
     * Caches the icon and label views so binding does not search the item layout again.
     */
    static class ToolHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView description;

        ToolHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            description = itemView.findViewById(R.id.desc);
        }
    }
}
