/*
 * Immutable pair of a tab title and its GpuIndicatorType; Thumbnail uses it as its label.
 */
package com.aldaren.photocollage.catfacepro.model;

/**
 * One tab of the filter screen: its title and the kind of filters it holds.
 */
public class FilterGroup {
    private String title;
    private GpuIndicatorType type;

    public FilterGroup(String title, GpuIndicatorType type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public GpuIndicatorType getType() {
        return type;
    }
}
