/*
 * Supplies font names to a list widget, drawing each name in its own typeface obtained from
 * FontManager. Rows use the platform simple_list_item_1 layout. A holder is kept in each row's tag
 * so that a recycled row skips findViewById.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FontListAdapter extends ArrayAdapter<String> {
    // The typeface provider.
    private final FontManager typefaceProvider;
    // The layout inflater.
    private final LayoutInflater inflater;

    public FontListAdapter(Context context, List<String> objects, FontManager typefaceProvider) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row creation.
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
        this.typefaceProvider = typefaceProvider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LabelViewHolder holder;
        // A new row stores its holder as the tag and a recycled row gets it back, which relies on
        // every convertView having been created here.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            holder = new LabelViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LabelViewHolder) convertView.getTag();
        }
        final String item = getItem(position);
        // The same name serves as the typeface lookup key and as the displayed text.
        holder.label.setTypeface(typefaceProvider.getTypeface(item));
        holder.label.setText(item);

        return convertView;
    }

    /**
     * <b>LabelViewHolder</b>
     *
     * Keeps references of UI elements in between views recycling.
     */
    private static class LabelViewHolder {

        /**
         * The label.
         */
        private TextView label;

        /**
         * Constructor.
         *
         * @param layoutRoot The root layout of the view, containing the label.
         */
        LabelViewHolder(View layoutRoot) {
            label = layoutRoot.findViewById(android.R.id.text1);
        }
    }
}
