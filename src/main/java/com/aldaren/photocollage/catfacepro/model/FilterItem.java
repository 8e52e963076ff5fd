/*
 * Mutable state of one filter entry. The name, preview URL and adjustable flag are fixed at
 * construction. The lock state, source, shader filter and slider progress change later through
 * setters. The filter field stays null until setFilter is called, so readers must allow for null.
 */
package com.aldaren.photocollage.catfacepro.model;

import unnamed.ShaderFilterBase;

/**
 * One filter of a tab. The source is the document's "path": a lookup image or tone curve URL, the
 * filter's description for the advance tab, or a value starting with "NONE" for no filter.
 */
public class FilterItem {
    private String name;
    private String imageUrl;
    private LockFilterType lockType;
    /**
     * Has no setter, so whether the slider applies is decided once at construction.
     */
    private boolean adjustable;
    private String source;
    private ShaderFilterBase filter;
    // The slider midpoint (0..100 bar), which leaves the filter at its default strength.
    private int progress = 50;

    public FilterItem(String name, String imageUrl, LockFilterType lockType, boolean adjustable) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.lockType = lockType;
        this.adjustable = adjustable;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public LockFilterType getLockType() {
        return lockType;
    }

    public void setLockType(LockFilterType lockType) {
        this.lockType = lockType;
    }

    public boolean isAdjustable() {
        return adjustable;
    }

    public String getSource() {
        return source;
    }

    /**
     * Named after the document key "path", but it writes the source field read by getSource.
     */
    public void setPath(String source) {
        this.source = source;
    }

    public ShaderFilterBase getFilter() {
        return filter;
    }

    public void setFilter(ShaderFilterBase filter) {
        this.filter = filter;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stored as given, without clamping to the 0..100 bar.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
