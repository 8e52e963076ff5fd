package com.aldaren.photocollage.catfacepro.tabindicator;

/**
 * Implemented by pager adapters whose pages show an icon in a TabIconIndicator.
 */
public interface TabIconProvider {

    /**
     * An Integer drawable id, or anything Glide can load (such as a URL string).
     */
    Object getTabIcon(int position);
}
