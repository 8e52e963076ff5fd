/*
 * Lists thumbnails, each with a title label. A row shows the item's bitmap when it has one. The
 * selected position is marked by painting its title background in the primary color and making
 * that title focusable. Changing the selection rebinds all rows.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.model.Thumbnail;

public class ThumbnailAdapter extends AdAdapter<Thumbnail> {
    private int selectedPosition = 0;
    private int selectedColor = 0;
    private int thumbSize;

    public ThumbnailAdapter(Context context) {
        // A thumbSize of 0 keeps the image size from the layout file.
        this(context, 0);
    }

    public ThumbnailAdapter(Context context, int thumbSize) {
        super(context);
        this.thumbSize = thumbSize;
        this.selectedColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_thumbnail_item, parent, false), thumbSize);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Thumbnail item = getItem(position);
        if (item != null && holder instanceof ThumbnailViewHolder) {
            ThumbnailViewHolder viewHolder = ((ThumbnailViewHolder) holder);
            viewHolder.title.setText(item.label.getTitle());
            if (item.getBitmap() != null) {
                viewHolder.thumb.setImageBitmap(item.getBitmap());
                viewHolder.thumb.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the image's space, so a row without a bitmap
                // stays the same size as the others.
                viewHolder.thumb.setVisibility(View.INVISIBLE);
            }
            // A color of 0 is fully transparent, which clears the highlight left on a recycled
            // row.
            viewHolder.title.setBackgroundColor(selectedPosition == position ? selectedColor : 0);
            // Both focus flags follow the selection, so only the selected title can take focus.
            viewHolder.title.setFocusable(selectedPosition == position);
            viewHolder.title.setFocusableInTouchMode(selectedPosition == position);
        }
    }

    private static class ThumbnailViewHolder extends BaseViewHolder {
        ImageView thumb;
        TextView title;

        ThumbnailViewHolder(View itemView, int thumbSize) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            title = itemView.findViewById(R.id.desc);
            // The size is in pixels and set before the first layout pass; for example, 120 gives a
            // 120×120 image.
            if (thumbSize > 0) {
                thumb.getLayoutParams().width = thumbSize;
                thumb.getLayoutParams().height = thumbSize;
            }
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Every row is rebound, even when the position has not changed.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

}
