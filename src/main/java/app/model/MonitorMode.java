/*
 * Two-valued mode, SLAVE or MASTER; declaration order fixes their ordinals at 0 and 1.
 */
package app.model;

public enum MonitorMode {
    SLAVE,
    MASTER
}
