/*
 * Immutable update offer: all seven values are fixed in the constructor and only read afterwards.
 * versionCode is the version offered for targetPackage, and forceUpdate marks a forced update
 * rather than an optional one.
 */
package com.aldaren.photocollage.catfacepro.model;

/**
 * An available or forced update: target package, version, texts, link and the re-check interval
 * in milliseconds.
 */
public class AppUpdateInfo {
    private String targetPackage;
    private boolean forceUpdate;
    private int checkInterval;
    private int versionCode;
    private String title;
    private String message;
    private String url;

    /**
     * Argument order matters: checkInterval comes before versionCode and both are ints, so
     * swapping them still compiles. The same holds for the four Strings.
     */
    public AppUpdateInfo(String targetPackage, boolean forceUpdate, int checkInterval, int versionCode,
                         String title, String message, String url) {
        this.targetPackage = targetPackage;
        this.forceUpdate = forceUpdate;
        this.checkInterval = checkInterval;
        this.versionCode = versionCode;
        this.title = title;
        this.message = message;
        this.url = url;
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public int getCheckInterval() {
        return checkInterval;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
