/*
 * Enumerates account states covering legacy, trial, registered and premium stages.
 */
package cz.talsator.monitoring.network.models

enum class AccountState {
    LEGACY,
    TRIAL,
    REGISTERED_MISSING_SUBSCRIPTION,
    PREMIUM,
    PREMIUM_EXPIRED,
    PREMIUM_PENDING,
    TRIAL_EXPIRED,
}
