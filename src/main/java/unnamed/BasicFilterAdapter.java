/*
 * Lists basic filter choices, each shown as a circular progress image carrying the filter's
 * current value and a name below it. The selected position gets the primary color for both its
 * label and its image tint. Other rows use state lists that switch to the primary color only while
 * pressed or focused. setSelectedPosition moves the mark and rebinds only the old and new rows.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.model.BasicFilterItem;
import com.aldaren.photocollage.catfacepro.widget.CircleBarImageView;

import java.util.ArrayList;

public class BasicFilterAdapter extends AdAdapter<BasicFilterItem> {
    private ColorStateList selectedTint;
    private ColorStateList unselectedTint;
    private int selectedPosition;

    private int selectedTextColor;
    private ColorStateList textColors;

    public BasicFilterAdapter(Context context, ArrayList<BasicFilterItem> items, int selectedPosition) {
        super(context, items);
        this.selectedPosition = selectedPosition;
        this.selectedTextColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        // Text color
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{}
        };
        // A state list uses the first entry whose states all match, so the empty set placed last
        // acts as the default: pressed, then focused, then everything else. The default 0x80ffffff
        // is white with alpha 0x80, that is 128 of 255, roughly half transparent.
        int[] colors = new int[]{
                selectedTextColor,
                selectedTextColor,
                0x80ffffff
        };

        // Shared by every unselected label, so one instance serves all rows.
        this.textColors = new ColorStateList(states, colors);

        // Image tint
        selectedTint = new ColorStateList(states, new int[]{
                selectedTextColor,
                selectedTextColor,
                selectedTextColor,
        });

        // The selected tint maps all three states to the primary color, so a selected image stays
        // tinted whatever its state. The unselected tint reuses the text colors, so an unselected
        // image and its label change together on press or focus.
        unselectedTint = new ColorStateList(states, colors);

    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new BasicFilterViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_gpu_basic_filter_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BasicFilterItem item = getItem(position);
        if (item != null && holder instanceof BasicFilterViewHolder) {
            BasicFilterViewHolder viewHolder = ((BasicFilterViewHolder) holder);

            // The selected label gets a plain color that ignores press and focus; every other
            // label gets the state list.
            if (selectedPosition == position) {
                viewHolder.title.setTextColor(selectedTextColor);
            } else {
                viewHolder.title.setTextColor(textColors);
            }

            viewHolder.title.setText(item.getName());

            viewHolder.thumb.setImageResource(item.getImageRes());
            // The item's value drives the progress drawn around the CircleBarImageView.
            viewHolder.thumb.setProgress(item.getValue());

            ImageViewCompat.setImageTintList(viewHolder.thumb, selectedPosition == position ? selectedTint : unselectedTint);
        }
    }

    public void setSelectedPosition(int position) {
        // The old position is saved before being overwritten so that both the previously selected
        // row and the new one are rebound. If both are the same, that row is simply notified
        // twice.
        int oldPosition = this.selectedPosition;
        this.selectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private static class BasicFilterViewHolder extends BaseViewHolder {
        CircleBarImageView thumb;
        TextView title;

        BasicFilterViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            title = itemView.findViewById(R.id.title);
        }
    }
}
