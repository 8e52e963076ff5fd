/*
 * Displays sticker thumbnails, loading each item's thumbnail URL with the shared sticker image
 * options, and takes its ad and loading rows from AdAdapter.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.glide.GlideApp;
import com.aldaren.photocollage.catfacepro.glide.ImageOptions;
import com.aldaren.photocollage.catfacepro.model.StickerItem;

import java.util.ArrayList;

public class StickerAdapter extends AdAdapter<StickerItem> {

    protected int lightColor;
    protected int darkColor;
    /**
     * Side length in pixels applied to each thumbnail; a value of 0 or less keeps the layout's own
     * size.
     */
    protected int stickerSize;

    public StickerAdapter(Context context, ArrayList<StickerItem> items, int size) {
        super(context, items);
        this.stickerSize = size;
        // The defaults are the opaque light gray F4F4F4 and the darker E3E3E3; the setters replace
        // them.
        this.lightColor = Color.parseColor("#FFF4F4F4");
        this.darkColor = Color.parseColor("#FFE3E3E3");
    }

    public void setLightColor(int lightColor) {
        this.lightColor = lightColor;
    }

    public void setDarkColor(int darkColor) {
        this.darkColor = darkColor;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.sticker_item, parent, false);
        // The size is passed when the holder is created, so later changes to stickerSize affect
        // only holders created afterwards.
        return new StickerViewHolder(itemView, stickerSize);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StickerItem item = getItem(position);
        // Null items and holders of other types are left unbound.
        if (item != null && viewHolder instanceof StickerViewHolder) {
            StickerViewHolder stickerHolder = (StickerViewHolder) viewHolder;
            GlideApp.with(getContext())
                    .asBitmap()
                    .load(item.getThumbUrl())
                    .apply(ImageOptions.stickerOptions())
                    .into(stickerHolder.thumbView);
        }
    }

    /**
     * Holder view for item view
     */
    protected static class StickerViewHolder extends BaseViewHolder {
        protected ImageView thumbView;

        StickerViewHolder(View itemView, int stickerSize) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.image_thumb);

            // Example: stickerSize 150 makes the thumbnail 150 by 150 pixels. The params are
            // changed in place before the view is laid out.
            if (stickerSize > 0) {
                thumbView.getLayoutParams().width = stickerSize;
                thumbView.getLayoutParams().height = stickerSize;
            }
        }
    }
}
