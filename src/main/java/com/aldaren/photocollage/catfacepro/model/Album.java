/*
 * Holds one sticker album's name, server location, image count and two URL format strings. The
 * no-argument constructor plus setters fill it from server data, while the two-argument
 * constructor makes the Recent entry. Each sticker URL is built by formatting a format string with
 * the location and a 1-based number.
 */
package com.aldaren.photocollage.catfacepro.model;

/**
 * A sticker album from the content server, or the "Recent" tab. The image and thumb are format
 * strings filled with the location and the 1-based sticker number.
 */
public class Album {
    private String name;
    private String location;
    private int totalImage;
    private String image;
    private String thumb;
    private String icon;
    /**
     * Set only by the two-argument constructor, so albums built through setters stay false.
     */
    private boolean recent;

    public Album() {
    }

    public Album(String name, boolean recent) {
        this.name = name;
        this.recent = recent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getTotalImage() {
        return totalImage;
    }

    public void setTotalImage(int totalImage) {
        this.totalImage = totalImage;
    }

    /**
     * Returns the image field. For example, formatting it with the location and "1" gives the
     * first sticker's full bitmap URL.
     */
    public String getBitmapUrlFormat() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumbUrlFormat() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * The tab icon: the thumbnail URL of one of the album's images.
     */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isRecent() {
        return recent;
    }
}
