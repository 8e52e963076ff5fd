/*
 * A single-method callback; implementers receive the CollageLayoutView of the chosen cell.
 */
package com.aldaren.photocollage.catfacepro.collage.widget;

/**
 * Told which collage cell the user selected.
 */
public interface CollageListener {
    void onCollageSelected(CollageLayoutView collageLayout);
}
