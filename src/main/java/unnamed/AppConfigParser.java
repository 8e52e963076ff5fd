/*
 * Turns the server's configuration JSON into an AppConfig with nested collection, update and promo
 * records, and can read the same JSON back from its cache file. parse reads the top-level settings
 * first, then the optional objects inside "data". Missing keys fall back to org.json defaults
 * (empty string, 0, false) or to the explicit fallbacks given. The result holds at most one
 * config, so callers can treat an empty list as having no usable configuration.
 */
package unnamed;

import android.content.Context;

import com.aldaren.photocollage.catfacepro.model.AppConfig;
import com.aldaren.photocollage.catfacepro.model.AppUpdateInfo;
import com.aldaren.photocollage.catfacepro.model.CollectionInfo;
import com.aldaren.photocollage.catfacepro.model.PromoAd;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppConfigParser extends BaseJsonParser<ArrayList<AppConfig>> {

    public AppConfigParser() {
    }

    /**
     * Returns an empty list for a null object or any status other than 1. The built config is
     * added only when a "data" object exists, so a status-1 reply without one also gives an empty
     * list.
     */
    public ArrayList<AppConfig> parse(JSONObject json) {
        final ArrayList<AppConfig> configList = new ArrayList<>();

        if (json != null) {
            if (json.optInt("status") == 1) {
                final AppConfig appConfig = new AppConfig();
                appConfig.setBaseUrl(json.optString("base_url"));
                appConfig.setTrackingId(json.optString("tracking_id"));
                appConfig.setCacheLevel(json.optInt("cache_level"));
                // An absent promo_ttl defaults to 30 * 60000 = 1,800,000; rq_ttl below defaults
                // the same way to 10 * 60000 = 600,000.
                appConfig.setPromoTtl(json.optInt("promo_ttl", 30 * 60000));
                // Any positive eea value counts as true; 0, a negative number or a missing key
                // gives false.
                appConfig.setEea(json.optInt("eea") > 0);
                // -1 is kept when personalized is absent, which separates a missing key from an
                // explicit 0.
                appConfig.setPersonalized(json.optInt("personalized", -1));
                appConfig.setHeaderImage(json.optString("header_image"));
                appConfig.setSplashAd(json.optInt("splash_ad", 10));
                appConfig.setEnablePromoVideo(json.optBoolean("enable_promo_video"));
                appConfig.setPkgPromoVideo(json.optString("pkg_promo_video"));
                appConfig.setPromoAppUrl(json.optString("promo_app_url"));
                appConfig.setPromoAppTitle(json.optString("promo_app_title"));
                appConfig.setPromoAppBody(json.optString("promo_app_body"));
                appConfig.setEnableBannerEditor(json.optBoolean("enable_banner_editor"));

                final JSONObject data = json.optJSONObject("data");
                // Each nested object is optional; a missing one leaves its setter uncalled rather
                // than failing the parse.
                if (data != null) {
                    final JSONObject filter = data.optJSONObject("filter");
                    if (filter != null) {
                        appConfig.setFilterCollection(new CollectionInfo(
                                filter.optInt("total_image"),
                                filter.optString("image"),
                                filter.optString("thumb")
                        ));
                    }
                    final JSONObject pattern = data.optJSONObject("pattern");
                    if (pattern != null) {
                        appConfig.setPatternCollection(new CollectionInfo(
                                pattern.optInt("total_image"),
                                pattern.optString("image"),
                                pattern.optString("thumb")
                        ));
                    }
                    final JSONObject app = data.optJSONObject("app");
                    if (app != null) {
                        appConfig.setAppUpdate(new AppUpdateInfo(
                                app.optString("pkg"),
                                app.optBoolean("force_update"),
                                app.optInt("rq_ttl", 10 * 60000),
                                app.optInt("version_code"),
                                app.optString("title"),
                                app.optString("message"),
                                app.optString("url")
                        ));
                    }
                    final JSONObject promoExit = data.optJSONObject("promo_exit");
                    if (promoExit != null) {
                        // promo_exit and promo_launch use the same seven keys, passed in the
                        // PromoAd constructor's order: icon, title, sponsored, body, cover, url,
                        // pkg.
                        appConfig.setPromoExit(new PromoAd(
                                promoExit.optString("icon"),
                                promoExit.optString("title"),
                                promoExit.optString("sponsored"),
                                promoExit.optString("body"),
                                promoExit.optString("cover"),
                                promoExit.optString("url"),
                                promoExit.optString("pkg")
                        ));
                    }
                    final JSONObject promoLaunch = data.optJSONObject("promo_launch");
                    if (promoLaunch != null) {
                        appConfig.setPromoLaunch(new PromoAd(
                                promoLaunch.optString("icon"),
                                promoLaunch.optString("title"),
                                promoLaunch.optString("sponsored"),
                                promoLaunch.optString("body"),
                                promoLaunch.optString("cover"),
                                promoLaunch.optString("url"),
                                promoLaunch.optString("pkg")
                        ));
                    }

                    configList.add(appConfig);
                }
            }
        }

        return configList;
    }

    /**
     * A missing, unreadable or invalid cache file makes ConfigCache return null, which parses to
     * an empty list.
     */
    public ArrayList<AppConfig> parseFromCache(Context context, String file) {
        return parse(ConfigCache.readJsonFromCache(context, file));
    }
}
