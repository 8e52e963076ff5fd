/*
 * Album subclass that adds how many photos each frame holds and a position string.
 * PhotoFrameTabView copies both into every frame it builds.
 */
package com.aldaren.photocollage.catfacepro.model;

/**
 * A photo frame category: an album of frame images, each made for itemCount photos.
 */
public class CollageItem extends Album {
    private int itemCount;
    /**
     * Stored as given and passed along unchanged in the frame pick result.
     */
    private String position;

    public CollageItem() {
    }

    public CollageItem(String name, boolean recent) {
        super(name, recent);
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
