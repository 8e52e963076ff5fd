/*
 * Turns the promo list JSON into PromoAd objects and can read that JSON back from cache. Each
 * valid entry maps its seven keys to the matching setters.
 */
package unnamed;

import android.content.Context;

import com.aldaren.photocollage.catfacepro.model.PromoAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoParser extends BaseJsonParser<ArrayList<PromoAd>> {

    public PromoParser() {
    }

    public ArrayList<PromoAd> parse(JSONObject json) {
        final ArrayList<PromoAd> items = new ArrayList<>();

        // A status other than 1, or no data array, gives an empty list.
        if (json != null && json.optInt("status") == 1) {
            final JSONArray result = json.optJSONArray("data");
            if (result != null) {
                for (int i = 0; i < result.length(); i++) {
                    // Non-object entries are skipped, and an exception in one entry is printed
                    // without stopping the rest.
                    try {
                        JSONObject entry = result.optJSONObject(i);
                        if (entry != null) {
                            final PromoAd item = new PromoAd();
                            // Missing keys become empty strings.
                            item.setTitle(entry.optString("title"));
                            item.setSponsored(entry.optString("sponsored"));
                            item.setBody(entry.optString("body"));
                            item.setIcon(entry.optString("icon"));
                            item.setCover(entry.optString("cover"));
                            item.setUrl(entry.optString("url"));
                            item.setPkg(entry.optString("pkg"));
                            items.add(item);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return items;
    }

    /**
     * A missing or invalid cache file gives an empty list.
     */
    public ArrayList<PromoAd> parseFromCache(Context context, String file) {
        return parse(ConfigCache.readJsonFromCache(context, file));
    }
}
