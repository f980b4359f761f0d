package app.pairing

/**
 * Events of the device that created the pairing code.
 */
interface ProducerCallback {
    fun onPairingRequested(deviceId: String, deviceName: String)
    fun onPairingAccepted()
}
