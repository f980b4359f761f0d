/*
 * Declares one yes-or-no query, isEnabled, for implementers to answer.
 */
package app.measurement;

public interface EnabledCheck {
    boolean isEnabled();
}
