/*
 * Lists five kinds of renewal failure as named constants.
 */
package cz.talsator.monitoring.network.models

enum class RenewalFailure {
    EXPIRED,
    CANCELLED,
    SUSPENDED,
    REFUND,
    FAILED
}
