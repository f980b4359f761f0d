/*
 * Maps signalling subtypes to their wire strings, and toString returns that string.
 */
package cz.talsator.monitoring.webrtc.models

enum class RtcSubtype(private val value: String) {
    SDP("sdp"),
    ADD_ICE("addIce"),
    REMOVE_ICE("removeIce"),
    BYE("bye");

    companion object {
        fun stringToEnum(value: String): RtcSubtype? {
            // Matching is exact and case-sensitive, and an unmatched string returns null.
            return values().firstOrNull { it.value == value }
        }
    }

    override fun toString() = value
}
