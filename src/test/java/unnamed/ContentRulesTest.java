/*
 * Checks the rules behind loading server content: home config caching, the generic cached JSON
 * loader, the parsers, URL building and preference storage. home() clears the menu's in-memory
 * config before each load, so the disk cache and the server decide what comes back. echo starts
 * one loopback HTTP server per test that answers with the query it was sent, which lets a test
 * choose any response body; stopEcho shuts it down after each test. Cache age is faked by moving a
 * file's modification time back two hours, past the one-hour sync interval the tests save.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.aldaren.photocollage.catfacepro.AppTestBase;
import com.aldaren.photocollage.catfacepro.StartTest;
import com.aldaren.photocollage.catfacepro.activity.ActivityMainMenu;
import com.aldaren.photocollage.catfacepro.model.AppConfig;
import com.aldaren.photocollage.catfacepro.model.Album;
import com.aldaren.photocollage.catfacepro.model.CollageItem;
import com.aldaren.photocollage.catfacepro.model.FilterItem;
import com.aldaren.photocollage.catfacepro.model.GpuIndicatorType;
import com.aldaren.photocollage.catfacepro.model.LockFilterType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import contentserver.ContentServer;

/**
 * Parsing, caching, URL and preference rules; in package unnamed to reach CachedJsonLoader.
 */
public class ContentRulesTest extends AppTestBase {
    /**
     * A valid config (status 1) with empty data, told apart from a fetched one by its tracking id.
     */
    private static final String CACHED_HOME = "{\"status\":1,\"tracking_id\":\"cached\",\"data\":{}}";
    private HttpServer echoServer;

    private AppConfig home() throws Exception {
        // Without this, loadHomeConfig would return the object kept in memory from the previous
        // load.
        StartTest.forgetHome();
        return ActivityMainMenu.loadHomeConfig(context);
    }

