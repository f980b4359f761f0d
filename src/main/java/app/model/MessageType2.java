/*
 * Enumerates six message kinds, five prefixed BROADCAST_ and one STATUS_MESSAGE.
 */
package app.model;

public enum MessageType2 {
    BROADCAST_GROUP_REGISTERED,
    BROADCAST_GROUP_CHANGE,
    BROADCAST_SUBJECT_CHANGE,
    BROADCAST_SUBSCRIPTION_CHANGE,
    BROADCAST_VIDEO_UPLOADED,
    STATUS_MESSAGE
}
