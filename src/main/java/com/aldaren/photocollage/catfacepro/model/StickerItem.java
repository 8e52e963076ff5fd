/*
 * Immutable pair of a thumbnail URL and a full bitmap URL. PhotoFrameTabView extends it as
 * FrameItem and needs both to be non-empty before a pick goes through.
 */
package com.aldaren.photocollage.catfacepro.model;

/**
 * One sticker or frame image: a thumbnail for the grid and the full bitmap that is applied.
 */
public class StickerItem {
    private String thumbUrl;
    private String bitmapUrl;

    public StickerItem(String thumbUrl, String bitmapUrl) {
        this.thumbUrl = thumbUrl;
        this.bitmapUrl = bitmapUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getBitmapUrl() {
        return bitmapUrl;
    }
}
