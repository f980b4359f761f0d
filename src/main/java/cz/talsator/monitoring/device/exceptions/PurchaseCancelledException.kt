package cz.talsator.monitoring.device.exceptions

/**
 * Fixed-message exception signalling that a purchase has been cancelled.
 */
class PurchaseCancelledException() : Exception("Purchase has been cancelled.")
