package com.aldaren.photocollage.catfacepro;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.IoUtils;
import unnamed.MathUtils;
import unnamed.ShaderFilterBase;
import unnamed.StorageUtils;

/**
 * Builds the advanced filters and sets their strength. An advanced filter's source is the URL of
 * its fragment shader file, downloaded once into the "filter" storage folder; a source starting
 * with "NONE" is the no-filter entry. Runs the download on the calling thread.
 */
public class FilterLoader {
    /**
     * The strength at the middle of the seek bar: the filter as its shader is written.
     */
    private static final float DEFAULT_INTENSITY = 1f;

    /**
     * Null when the source is empty or its shader file cannot be fetched or is empty.
     */
    public static ShaderFilterBase createFilter(Context context, String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        if (source.startsWith("NONE")) {
            return new ShaderFilterBase();
        }
        String shader = readShader(context, source);
        return TextUtils.isEmpty(shader) ? null : new AdvanceFilter(shader);
    }

    public static void resetFilter(ShaderFilterBase filter) {
        if (filter instanceof AdvanceFilter) {
            ((AdvanceFilter) filter).intensity = DEFAULT_INTENSITY;
        }
    }

    /**
     * Seek bar progress 0..100 gives a strength of 0 (image unchanged) to 2 (twice the shader's
     * effect); 50 is the default strength.
     */
    public static void applyIntensity(ShaderFilterBase filter, int progress) {
        if (filter instanceof AdvanceFilter) {
            ((AdvanceFilter) filter).intensity = MathUtils.scale(progress, 0f, 2f * DEFAULT_INTENSITY);
        }
    }

    private static String readShader(Context context, String url) {
        File file = new File(StorageUtils.getStorageDir(context, "filter"), new File(url).getName());
        InputStream input = null;
        FileOutputStream output = null;
        try {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                input = connection.getInputStream();
            }
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                text.write(buffer, 0, len);
            }
            if (!file.exists() && text.size() > 0) {
                output = new FileOutputStream(file);
                text.writeTo(output);
            }
            return text.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(output);
        }
    }

    /**
     * A filter given by its fragment shader. Like the other filters here it renders nothing and
     * holds the strength set on it; its shader declares that strength as a float uniform
     * "intensity".
     */
    static class AdvanceFilter extends ShaderFilterBase {
        final String fragmentShader;
        float intensity = DEFAULT_INTENSITY;

        AdvanceFilter(String fragmentShader) {
            this.fragmentShader = fragmentShader;
        }
    }
}
