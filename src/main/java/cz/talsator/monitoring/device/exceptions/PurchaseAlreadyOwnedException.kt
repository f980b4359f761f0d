package cz.talsator.monitoring.device.exceptions

/**
 * Fixed-message exception signalling the purchase item is already owned.
 */
class PurchaseAlreadyOwnedException : Exception("Purchase item is already owned.")
