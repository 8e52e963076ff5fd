/*
 * Holds one filter configuration response and turns it into filter groups and per-group filter
 * items. A response is first stored by loadFromCache, loadFromUrl or setResponse. getGroups then
 * lists the groups and, as a side effect, records each group's raw filter array by type, which
 * getFilters reads later. getFilters therefore returns nothing for a type until getGroups has run
 * on a response that contains it.
 */
package unnamed;

import android.content.Context;

import com.aldaren.photocollage.catfacepro.model.FilterGroup;
import com.aldaren.photocollage.catfacepro.model.FilterItem;
import com.aldaren.photocollage.catfacepro.model.GpuIndicatorType;
import com.aldaren.photocollage.catfacepro.model.LockFilterType;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterConfigParser extends BaseJsonParser<JSONObject> {

    /**
     * Filter arrays keyed by GpuIndicatorType name; a later group of the same type replaces the
     * earlier array.
     */
    private Map<String, JSONArray> filtersByType = new ConcurrentHashMap<>(2);
    private JSONObject response;

    public FilterConfigParser() {
    }

    public JSONObject loadFromCache(Context context, String file) {
        return setResponse(ConfigCache.readJsonFromCache(context, file));
    }

    public JSONObject loadFromUrl(String url) {
        return setResponse(ConfigCache.fetchJson(url));
    }

    public JSONObject setResponse(JSONObject jsonObject) {
        this.response = jsonObject;
        return jsonObject;
    }

    public ArrayList<FilterGroup> getGroups() {
        final ArrayList<FilterGroup> groups = new ArrayList<>();
        if (response != null && response.optInt("status") == 1) {
            final JSONArray array = response.optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    GpuIndicatorType type = toIndicatorType(item != null ? item.optString("type") : null);
                    // Entries that are not objects, have an unknown type, or have the type
                    // INDICATOR or BASIC are skipped.
                    if (item != null && type != null && type != GpuIndicatorType.INDICATOR && type != GpuIndicatorType.BASIC) {
                        try {
                            groups.add(new FilterGroup(item.optString("title", ""), type));
                            // If the entry has no filter array, the null value makes
                            // ConcurrentHashMap throw. The group has already been added, so it
                            // stays in the list without filters.
                            filtersByType.put(type.name(), item.optJSONArray("filter"));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        return groups;
    }

    public ArrayList<FilterItem> getFilters(GpuIndicatorType type) {
        final ArrayList<FilterItem> items = new ArrayList<>();
        // type must not be null, since its name is taken before any check.
        final JSONArray filters = filtersByType.get(type.name());
        if (filters != null) {
            for (int i = 0; i < filters.length(); i++) {
                final JSONObject json = filters.optJSONObject(i);

                if (json != null) {
                    // A filter that fails to build is printed and skipped, and the rest are still
                    // returned.
                    try {
                        final FilterItem item = new FilterItem(
                                json.optString("name", ""),
                                json.optString("icon", ""),
                                toLockType(json.optInt("lock")),
                                json.optBoolean("adjust")
                        );
                        item.setPath(json.optString("path", ""));
                        items.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return items;
    }

    private LockFilterType toLockType(int lock) {
        LockFilterType lockType = LockFilterType.NONE;
        // Any lock value that matches neither the LOCKED id nor the UNLOCKED id maps to NONE.
        if (lock == LockFilterType.LOCKED.getId()) {
            lockType = LockFilterType.LOCKED;
        } else if (lock == LockFilterType.UNLOCKED.getId()) {
            lockType = LockFilterType.UNLOCKED;
        }
        return lockType;
    }

    private GpuIndicatorType toIndicatorType(String name) {
        GpuIndicatorType type = null;
        if (name != null) {
            try {
                // valueOf needs the exact constant name, case included; any other string gives
                // null.
                type = GpuIndicatorType.valueOf(name);
            } catch (Throwable ignored) {
            }
        }
        return type;
    }
}
