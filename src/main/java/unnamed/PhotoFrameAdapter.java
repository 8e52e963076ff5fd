/*
 * Reuses StickerAdapter's holder and sticker size but inflates a photo frame row. Each row loads
 * only the item's thumbnail URL with Glide's default options.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.glide.GlideApp;
import com.aldaren.photocollage.catfacepro.glide.ImageOptions;
import com.aldaren.photocollage.catfacepro.model.StickerItem;

import java.util.ArrayList;

public class PhotoFrameAdapter extends StickerAdapter {
    public PhotoFrameAdapter(Context context, ArrayList<StickerItem> items, int stickerSize) {
        super(context, items, stickerSize);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // stickerSize comes from the parent adapter and is passed into each new holder.
        return new StickerViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.photo_frame_item, parent, false), stickerSize);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final StickerItem item = getItem(position);
        if (item != null && holder instanceof StickerViewHolder) {
            StickerViewHolder viewHolder = ((StickerViewHolder) holder);
            // The application context keeps the load independent of the screen's lifecycle. No
            // crop option is applied, unlike the album and photo lists.
            GlideApp.with(getContext().getApplicationContext())
                    .asDrawable()
                    .load(item.getThumbUrl())
                    .apply(ImageOptions.defaultOptions())
                    .into(viewHolder.thumbView);
        }
    }
}
