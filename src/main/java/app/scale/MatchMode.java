/*
 * Three match choices; declaration order gives EXACT, INEXACT and AUTOMATIC ordinals 0, 1 and 2.
 */
package app.scale;

public enum MatchMode {
    EXACT,

    INEXACT,

    AUTOMATIC
}
