/*
 * Three lock states with explicit ids 0, 1 and 2. getId returns the explicit id rather than the
 * ordinal, though the two are equal here.
 */
package com.aldaren.photocollage.catfacepro.model;

/**
 * Lock state of a filter. The id is the "lock" value of the filter document and the level of the
 * lock icon.
 */
public enum LockFilterType {
    NONE(0),
    LOCKED(1),
    UNLOCKED(2);

    private final int id;

    LockFilterType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
