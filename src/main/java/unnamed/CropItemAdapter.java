/*
 * Lists crop options as text labels and shows a tinted marker image only beside the selected
 * option. The selected label uses the primary color. Other labels use a state list that is white
 * by default and primary while pressed or focused. Changing the selection rebinds the whole list.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaren.photocollage.catfacepro.R;

import java.util.ArrayList;

public class CropItemAdapter extends AdAdapter<String> {

    private int selectedPosition;
    private ColorStateList selectedTint;
    private ColorStateList unselectedTint;
    private int selectedTextColor;
    private ColorStateList textColors;

    public CropItemAdapter(Context context, ArrayList<String> items, int selectedPosition) {
        super(context, items);
        this.selectedPosition = selectedPosition;
        this.selectedTextColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        // These single-color lists tint the marker primary when selected and white otherwise,
        // whatever the view's press or focus state.
        this.selectedTint = ColorStateList.valueOf(selectedTextColor);
        this.unselectedTint = ColorStateList.valueOf(Color.WHITE);
        // Text color
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{}
        };
        // Entries are matched in order, so pressed and focused win over the empty default state,
        // which must stay last.
        int[] colors = new int[]{
                selectedTextColor,
                selectedTextColor,
                Color.WHITE
        };
        this.textColors = new ColorStateList(states, colors);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new CropViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_crop_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final String item = getItem(position);
        if (item != null && holder instanceof CropViewHolder) {
            CropViewHolder viewHolder = ((CropViewHolder) holder);
            // A selected label ignores press and focus states, because it gets a plain color
            // instead of the state list.
            if (selectedPosition == position) {
                viewHolder.title.setTextColor(selectedTextColor);
            } else {
                viewHolder.title.setTextColor(textColors);
            }

            viewHolder.title.setText(item);
            // GONE rather than INVISIBLE, so the marker takes no space in unselected rows.
            viewHolder.thumb.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

            ImageViewCompat.setImageTintList(viewHolder.thumb, selectedPosition == position ? selectedTint : unselectedTint);
        }
    }

    private static class CropViewHolder extends BaseViewHolder {
        ImageView thumb;
        TextView title;

        CropViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            // The label is the view with id desc, not one named title.
            title = itemView.findViewById(R.id.desc);
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Every row is rebound, not just the old and new positions, and nothing checks whether the
        // position actually changed.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
