/*
 * Immutable count plus two format strings. For example, a count of 3 means formatting with 1, 2
 * and 3 to get every image and icon URL.
 */
package com.aldaren.photocollage.catfacepro.model;

/**
 * A numbered set of remote images (filter overlays or background patterns): a count and two
 * format strings filled with the 1-based number, one for the image and one for its icon.
 */
public class CollectionInfo {
    private int totalImage;
    private String image;
    private String thumb;

    public CollectionInfo(int totalImage, String image, String thumb) {
        this.totalImage = totalImage;
        this.image = image;
        this.thumb = thumb;
    }

    /**
     * Upper bound of the 1-based numbers, inclusive.
     */
    public int getCount() {
        return totalImage;
    }

    public String getNameFormat() {
        return image;
    }

    public String getIconFormat() {
        return thumb;
    }
}
