package cz.talsator.monitoring.device.exceptions

/**
 * Purchase failure whose error code appears only in the message text.
 */
class GeneralPurchaseErrorException(errorCode: Int) : Exception("General purchase error with code: $errorCode")
