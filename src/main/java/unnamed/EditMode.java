/*
 * A single-value enum; getItems gives every layout cell NONE.
 */
package unnamed;

/**
 * A sticker's edit mode.
 */
public enum EditMode {
    NONE
}
