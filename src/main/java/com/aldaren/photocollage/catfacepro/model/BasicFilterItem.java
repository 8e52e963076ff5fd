/*
 * Mutable state of one basic adjustment: icon, label and filter class are fixed, and only the
 * slider value changes.
 */
package com.aldaren.photocollage.catfacepro.model;

/**
 * One basic adjustment (brightness, contrast...): icon, label, the filter class it drives and its
 * own slider value.
 */
public class BasicFilterItem {
    private int imageRes;
    private String name;
    /**
     * Holds a Class token, not an instance, so this item creates no filter itself.
     */
    private Class<?> filterClass;
    // The slider midpoint (0..100 bar), where every adjustment is neutral.
    private int value = 50;

    public BasicFilterItem(int imageRes, String name, Class<?> filterClass) {
        this.imageRes = imageRes;
        this.name = name;
        this.filterClass = filterClass;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getName() {
        return name;
    }

    public Class<?> getFilterClass() {
        return filterClass;
    }

    public int getValue() {
        return value;
    }

    /**
     * Stored as given, without clamping to the 0..100 bar.
     */
    public void setValue(int value) {
        this.value = value;
    }
}
