/*
 * Base for ad slots: it reuses AlbumPhoto with a null name and null paths, so photo lists accept
 * it.
 */
package com.aldaren.photocollage.catfacepro.model;

/**
 * An ad slot placed among album and photo items. It is an AlbumPhoto without a photo, so it can
 * sit in the same lists.
 */
public abstract class AdPlaceholder extends AlbumPhoto implements AdItem {

    public AdPlaceholder() {
        super(null, null, null);
    }
}
