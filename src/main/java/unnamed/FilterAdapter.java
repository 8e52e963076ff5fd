/*
 * Lists advanced filters, each with a name, a lock badge set from the item's lock type, and a
 * preview image loaded from the item's URL. The selected position is marked through the row view's
 * selected state, so the row's drawables can react to it. setSelectedPosition rebinds only the old
 * and new rows, and does nothing when the position is unchanged.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.glide.GlideApp;
import com.aldaren.photocollage.catfacepro.glide.ImageOptions;
import com.aldaren.photocollage.catfacepro.model.FilterItem;
import com.aldaren.photocollage.catfacepro.widget.LockShapeView;

import java.util.ArrayList;

public class FilterAdapter extends AdAdapter<FilterItem> {
    /**
     * The initializer 0 is always replaced by the constructor argument.
     */
    private int selectedPosition = 0;
    public FilterAdapter(Context context, ArrayList<FilterItem> filterItems, int selectedPosition) {
        super(context, filterItems);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_gpu_advance_filter_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FilterItem item = getItem(position);
        if (item != null && holder instanceof FilterViewHolder) {
            FilterViewHolder viewHolder = ((FilterViewHolder) holder);
            viewHolder.title.setText(item.getName());
            viewHolder.lockView.setLockType(item.getLockType());

            // skipMemoryCache(true) makes Glide bypass its in-memory cache for these previews, so
            // each bind loads again through its other cache layers or the source.
            GlideApp.with(getContext())
                    .asDrawable()
                    .load(item.getImageUrl())
                    .apply(ImageOptions.centerCrop())
                    .skipMemoryCache(true)
                    .apply(ImageOptions.defaultOptions())
                    .into(viewHolder.thumb);
            // Set on every bind because holders are recycled; otherwise a reused row could stay
            // marked as selected.
            viewHolder.itemView.setSelected(selectedPosition == position);
        }
    }

    private static class FilterViewHolder extends BaseViewHolder {
        LockShapeView lockView;
        ImageView thumb;
        TextView title;

        FilterViewHolder(View itemView) {
            super(itemView);
            lockView = itemView.findViewById(R.id.lock_view);
            thumb = itemView.findViewById(R.id.image_thumb);
            title = itemView.findViewById(R.id.title);
        }
    }

    public void setSelectedPosition(int position) {
        // The guard avoids two needless rebinds of the same row.
        if (position != selectedPosition) {
            int oldPosition = this.selectedPosition;
            this.selectedPosition = position;
            notifyItemChanged(oldPosition);
            notifyItemChanged(position);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

}
