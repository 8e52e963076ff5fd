/*
 * A single-method callback with no arguments; it carries no success flag or count.
 */
package com.aldaren.photocollage.catfacepro.collage.widget;

/**
 * Told when the collage's images have finished loading, whether they loaded or failed.
 */
public interface LoadedCollageListener {
    void onCollageLoaded();
}
