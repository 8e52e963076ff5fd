/*
 * Four constants with ordinals 0 to 3, so a received ordinal of 0 means CROP_IMAGE here.
 */
package com.aldaren.photocollage.catfacepro.collage.widget;

/**
 * The work the main menu asks for, sent as KEY_TYPE_PHOTO. Ordinals match CollageType, with
 * CROP_IMAGE in the place of NONE.
 */
public enum PhotoType {
    CROP_IMAGE, PHOTO_COLLAGE, PHOTO_EFFECT, PHOTO_FRAMES
}
