/*
 * Downloads text over HTTP and keeps it as files in the app's cache directory, and parses either
 * source into a JSONObject. Every method swallows its errors and reports failure as null (or 0 for
 * getCacheTime) rather than throwing. All text is read and written as UTF-8, and readStream is the
 * shared reader behind both the network path and the file path.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Utility for file configuration caching
 */
public class ConfigCache {

    /**
     * Overwrites any existing file of that name; a failure is printed and the call returns
     * normally.
     */
    public static void writeCache(Context context, String data, String file) {
        FileOutputStream stream = null;
        try {
            ensureCacheDir(context);
            stream = new FileOutputStream(new File(context.getCacheDir(), file));
            stream.write(data.getBytes("utf-8"));
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }

    public static String downloadString(String requestUrl) {
        try {
            final URL url = new URL(requestUrl);
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // Sends a fixed User-Agent header and uses 20,000 ms connect and read timeouts; a
            // slower server ends in null.
            connection.setRequestProperty("User-Agent", "APP_CAT_FACE");
            connection.setDoInput(true);
            connection.setReadTimeout(20000);
            connection.setConnectTimeout(20000);
            connection.connect();

            // Any status other than 200 returns null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readStream(connection.getInputStream(), 1024);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns null for a failed download, an empty body or text that is not a JSON object.
     */
    public static JSONObject fetchJson(String requestUrl) {
        try {
            final String result = downloadString(requestUrl);
            if (!TextUtils.isEmpty(result)) {
                return new JSONObject(result);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String readCache(Context context, String file) {
        InputStream inputStream = null;
        try {
            ensureCacheDir(context);
            final File cacheFile = new File(context.getCacheDir(), file);
            // A missing or unreadable file gives null instead of an exception.
            if (cacheFile.exists() && cacheFile.canRead()) {
                inputStream = new FileInputStream(cacheFile);
                return readStream(inputStream, 1024);
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return null;
    }

    public static JSONObject readJsonFromCache(Context context, String file) {
        try {
            String resultCache = readCache(context, file);
            if (!TextUtils.isEmpty(resultCache)) {
                return new JSONObject(resultCache);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns the file's last-modified time in milliseconds since the epoch. An absent file gives
     * 0, which is older than any real timestamp.
     */
    public static long getCacheTime(Context context, String file) {
        final File cacheFile = new File(context.getCacheDir(), file);
        if (cacheFile.exists()) {
            return cacheFile.lastModified();
        } else {
            return 0;
        }
    }

    public static void ensureCacheDir(Context context) {
        if (!context.getCacheDir().exists()) {
            // The result of mkdir is not checked; a failure shows up later when the file is
            // opened.
            context.getCacheDir().mkdir();
        }
    }

    public static String readStream(InputStream stream, int bufferSize) {
        Reader reader = null;
        final char[] buffer = new char[bufferSize];
        final StringBuilder out = new StringBuilder();

        try {
            reader = new InputStreamReader(stream, "UTF-8");
            // Appends only the i characters read in each pass, and bufferSize must be positive. An
            // error stops the reading and returns the text collected so far.
            for (int i = reader.read(buffer); i != -1; i = reader.read(buffer)) {
                out.append(buffer, 0, i);
            }
        } catch (Exception ignored) {
        } finally {
            // Closes both the reader and the underlying stream, so callers must not reuse the
            // stream.
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(stream);
        }
        return out.toString();
    }

}
