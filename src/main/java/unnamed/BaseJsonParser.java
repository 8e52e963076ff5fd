/*
 * Base for the JSON parsers; saveToCache writes a JSON object's text to a cache file.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public abstract class BaseJsonParser<T> {

    public void saveToCache(Context context, JSONObject json, String file) {
        ConfigCache.writeCache(context, json.toString(), file);
    }
}
