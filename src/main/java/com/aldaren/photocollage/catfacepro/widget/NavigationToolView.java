/*
 * Shows a horizontal strip of tool buttons, each an icon resource id and a label, in a
 * RecyclerView built in code. The icon id is the item's identity: it becomes the tapped view's id
 * and is sent with type 6 to the tool listener. removeItemsByIcon uses it to drop tools, and
 * getToolName uses it to find a label. showExtendedTools and showReducedTools edit the default
 * list of twelve and then notify the adapter, while setNavigationList appends items.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldaren.photocollage.catfacepro.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NavigationToolView extends RelativeLayout {
  private OnToolItemListener itemListener;

  /**
   * Read directly by the adapter, so every change to it must be followed by a notify call on the
   * adapter.
   */
  private List<ToolItem> navigationItems;
  private ToolAdapter adapter;

  public NavigationToolView(Context context) {
    this(context, null);
  }

  public NavigationToolView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NavigationToolView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public NavigationToolView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  /**
   * Empties the shared list in place, so a recycler that still holds the adapter sees zero items.
   */
  public void release() {
    if (this.navigationItems != null) {
      navigationItems.clear();
    }
    adapter = null;
    itemListener = null;
  }

  private void init(Context context) {
    RecyclerView recycler = new RecyclerView(context);
    recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    recycler.setHasFixedSize(true);
    addView(recycler);

    // Twelve default tools in display order.
    navigationItems = new ArrayList<>();
    navigationItems.add(new ToolItem(R.drawable.ic_dashboard_black_24dp, context.getString(R.string.navigation_text_layout)));
    navigationItems.add(new ToolItem(R.drawable.ic_aspect_ratio_black_24dp, context.getString(R.string.navigation_text_ratio)));
    navigationItems.add(new ToolItem(R.drawable.ic_border_all_black_24dp, context.getString(R.string.navigation_text_border)));
    navigationItems.add(new ToolItem(R.drawable.ic_vignette_black_24dp, context.getString(R.string.navigation_text_photo_frame)));
    navigationItems.add(new ToolItem(R.drawable.ic_filter_b_and_w_black_24dp, context.getString(R.string.navigation_text_filter)));
    navigationItems.add(new ToolItem(R.drawable.ic_texture_black_24dp, context.getString(R.string.navigation_text_background)));
    navigationItems.add(new ToolItem(R.drawable.ic_face_black_24dp, context.getString(R.string.navigation_text_sticker)));
    navigationItems.add(new ToolItem(R.drawable.ic_text_draw, context.getString(R.string.navigation_text_draw)));
    navigationItems.add(new ToolItem(R.drawable.ic_text_editor, context.getString(R.string.navigation_text_text_editor)));
    navigationItems.add(new ToolItem(R.drawable.ic_share_black_24dp, context.getString(R.string.navigation_text_share)));
    navigationItems.add(new ToolItem(R.drawable.ic_feedback_black_24dp, context.getString(R.string.navigation_text_feedback)));
    navigationItems.add(new ToolItem(R.drawable.ic_adjust_black_24dp, context.getString(R.string.navigation_text_ad)));

    adapter = new ToolAdapter();
    recycler.setAdapter(adapter);
  }

  /**
   * Drops five tools and inserts crop and effects at the front; the second insert at index 0
   * pushes crop to position 1, so effects comes first. From the default list this gives 12 - 5 + 2
   * = 9 items.
   */
  public void showExtendedTools() {
    removeItemsByIcon(R.drawable.ic_dashboard_black_24dp,
        R.drawable.ic_border_all_black_24dp,
        R.drawable.ic_texture_black_24dp,
        R.drawable.ic_vignette_black_24dp,
        R.drawable.ic_aspect_ratio_black_24dp);

    if (navigationItems != null && adapter != null) {
      navigationItems.add(0, new ToolItem(R.drawable.ic_crop_black_24dp, this.getContext().getString(R.string.navigation_text_crop)));
      navigationItems.add(0, new ToolItem(R.drawable.ic_photo_filter_black_24dp, this.getContext().getString(R.string.navigation_text_effects)));

      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Drops layout, border and ratio, so the default twelve become nine, then redraws.
   */
  public void showReducedTools() {
    removeItemsByIcon(R.drawable.ic_dashboard_black_24dp,
        R.drawable.ic_border_all_black_24dp,
        R.drawable.ic_aspect_ratio_black_24dp);

    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  // Removes the items whose icon ids are given
  private void removeItemsByIcon(int... iconResIds) {
    // Nothing is removed while the adapter is null. Removal goes through the iterator so the list
    // can shrink during the loop without a ConcurrentModificationException, and the caller
    // notifies the adapter.
    if (navigationItems != null && adapter != null && iconResIds.length > 0) {
      for (Iterator<ToolItem> iterator = navigationItems.iterator(); iterator.hasNext(); ) {
        ToolItem item = iterator.next();
        for (int iconResId : iconResIds) {
          if (iconResId == item.iconResId) {
            iterator.remove();
            break;
          }
        }
      }
    }
  }

  /**
   * Matches the id reported by onToolClicked against the icon ids; returns an empty string when
   * nothing matches or the list is empty.
   */
  public String getToolName(int itemId) {
    if (navigationItems != null && !navigationItems.isEmpty()) {
      for (ToolItem item : navigationItems) {
        if (item.iconResId == itemId) {
          return item.label;
        }
      }
    }

    return "";
  }

  /**
   * Appends after the current tools and redraws the whole list.
   */
  public void setNavigationList(ArrayList<ToolItem> items) {
    navigationItems.addAll(items);
    adapter.notifyDataSetChanged();
  }

  public void setOnNavigationItemListener(OnToolItemListener listener) {
    this.itemListener = listener;
  }

  private static class ToolViewHolder extends RecyclerView.ViewHolder {
    private ImageView icon;
    private TextView description;

    ToolViewHolder(View view) {
      super(view);
      icon = view.findViewById(R.id.icon);
      description = view.findViewById(R.id.desc);
    }
  }

  private class ToolAdapter extends RecyclerView.Adapter<ToolViewHolder> {
    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position) {
      bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
      return navigationItems.size();
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the holder's view itself.
     */
    public ToolViewHolder createHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      View view = inflater.inflate(R.layout.navigation_tools_item, parent, false);
      return new ToolViewHolder(view);
    }

    public void bindHolder(ToolViewHolder holder, int position) {
      ToolItem item = navigationItems.get(position);
      if (item != null) {
        holder.icon.setImageResource(item.iconResId);
        holder.description.setText(item.label);
        // The icon id doubles as the view id reported to the listener
        holder.itemView.setId(item.iconResId);
        // A new listener is set on every bind and replaces the one left on a recycled view, so the
        // id read in onClick belongs to the item now shown.
        ViewClickHelper.setOnClickListener(holder.itemView, new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (itemListener != null) {
              itemListener.onToolClicked(6, v.getId());
            }
          }
        });
      }
    }
  }

  private class ToolItem {
    private int iconResId;
    private String label;

    public ToolItem(int icon, String text) {
      iconResId = icon;
      label = text;
    }
  }
}
