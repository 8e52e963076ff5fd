/*
 * Builds CollageItem entries from a JSON list and can read the same JSON from cache. It can keep
 * only the entries with a given item_count. Each entry takes its image and thumb from top-level
 * defaults unless it carries non-empty values of its own.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.aldaren.photocollage.catfacepro.model.CollageItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollageItemParser extends BaseJsonParser<ArrayList<CollageItem>> {

    public CollageItemParser() {
    }

    /**
     * An itemCount of 0 or less keeps every entry. Otherwise only entries whose item_count equals
     * it are kept, so itemCount 3 drops an entry with item_count 4.
     */
    public ArrayList<CollageItem> parse(JSONObject json, int itemCount) {
        final ArrayList<CollageItem> configList = new ArrayList<>();

        if (json != null && json.optInt("status") == 1) {
            final String image = json.optString("image");
            final String thumb = json.optString("thumb");
            final JSONArray result = json.optJSONArray("data");

            // The top-level image and thumb must both be non-empty, since they are the fallbacks
            // for every entry; otherwise the result is empty.
            if (result != null && !TextUtils.isEmpty(image) && !TextUtils.isEmpty(thumb)) {
                for (int i = 0; i < result.length(); i++) {
                    JSONObject entry = result.optJSONObject(i);
                    if (entry != null) {
                        final int count = entry.optInt("item_count");
                        boolean valid = itemCount <= 0 || count == itemCount;

                        if (valid) {
                            CollageItem item = new CollageItem();
                            item.setName(entry.optString("name"));
                            item.setLocation(entry.optString("location"));
                            item.setTotalImage(entry.optInt("total_image"));
                            item.setItemCount(count);
                            // position stays a string and defaults to "0" when absent.
                            item.setPosition(entry.optString("position", "0"));

                            // The fallback covers a missing key; the isEmpty checks below also
                            // cover a key that is present but empty.
                            String tempImage = entry.optString("image", image);
                            String tempThumb = entry.optString("thumb", thumb);

                            item.setImage(TextUtils.isEmpty(tempImage) ? image : tempImage);
                            item.setThumb(TextUtils.isEmpty(tempThumb) ? thumb : tempThumb);

                            // The tab icon is the thumbnail of frame 4. If formatting fails, the
                            // error is printed and the item is still added without an icon.
                            try {
                                item.setIcon(String.format(item.getThumbUrlFormat(), item.getLocation(), 4));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            configList.add(item);
                        }
                    }
                }
            }
        }
        return configList;
    }

    /**
     * A missing or unreadable cache gives a null object and so an empty list.
     */
    public ArrayList<CollageItem> parseFromCache(Context context, String file, int itemCount) {
        return parse(ConfigCache.readJsonFromCache(context, file), itemCount);
    }
}
