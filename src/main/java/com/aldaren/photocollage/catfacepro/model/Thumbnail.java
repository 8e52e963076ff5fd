/*
 * Pairs a preview bitmap with its filter tab.
 */
package com.aldaren.photocollage.catfacepro.model;

import android.graphics.Bitmap;

/**
 * A preview bitmap of a filter tab, labelled with that tab.
 */
public class Thumbnail {
    /**
     * Public and not final, so callers can read or replace the label directly; the bitmap can only
     * be read.
     */
    public FilterGroup label;
    private Bitmap bitmap;

    public Thumbnail(FilterGroup label, Bitmap bitmap) {
        this.label = label;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
