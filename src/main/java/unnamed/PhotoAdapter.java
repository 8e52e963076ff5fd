/*
 * Shows photos for picking. Each row displays a Glide-loaded image plus a highlight overlay and a
 * check box, both of which mirror the item's selected flag. Ad rows let an AdItem fill a
 * container. A thumbSize above 0 fixes the image and the highlight to that square size when each
 * holder is created, and hideCheckBox hides the check box on every row. The base class decides
 * which create/bind pair runs for a position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.glide.GlideApp;
import com.aldaren.photocollage.catfacepro.glide.ImageOptions;
import com.aldaren.photocollage.catfacepro.model.AdItem;
import com.aldaren.photocollage.catfacepro.model.AlbumPhoto;

import java.util.ArrayList;

public class PhotoAdapter extends BaseRecyclerAdapter<AlbumPhoto> {
    private int thumbSize;
    private boolean hideCheckBox;

    /**
     * Starts with no items; the other constructor starts with the given list. Both store the same
     * size and check-box settings.
     */
    public PhotoAdapter(Context context, int thumbSize, boolean hideCheckBox) {
        super(context);
        this.thumbSize = thumbSize;
        this.hideCheckBox = hideCheckBox;
    }

    public PhotoAdapter(Context context, ArrayList<AlbumPhoto> items, int thumbSize, boolean hideCheckBox) {
        super(context, items);
        this.thumbSize = thumbSize;
        this.hideCheckBox = hideCheckBox;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.image_photo_item, parent, false), thumbSize);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AlbumPhoto item = getItem(position);
        if (item != null && holder instanceof PhotoViewHolder) {
            PhotoViewHolder viewHolder = ((PhotoViewHolder) holder);
            // The highlight and the check box only reflect item.isSelected; binding never changes
            // the flag.
            viewHolder.highlight.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
            // Visibility is set on every bind because holders are recycled between positions.
            viewHolder.checkBox.setVisibility(hideCheckBox ? View.GONE : View.VISIBLE);
            viewHolder.checkBox.setChecked(item.isSelected());

            // Uses the adapter's own context rather than the application context, so Glide ties
            // the load to that context. thumbnail(0.1f) shows a copy at 10% of full size first.
            GlideApp.with(getContext())
                    .asDrawable()
                    .thumbnail(0.1f)
                    .load(item.getImagePath())
                    .apply(ImageOptions.centerCrop())
                    .apply(ImageOptions.defaultOptions())
                    .into(viewHolder.thumb);
        }
    }
    @Override
    public BaseViewHolder createAdViewHolder(ViewGroup parent, int viewType) {
        return new AdViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_adv_view, parent, false));
    }

    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only AdItem instances are bound, and the item fills the container itself with the row
        // position.
        final AlbumPhoto item = getItem(position);
        if (holder instanceof BaseRecyclerAdapter.AdViewHolder && item instanceof AdItem) {
            AdViewHolder viewHolder = ((AdViewHolder) holder);
            ((AdItem) item).bindAd(viewHolder.adContainer, position);
        }
    }

    private static class AdViewHolder extends BaseRecyclerAdapter.AdViewHolder {
        private ViewGroup adContainer;

        AdViewHolder(View itemView) {
            super(itemView);
            // This container is what bindAdViewHolder passes to AdItem.bindAd.
            adContainer = itemView.findViewById(R.id.parent_ad_view);
        }
    }

    private static class PhotoViewHolder extends BaseViewHolder {
        private ImageView thumb;
        private View highlight;
        private CompoundButton checkBox;

        public PhotoViewHolder(View itemView, int thumbSize) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            highlight = itemView.findViewById(R.id.highlight);
            checkBox = itemView.findViewById(R.id.check_box);
            // A thumbSize of 0 or less keeps the sizes from the layout file. For example, 240
            // makes both image and highlight 240×240 pixels. The params are changed before the
            // first layout pass, so the new size applies when the row is first measured.
            if (thumbSize > 0) {
                thumb.getLayoutParams().width = thumbSize;
                thumb.getLayoutParams().height = thumbSize;

                highlight.getLayoutParams().width = thumbSize;
                highlight.getLayoutParams().height = thumbSize;
            }
        }
    }
}
