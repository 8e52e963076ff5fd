/*
 * Loads a JSON document from a URL with a file cache in front of it, then turns the document into
 * T through the subclass's parse. The cache file's modification time is compared against a TTL
 * from RequestTtlStore. The URL is fetched only when the cache is missing or older than that TTL
 * and a network is available. A response with status 1 replaces the cache, status 0 yields null,
 * and any other outcome, including a failed fetch, falls back to the cached copy.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public abstract class CachedJsonLoader<T> {
    private Context context;
    private String cacheName;

    CachedJsonLoader(Context context, String cacheName) {
        this.context = context;
        this.cacheName = cacheName;
    }

    public T load(String url) {
        return loadInternal(url, false);
    }

    protected abstract T parse(JSONObject jsonObject);

    private T loadInternal(String url, boolean forceCache) {
        checkFields();
        long cacheTime = JsonCache.getCacheTime(context, cacheName);
        long requestTtl = RequestTtlStore.getRequestTtl(context, 0L);
        // With the default TTL of 0 the age test can never pass, so the cache always counts as
        // expired and every call with a network goes to the server. For example, with a TTL of
        // 60000 and a cache written 30000 ms ago, 30000 < 60000 holds and the cached copy is used.
        boolean cacheExpired = !(cacheTime > 0 && (System.currentTimeMillis() - cacheTime) < requestTtl);
        boolean network = NetworkUtils.isNetworkAvailable(context);
        if (!forceCache && cacheExpired && network) {
            JSONObject jsonObject = JsonCache.fetchJson(url);
            if (jsonObject != null) {
                int status = jsonObject.optInt("status");
                // Status 1: save the response to the cache and parse it
                if (status == 1) {
                    saveObject(jsonObject);
                    return parse(jsonObject);
                }
                // Status 0: return null without falling back to the cache
                if (status == 0) {
                    return null;
                }
            }
        }
        // Otherwise load from the cache
        JSONObject jsonObject = JsonCache.readJsonCache(context, cacheName);
        // parse can receive null here when there is no cache file or it holds no valid JSON, so a
        // subclass has to cope with a null argument.
        return parse(jsonObject);
    }

    protected void saveCache(String content) {
        // Writes nothing if the context, the content or the cache name is null.
        if (context != null && content != null && cacheName != null) {
            JsonCache.writeCacheFile(context, content, cacheName);
        }
    }

    protected void saveObject(JSONObject jsonObject) {
        if (jsonObject != null) {
            saveCache(jsonObject.toString());
        }
    }

    private void checkFields() {
        if (cacheName == null || context == null) {
            // Thrown before any file or network access when the constructor received a null
            // context or cache name; the message refers to the cache name as jsonName.
            throw new NullPointerException("jsonName or context must be not null");
        }
    }
}
