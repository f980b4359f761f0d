package cz.talsator.monitoring.device.exceptions

/**
 * Fixed-message exception for an empty or not-purchased purchase result.
 */
class EmptyPurchaseException() : Exception("Purchases are empty or not purchased.")
