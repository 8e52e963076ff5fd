/*
 * A single-method callback that receives the new bitmap, whose width and height are swapped.
 */
package com.aldaren.photocollage.catfacepro.collage.widget;

import android.graphics.Bitmap;

/**
 * Told when TouchImageView.rotateImage has turned the cell's photo, with the turned bitmap.
 */
public interface TouchCallback {
    void onRotated(Bitmap bitmap);
}
