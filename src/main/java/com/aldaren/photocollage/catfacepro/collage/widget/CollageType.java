/*
 * Four constants with ordinals 0 to 3, matched one-to-one by position against PhotoType.
 */
package com.aldaren.photocollage.catfacepro.collage.widget;

/**
 * What the collage widgets are editing. Ordinals travel between screens (KEY_TYPE_PHOTO), so the
 * order must stay the same as in PhotoType.
 */
public enum CollageType {
    NONE, PHOTO_COLLAGE, PHOTO_EFFECT, PHOTO_FRAMES
}
