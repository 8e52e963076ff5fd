/*
 * Extends the recycler adapter so ad rows inflate the shared native-ad layout into a plain
 * AdViewHolder, while item rows are left to subclasses.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldaren.photocollage.catfacepro.R;

import java.util.ArrayList;

public abstract class AdAdapter<T> extends BaseRecyclerAdapter<T> {

    public AdAdapter(Context context) {
        super(context);
    }

    public AdAdapter(Context context, ArrayList<T> items) {
        super(context, items);
    }

    @Override
    public BaseViewHolder createAdViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.recycle_native_ad, parent, false);
        return new AdViewHolder(itemView);
    }

    /**
     * Ad rows get no binding here, so they show the inflated layout as it is unless a subclass
     * overrides this.
     */
    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    }
}
