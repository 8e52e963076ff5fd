/*
 * Record for device photos and folders. The name and both paths are fixed at construction, and
 * only the selected flag changes afterwards. AdPlaceholder passes null for all three, so code
 * walking a list must allow null paths on ad rows.
 */
package com.aldaren.photocollage.catfacepro.model;

/**
 * A photo folder or a single photo on the device. For a folder, imagePath is the picture that
 * stands for it and path is the folder; for a photo both are the file.
 */
public class AlbumPhoto {
    private String name;
    private String imagePath;
    private String path;
    /**
     * Starts false unless the four-argument constructor sets it.
     */
    private boolean selected;

    public AlbumPhoto(String name, String imagePath, String path) {
        this(name, imagePath, path, false);
    }

    public AlbumPhoto(String name, String imagePath, String path, boolean selected) {
        this.name = name;
        this.imagePath = imagePath;
        this.path = path;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
