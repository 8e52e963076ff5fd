/*
 * Callbacks from ZoomLayout: start and end bracket a pinch or double tap, and the others carry
 * each clamped new value.
 */
package com.aldaren.photocollage.catfacepro.widget.photo;

/**
 * Gesture reports from a ZoomLayout.
 */
public interface ZoomListener {
    void onZoomStart();

    void onTranslateX(float x);

    void onZoomEnd();

    void onTranslateY(float y);

    void onScale(float scale);
}
