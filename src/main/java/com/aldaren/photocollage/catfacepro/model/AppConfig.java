/*
 * Getters and setters use different names for the same field. For example, setCacheLevel and
 * getSyncInterval share cacheLevel, setSplashAd and getAdInterval share splashAd, and
 * setPromoLaunch and getInstallPromo share promoLaunch, so trace a value by its field. Nested
 * parts (the two CollectionInfo sets, the AppUpdateInfo and both PromoAd entries) are held by
 * reference. Any field never set stays at its Java default: null, 0 or false.
 */
package com.aldaren.photocollage.catfacepro.model;

/**
 * The home document of the content server: update info, promos, the promo card, intervals, ad and
 * GDPR options, the filter and pattern collections and the header image. Intervals are in
 * milliseconds.
 */
public class AppConfig {
    private String baseUrl;
    private String trackingId;
    // How long the cached documents count as fresh.
    private int cacheLevel;
    /**
     * Read through getPromoInterval.
     */
    private int promoTtl;
    private boolean eea;
    /**
     * Read through getAdsOption. It is an int rather than a boolean, so it can carry the not-said
     * value.
     */
    private int personalized;
    private String headerImage;
    /**
     * Read through getAdInterval.
     */
    private int splashAd;
    /**
     * Read through isPromoAlwaysShown.
     */
    private boolean enablePromoVideo;
    /**
     * Package of the promoted app, read through getPromoPackage.
     */
    private String pkgPromoVideo;
    /**
     * With the title and body below, this makes up the promo card. This field is the card's image
     * URL, returned by getPromoImageUrl.
     */
    private String promoAppUrl;
    private String promoAppTitle;
    private String promoAppBody;
    private boolean enableBannerEditor;
    /**
     * Filter overlays, read through getFilterInfo. The patterns below are read through
     * getCollectionInfo.
     */
    private CollectionInfo filterCollection;
    private CollectionInfo patternCollection;
    private AppUpdateInfo appUpdate;
    /**
     * Read through getExitPromo.
     */
    private PromoAd promoExit;
    /**
     * Read through getInstallPromo.
     */
    private PromoAd promoLaunch;

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * The id that the content requests carry once it is stored (see ApiUrls.refresh).
     */
    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public int getSyncInterval() {
        return cacheLevel;
    }

    public void setCacheLevel(int cacheLevel) {
        this.cacheLevel = cacheLevel;
    }

    public int getPromoInterval() {
        return promoTtl;
    }

    public void setPromoTtl(int promoTtl) {
        this.promoTtl = promoTtl;
    }

    /**
     * True when the user is in the EEA, so the GDPR consent row is offered.
     */
    public boolean getGdprOption() {
        return eea;
    }

    public void setEea(boolean eea) {
        this.eea = eea;
    }

    /**
     * Whether ads may be personalised (-1 when the server does not say).
     */
    public int getAdsOption() {
        return personalized;
    }

    public void setPersonalized(int personalized) {
        this.personalized = personalized;
    }

    public String getHeaderImageUrl() {
        return headerImage;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public int getAdInterval() {
        return splashAd;
    }

    public void setSplashAd(int splashAd) {
        this.splashAd = splashAd;
    }

    public boolean isPromoAlwaysShown() {
        return enablePromoVideo;
    }

    public void setEnablePromoVideo(boolean enablePromoVideo) {
        this.enablePromoVideo = enablePromoVideo;
    }

    public String getPromoPackage() {
        return pkgPromoVideo;
    }

    public void setPkgPromoVideo(String pkgPromoVideo) {
        this.pkgPromoVideo = pkgPromoVideo;
    }

    public String getPromoImageUrl() {
        return promoAppUrl;
    }

    public void setPromoAppUrl(String promoAppUrl) {
        this.promoAppUrl = promoAppUrl;
    }

    public String getPromoTitle() {
        return promoAppTitle;
    }

    public void setPromoAppTitle(String promoAppTitle) {
        this.promoAppTitle = promoAppTitle;
    }

    public String getPromoBody() {
        return promoAppBody;
    }

    public void setPromoAppBody(String promoAppBody) {
        this.promoAppBody = promoAppBody;
    }

    public void setEnableBannerEditor(boolean enableBannerEditor) {
        this.enableBannerEditor = enableBannerEditor;
    }

    public boolean isBannerEditorEnabled() {
        return enableBannerEditor;
    }

    public CollectionInfo getFilterInfo() {
        return filterCollection;
    }

    public void setFilterCollection(CollectionInfo filterCollection) {
        this.filterCollection = filterCollection;
    }

    /**
     * The background patterns.
     */
    public CollectionInfo getCollectionInfo() {
        return patternCollection;
    }

    public void setPatternCollection(CollectionInfo patternCollection) {
        this.patternCollection = patternCollection;
    }

    public AppUpdateInfo getUpdateInfo() {
        return appUpdate;
    }

    public void setAppUpdate(AppUpdateInfo appUpdate) {
        this.appUpdate = appUpdate;
    }

    public PromoAd getExitPromo() {
        return promoExit;
    }

    public void setPromoExit(PromoAd promoExit) {
        this.promoExit = promoExit;
    }

    public PromoAd getInstallPromo() {
        return promoLaunch;
    }

    public void setPromoLaunch(PromoAd promoLaunch) {
        this.promoLaunch = promoLaunch;
    }
}
