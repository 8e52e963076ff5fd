/*
 * Fills a RecyclerView list of albums. Each ordinary row shows an entry's name, its path as a
 * subtitle and a cover image loaded with Glide. Ad rows hand their container to the item so the
 * item can place an ad there. The base adapter decides which of the two create/bind pairs runs for
 * a position, and both pairs read the same item list through getItem.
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
import com.aldaren.photocollage.catfacepro.model.AdItem;
import com.aldaren.photocollage.catfacepro.model.AlbumPhoto;

public class AlbumAdapter extends BaseRecyclerAdapter<AlbumPhoto> {
    public AlbumAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates against parent with attachToRoot false, so the row gets the RecyclerView's
        // layout params while RecyclerView itself attaches the view.
        return new AlbumViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.image_album_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItem may yield null; the check below then skips binding, so a recycled row keeps
        // whatever it showed before.
        final AlbumPhoto item = getItem(position);
        if (item != null && holder instanceof AlbumViewHolder) {
            AlbumViewHolder viewHolder = ((AlbumViewHolder) holder);

            viewHolder.title.setText(item.getName());
            viewHolder.desc.setText(item.getPath());

            // The application context keeps the load independent of the host screen's lifecycle.
            // thumbnail(0.1f) first shows a copy at 10% of full size, and center-crop is applied
            // before the default options.
            GlideApp.with(getContext().getApplicationContext())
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
        // Only items that are AdItem instances are bound; the item fills adContainer itself and
        // also receives the row position.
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

    private static class AlbumViewHolder extends BaseViewHolder {
        private ImageView thumb;
        private TextView title;
        private TextView desc;

        /**
         * Views are looked up once per holder, so later binds of a recycled row skip the tree
         * search.
         */
        AlbumViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            title = itemView.findViewById(R.id.title);
            desc = itemView.findViewById(R.id.desc);
        }
    }
}
