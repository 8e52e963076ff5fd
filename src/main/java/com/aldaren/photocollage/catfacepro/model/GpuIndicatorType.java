/*
 * Five tab kinds; declaration order fixes each constant's ordinal.
 */
package com.aldaren.photocollage.catfacepro.model;

/**
 * The kind of a filter tab. The content server names ADVANCE, ACV and LOOKUP; BASIC and
 * INDICATOR are the app's own tabs.
 */
public enum GpuIndicatorType {
    BASIC,
    INDICATOR,
    ADVANCE,
    ACV,
    LOOKUP
}
