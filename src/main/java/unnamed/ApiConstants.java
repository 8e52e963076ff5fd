/*
 * Fixed pieces concatenated into the content request URL. The path carries the '?' and the first
 * query key, so it comes right after the base URL. Each later key starts with '&' and is followed
 * by its value.
 */
package unnamed;

/**
 * Parts of the content server's URLs. The server address is a setting: the "BASE_URL" preference
 * (see ApiUrls.loadBaseUrl) replaces DEFAULT_BASE_URL, which is this machine.
 */
public class ApiConstants {

    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080";

    public static final String PAGE_PARAM = "/api/content/?page=";

    public static final String LANGUAGE_PARAM = "&hl=";

    public static final String LIMIT_PARAM = "&limit=";

    public static final String PACKAGE_PARAM = "&pkg=";

    public static final String VERSION_PARAM = "&version=";

    public static final String TRACKING_PARAM = "&tid=";
}
