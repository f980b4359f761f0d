package app.pairing

/**
 * Answers to the device that entered the pairing code.
 */
interface ConsumerCallback {
    fun onError()
    fun onDecline()
    fun onAccept()
}
