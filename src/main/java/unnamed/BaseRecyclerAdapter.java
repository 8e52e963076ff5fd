/*
 * Drives a RecyclerView from a list of items: a null entry shows a loading row, an AdItem shows an
 * ad row and any other value shows a normal item row. getItemViewType picks the type.
 * createViewHolderByType inflates the loading row itself and hands ad and item rows to abstract
 * methods. bindViewHolderByType binds those rows and wires clicks to one shared listener. The list
 * is read on every call, so changes made through clear, add and addAll appear once the
 * RecyclerView is notified.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.model.AdItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and matched in createViewHolderByType and
     * bindViewHolderByType; they must stay distinct.
     */
    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;
    private final int viewTypeAd = 2;
    private List<T> items;
    private Context context;
    private OnItemClickListener itemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolderByType(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder created here extends BaseViewHolder.
        bindViewHolderByType((BaseViewHolder) holder, position);
    }

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<T>();
    }

    /**
     * Keeps the caller's list itself, so later changes to it by either side are shared.
     */
    public BaseRecyclerAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: items [photo, AdItem, null] give the types 0, 2 and 1.
        T item = items.get(position);
        if (item == null) {
            return viewTypeLoading;
        } else if (item instanceof AdItem) {
            return viewTypeAd;
        } else {
            return viewTypeItem;
        }
    }

    public BaseViewHolder createViewHolderByType(ViewGroup parent, int viewType) {
        if (viewType == viewTypeLoading) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.recycle_loading_view, parent, false);
            return new LoadingViewHolder(itemView);
        } else if (viewType == viewTypeAd) {
            return createAdViewHolder(parent, viewType);
        } else if (viewType == viewTypeItem) {
            return createItemViewHolder(parent, viewType);
        }
        // Reached only for a type code that getItemViewType does not produce.
        return null;
    }

    public void bindViewHolderByType(final BaseViewHolder viewHolder, final int position) {
        // Loading rows need no binding. Ad and item rows are bound at getAdapterPosition, the
        // holder's current position, rather than at the passed position.
        final int viewType = getItemViewType(position);
        if (viewType == viewTypeAd) {
            bindAdViewHolder(viewHolder, viewHolder.getAdapterPosition());
        } else if (viewType == viewTypeItem) {
            bindItemViewHolder(viewHolder, viewHolder.getAdapterPosition());
            // The listeners are set again on every bind and replace those of the holder's previous
            // item.
            attachClickListener(viewHolder);
            attachLongClickListener(viewHolder);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * clear, add and addAll change the list without notifying the RecyclerView, so callers must do
     * that themselves.
     */
    public void clear() {
        items.clear();
    }

    public void add(T item) {
        items.add(item);
    }

    public void addAll(ArrayList<T> items) {
        this.items.addAll(items);
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        // Returns null for a negative or past-the-end position instead of throwing.
        if (items != null && position > -1 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void attachClickListener(final RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The position is read at click time, so it reflects any moves since the row
                    // was bound.
                    itemClickListener.onItemClick(view, viewHolder.getAdapterPosition());
                }
            }
        });
    }

    private void attachLongClickListener(final RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(view, viewHolder.getAdapterPosition());
                }
                // Returns true even when no listener is set, so a long press never also fires a
                // normal click.
                return true;
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    static class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    // ========================== Loading ==========================

    /**
     * ViewHolder for Loading item data
     */
    static class LoadingViewHolder extends BaseViewHolder {

        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    // ========================== Ad Native ==========================

    public abstract BaseViewHolder createAdViewHolder(ViewGroup parent, int viewType);

    public abstract void bindAdViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    static class AdViewHolder extends BaseViewHolder {

        AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);
}
