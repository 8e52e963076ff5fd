/*
 * Shows promoted apps as rows with an icon, a title and an install-or-open button, using a row
 * layout chosen by the caller. Subclasses supply onAppClick, which receives the button's clicks
 * together with the row's PromoAd. Taps on the row itself still go to the base adapter's item
 * listener.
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
import com.aldaren.photocollage.catfacepro.model.PromoAd;

import java.util.ArrayList;

public abstract class PromoAppAdapter extends AdAdapter<PromoAd> {

    private int itemLayout;

    /**
     * layout must contain views with the ids image_thumb, title and text_install, which
     * AppViewHolder reads.
     */
    protected PromoAppAdapter(Context context, int layout, ArrayList<PromoAd> items) {
        super(context, items);
        this.itemLayout = layout;
    }

    public abstract void onAppClick(View view, PromoAd promoAd);

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        return new AppViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final PromoAd promoAd = getItem(position);
        // Rows whose item is null, or whose holder is of another type, are left unbound.
        if (promoAd != null && viewHolder instanceof AppViewHolder) {
            AppViewHolder appViewHolder = (AppViewHolder) viewHolder;
            // The label depends on whether the package is installed at bind time, and it updates
            // only when the row is bound again.
            boolean isInstalled = AppUtils.isAppInstalled(getContext(), promoAd.getPackageName());

            appViewHolder.titleView.setText(promoAd.getTitle());
            appViewHolder.installButton.setText(isInstalled ? R.string.label_open_app : R.string.label_install_app);
            appViewHolder.installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the PromoAd captured at bind time, not one looked up at click time.
                    PromoAppAdapter.this.onAppClick(view, promoAd);
                }
            });

            // Any failure while starting the icon load is ignored, and the icon view is left as it
            // was.
            try {
                GlideApp.with(getContext())
                        .asBitmap()
                        .load(promoAd.getIconUrl())
                        .apply(ImageOptions.thumbnailOptions())
                        .into(appViewHolder.thumbView);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Holder view for app item view
     */
    private static class AppViewHolder extends BaseViewHolder {
        private ImageView thumbView;
        private TextView titleView;
        private TextView installButton;

        AppViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.image_thumb);
            titleView = itemView.findViewById(R.id.title);
            installButton = itemView.findViewById(R.id.text_install);
        }
    }
}
