/*
 * Hands out three shared RequestOptions instances built lazily. The thumbnail and banner presets
 * share the centre-crop instance, and the dialog and sticker presets share the fit-centre one, so
 * changing one base instance changes both of its aliases.
 */
package com.aldaren.photocollage.catfacepro.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's Glide option presets. Each is built on first use and locked with autoClone(), so a
 * caller that changes it further gets a copy; clearCache() drops them.
 */
public final class ImageOptions {

    /**
     * These are null until first use, and clearCache sets them back to null.
     */
    private static RequestOptions defaultOptions, centerCrop, fitCenter;

    private ImageOptions() {
    }

    /** Glide's own defaults: no transformation, automatic caching. */
    public static RequestOptions defaultOptions() {
        if (defaultOptions == null) {
            defaultOptions = new RequestOptions().autoClone();
        }
        return defaultOptions;
    }

    /** Fills the view, cropping what overflows. */
    public static RequestOptions centerCrop() {
        if (centerCrop == null) {
            centerCrop = new RequestOptions().centerCrop().autoClone();
        }
        return centerCrop;
    }

    /** List and grid thumbnails fill their cell. */
    public static RequestOptions thumbnailOptions() {
        return centerCrop();
    }

    /** Banner images fill their strip. */
    public static RequestOptions bannerOptions() {
        return centerCrop();
    }

    /** Promo icon and cover in a dialog are shown whole. */
    public static RequestOptions dialogOptions() {
        if (fitCenter == null) {
            fitCenter = new RequestOptions().fitCenter().autoClone();
        }
        return fitCenter;
    }

    /** Stickers are shown whole, never cropped. */
    public static RequestOptions stickerOptions() {
        return dialogOptions();
    }

    public static void clearCache() {
        // The chained assignment nulls all three, so the next calls build new instances, and
        // instances already handed out keep working.
        defaultOptions = centerCrop = fitCenter = null;
    }
}
