/*
 * Static helpers that fetch text over HTTP, store text as a file in the app's cache directory,
 * read it back, and parse either source into a JSONObject. Failures are swallowed: the JSON
 * helpers and readers return null, readStream returns whatever text it has read, and
 * writeCacheFile only prints the stack trace. CachedJsonLoader combines them, with getCacheTime
 * judging freshness from the modification time that writeCacheFile refreshes.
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

class JsonCache {

    static JSONObject fetchJson(String url) {
        try {
            String jsonString = fetchText(url);
            // An empty or null body returns null instead of letting the JSONObject constructor
            // throw.
            if (!TextUtils.isEmpty(jsonString)) {
                return new JSONObject(jsonString);
            }
        } catch (Throwable e) {
            // Any failure is treated as no result
        }
        return null;
    }

    static JSONObject readJsonCache(Context context, String jsonName) {
        try {
            String jsonString = readCacheFile(context, jsonName);
            if (!TextUtils.isEmpty(jsonString)) {
                return new JSONObject(jsonString);
            }
        } catch (Throwable e) {
            // Any failure is treated as no result
        }
        return null;
    }

    static String fetchText(String url) {
        InputStream is = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Every request carries a fixed Custom-User-Agent header, and a 10000 ms timeout
            // applies to both connecting and reading.
            conn.setRequestProperty("Custom-User-Agent", "MAD-SUPPORT");
            conn.setDoInput(true);
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Any status other than 200 returns null without reading the body.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                // readStream closes the stream itself once it has read it.
                return readStream(is, 1024);
            }
        } catch (Throwable e) {
            // Any failure is treated as no result
        }
        return null;
    }

    static String readCacheFile(Context context, String filename) {
        InputStream is = null;
        try {
            // The directory is created if absent before the file inside it is checked.
            ensureCacheDir(context);
            File file = new File(context.getCacheDir(), filename);
            if (file.exists() && file.canRead()) {
                is = new FileInputStream(file);
                // A missing or unreadable file skips this branch and returns null rather than
                // throwing.
                return readStream(is, 1024);
            }
        } catch (Throwable e) {
            // Any failure is treated as no result
        } finally {
            IoUtils.closeQuietly(is);
        }
        return null;
    }

    static void ensureCacheDir(Context context) {
        if (!context.getCacheDir().exists()) {
            context.getCacheDir().mkdirs();
        }
    }

    static long getCacheTime(Context context, String cacheName) {
        File f = new File(context.getCacheDir(), cacheName);
        if (f.exists()) {
            // lastModified is in milliseconds since the epoch, matching System.currentTimeMillis
            // in CachedJsonLoader; 0 stands for no cache.
            return f.lastModified();
        }
        return 0L;
    }

    static void writeCacheFile(Context context, String jsonString, String cacheName) {
        FileOutputStream os = null;
        try {
            ensureCacheDir(context);
            File cacheFile = new File(context.getCacheDir(), cacheName);
            // FileOutputStream truncates an existing file, so each write replaces the whole cached
            // document and updates its modification time.
            os = new FileOutputStream(cacheFile);
            // Encoded as UTF-8 to match the decoding in readStream.
            os.write(jsonString.getBytes("UTF-8"));
            os.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(os);
        }
    }

    private static String readStream(InputStream is, int bufferSize) {
        char[] buffer = new char[bufferSize];
        StringBuilder out = new StringBuilder();
        Reader in = null;
        try {
            in = new InputStreamReader(is, "UTF-8");
            // Each read returns at most bufferSize chars, or -1 at the end. For example, 2500
            // chars with a buffer of 1024 might arrive as 1024, 1024 and 452, and the following -1
            // ends the loop.
            int iLen = in.read(buffer);
            while (iLen != -1) {
                out.append(buffer, 0, iLen);
                iLen = in.read(buffer);
            }
        } catch (Throwable e) {
            // Return whatever was read so far
        } finally {
            // Both the reader and the raw stream are closed here, so a caller must not use is
            // afterwards.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(is);
        }
        return out.toString();
    }
}