    private void age(String file) {
        // 7200000 ms is two hours, twice the 3600000 ms sync interval, so the file counts as
        // stale. The boolean result of setLastModified is ignored.
        new File(context.getCacheDir(), file).setLastModified(System.currentTimeMillis() - 7200000L);
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    /** A server on this machine that answers each request with its own decoded query. */
    private String echo(String body) throws IOException {
        if (echoServer == null) {
            // Port 0 lets the system pick a free port; the real port is read back in the URL
            // below. A backlog of 0 takes the default.
            echoServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            echoServer.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    // Decoding reverses the URLEncoder.encode done in echo, so the body comes back
                    // exactly as given. A request with no query would give a null raw query here,
                    // but echo always adds one.
                    byte[] answer = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8").getBytes("UTF-8");
                    // The length is sent in advance, so the body is written with a fixed content
                    // length.
                    exchange.sendResponseHeaders(200, answer.length);
                    exchange.getResponseBody().write(answer);
                    exchange.close();
                }
            });
            echoServer.start();
        }
        return "http://127.0.0.1:" + echoServer.getAddress().getPort() + "/?" + URLEncoder.encode(body, "UTF-8");
    }

    @After
    public void stopEcho() {
        // Only tests that called echo have a server to stop.
        if (echoServer != null) {
            echoServer.stop(0);
        }
    }

    @Test
    public void homeConfigPrefersFreshCacheAndFallsBackToDisk() throws Exception {
        AppConfig fetched = home();
        assertEquals("local-1", fetched.getTrackingId());
        assertTrue(ConfigCache.readCache(context, "home.json").contains("local-1"));
        // A second load returns the same object from memory, with no disk read or fetch.
        assertSame(fetched, ActivityMainMenu.loadHomeConfig(context));

        // Within the saved sync interval the disk copy is used without asking the server.
        ConfigCache.writeCache(context, CACHED_HOME, "home.json");
        SyncTimePrefs.saveSyncInterval(context, 3600000L);
        assertEquals("cached", home().getTrackingId());
        // A stale copy, or a fresh one without a config, is fetched again and replaced.
        age("home.json");
        assertEquals("local-1", home().getTrackingId());
        ConfigCache.writeCache(context, "{\"status\":0}", "home.json");
        assertEquals("local-1", home().getTrackingId());

        // With the server gone, even a stale copy is used; with none, there is no config.
        ConfigCache.writeCache(context, CACHED_HOME, "home.json");
        age("home.json");
        // With the server stopped, the fetch fails, which is the only path that accepts a stale
        // copy.
        ContentServer.stop();
        assertEquals("cached", home().getTrackingId());
        new File(context.getCacheDir(), "home.json").delete();
        // With neither server nor file, the load yields null.
        assertNull(home());
    }

    @Test
    public void cachedJsonLoaderFollowsStatusAndTtl() throws Exception {
        // parse returns the document as it is, so these checks see the loader's status and cache
        // rules only.
        CachedJsonLoader<JSONObject> loader = new CachedJsonLoader<JSONObject>(context, "doc.json") {
            @Override
            protected JSONObject parse(JSONObject jsonObject) {
                return jsonObject;
            }
        };
        // With no TTL saved every load asks the server; status 1 is cached.
        assertEquals("server", loader.load(echo("{\"status\":1,\"v\":\"server\"}")).optString("v"));
        // Status 0 means nothing, even with a cache.
        assertNull(loader.load(echo("{\"status\":0}")));
        // Any other status, or a failed fetch, falls back to the cache.
        assertEquals("server", loader.load(echo("{\"status\":2,\"v\":\"other\"}")).optString("v"));
        // This path on the base URL does not serve the document, so the fetch fails and the cached
        // "server" value comes back.
        assertEquals("server", loader.load(ApiUrls.baseUrl + "/missing").optString("v"));
        // Within the TTL (the sync interval) the cache is used without a fetch.
        SyncTimePrefs.saveSyncInterval(context, 3600000L);
        // A fetch would have returned status 0 and so null; a non-null result proves the cache was
        // used.
        assertEquals("server", loader.load(echo("{\"status\":0}")).optString("v"));
    }

    @Test
    public void parsersKeepStatusOneAndFallBackPerEntry() throws Exception {
        for (String bad : new String[]{"{status:0,data:{app:{}}}", "{status:1}"}) {
            // Status 0, or status 1 with no data, yields an empty list rather than null.
            assertTrue(new AppConfigParser().parse(json(bad)).isEmpty());
        }
        // A bare app object takes the defaults: 1800000 ms (30 minutes) between promos and a
        // 600000 ms (10 minute) update check.
        AppConfig config = new AppConfigParser().parse(json("{status:1,eea:2,data:{app:{}}}")).get(0);
        assertEquals(1800000, config.getPromoInterval());
        assertEquals(10, config.getAdInterval());
        assertEquals(-1, config.getAdsOption());
        assertTrue(config.getGdprOption());
        assertEquals(600000, config.getUpdateInfo().getCheckInterval());

        // Albums and frames need the top-level formats, which stand in for empty or missing ones.
        String doc = "{status:1,image:'i/%s/%d',thumb:'t/%s/%d',data:[{location:'cats',item_count:2,thumb:''},7,"
                + "{location:'dogs',item_count:3,image:'x/%s/%d'}]}";
        // The number 7 in data is not an object and is skipped, leaving two albums. The cats
        // entry's empty thumb falls back to the top-level thumb format.
        List<Album> albums = new AlbumParser().parse(json(doc));
        assertEquals(2, albums.size());
        assertEquals("t/cats/9", albums.get(0).getIcon());
        assertEquals("x/%s/%d", albums.get(1).getBitmapUrlFormat());
        // Without the top-level image format, no album is produced at all.
        assertTrue(new AlbumParser().parse(json(doc.replace("image:'i/%s/%d',", ""))).isEmpty());
        // The second argument changes how many entries are kept: 3 leaves one, 0 leaves both.
        List<CollageItem> frames = new CollageItemParser().parse(json(doc), 3);
        assertEquals(1, frames.size());
        assertEquals("t/dogs/4", frames.get(0).getIcon());
        assertEquals(2, new CollageItemParser().parse(json(doc), 0).size());

        // The string 'b' is not an object and is skipped, so only one promo is read.
        assertEquals(1, new PromoParser().parse(json("{status:1,data:[{pkg:'a'},'b']}")).size());
        assertTrue(new PromoParser().parse(json("{status:0,data:[{pkg:'a'}]}")).isEmpty());

        // Filter groups: only the server's types, and lock values other than 1 and 2 mean none.
        FilterConfigParser filters = new FilterConfigParser();
        filters.setResponse(json("{status:1,data:[{type:'BASIC',filter:[]},{type:'sepia',filter:[]},"
                + "{type:'LOOKUP',title:'Looks',filter:[{name:'a',lock:1},{name:'b',lock:2},{name:'c',lock:5}]}]}"));
        // Only the LOOKUP group of the three survives, and it is the one getFilters is asked for.
        assertEquals(1, filters.getGroups().size());
        List<FilterItem> items = filters.getFilters(GpuIndicatorType.LOOKUP);
        assertEquals(LockFilterType.LOCKED, items.get(0).getLockType());
        assertEquals(LockFilterType.UNLOCKED, items.get(1).getLockType());
        assertEquals(LockFilterType.NONE, items.get(2).getLockType());
    }

    @Test
    public void urlsUseBaseUrlSettingAndTrackingId() throws Exception {
        // refresh reads the BASE_URL setting, so URLs built afterwards use the new address.
        Prefs.putString(context, "BASE_URL", "http://127.0.0.1:9");
        ApiUrls.refresh(context);
        // The hl parameter is the default locale's language, so the expected URL is built the same
        // way.
        String lang = Locale.getDefault().getLanguage();
        assertEquals("http://127.0.0.1:9/api/content/?page=1004&hl=" + lang
                + "&limit=20&pkg=com.aldaren.photocollage.catfacepro&version=1.4.1", ApiUrls.buildUrl(context, 1004));
        assertTrue(ApiUrls.getActionUrl1002(context).startsWith("http://127.0.0.1:9/api/action/?action_id=1002&hl=" + lang
                + "&app_code=20&sdk_code=1&os_code=" + Build.VERSION.SDK_INT + "&pkg=com.aldaren.photocollage.catfacepro&"));
        // The tracking id is carried once refresh has read it.
        TrackingHelper.setId(context, "t7");
        // The id set just before is not used until refresh reads it.
        assertFalse(ApiUrls.buildUrl(context, 1001).contains("&tid="));
        ApiUrls.refresh(context);
        assertTrue(ApiUrls.buildUrl(context, 1001).endsWith("&version=1.4.1&tid=t7"));
        // Without the setting the current address stays.
        Prefs.prefs(context).edit().clear().commit();
        ApiUrls.refresh(context);
        assertTrue(ApiUrls.buildUrl(context, 1001).startsWith("http://127.0.0.1:9/api/content/?page=1001&"));
        assertFalse(ApiUrls.buildUrl(context, 1001).contains("&tid="));
    }

    @Test
    public void prefsReadTextFlagsAndShareTheSyncInterval() {
        // The splash stores SPLASH_AD as text; it reads back as a boolean.
        assertTrue(Prefs.getBoolean(context, "SPLASH_AD", true));
        Prefs.putString(context, "SPLASH_AD", "TRUE");
        assertTrue(Prefs.getBoolean(context, "SPLASH_AD", false));
        Prefs.putString(context, "SPLASH_AD", "no");
        assertFalse(Prefs.getBoolean(context, "SPLASH_AD", true));
        // A value stored as a real boolean reads back the same way as the text form.
        Prefs.prefs(context).edit().putBoolean("SPLASH_AD", true).commit();
        assertTrue(Prefs.getBoolean(context, "SPLASH_AD", false));

        // Both helpers read and write the same stored value, as shown in both directions: 5000
        // written as the sync interval reads back as the request TTL, and 7000 written as the TTL
        // reads back as the sync interval.
        SyncTimePrefs.saveSyncInterval(context, 5000L);
        assertEquals(5000L, RequestTtlStore.getRequestTtl(context, 0L));
        assertTrue(RequestTtlStore.setRequestTtl(context, 7000L));
        assertEquals(7000L, SyncTimePrefs.getSyncInterval(context, 0L));
    }
}
