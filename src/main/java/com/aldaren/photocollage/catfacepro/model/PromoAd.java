/*
 * Mutable record of one promoted app. It is built either all at once through the seven-argument
 * constructor, or empty and filled by setters. Getter names differ from field and setter names:
 * sponsored is read by getPublisher, url by getLink, pkg by getPackageName, and icon and cover by
 * getIconUrl and getCoverUrl. PromoAppTabView lists these items and hands the tapped one to the
 * activity.
 */
package com.aldaren.photocollage.catfacepro.model;

/**
 * A promoted app: icon, title, publisher, text, cover image, link and package.
 */
public class PromoAd {
    private String icon;
    private String title;
    private String sponsored;
    private String body;
    private String cover;
    private String url;
    private String pkg;

    public PromoAd() {
    }

    /**
     * Arguments follow field order: icon, title, sponsored, body, cover, url, pkg. All are
     * Strings, so a misordered call still compiles.
     */
    public PromoAd(String icon, String title, String sponsored, String body, String cover, String url, String pkg) {
        this.icon = icon;
        this.title = title;
        this.sponsored = sponsored;
        this.body = body;
        this.cover = cover;
        this.url = url;
        this.pkg = pkg;
    }

    public String getIconUrl() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublisher() {
        return sponsored;
    }

    public void setSponsored(String sponsored) {
        this.sponsored = sponsored;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCoverUrl() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLink() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageName() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
