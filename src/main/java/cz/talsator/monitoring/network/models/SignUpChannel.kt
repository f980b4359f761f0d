/*
 * Names the channels through which an account may have been created.
 */
package cz.talsator.monitoring.network.models

enum class SignUpChannel {
    APPLE,
    ANONYMOUS,
    MASTER,
    FACEBOOK,
    GOOGLE,
    PROMOTIONAL,
    UNKNOWN
}
