/*
 * Two scaling choices, FILL and FIT, with ordinals 0 and 1.
 */
package app.scale;

public enum FitMode {
    FILL,

    FIT
}
