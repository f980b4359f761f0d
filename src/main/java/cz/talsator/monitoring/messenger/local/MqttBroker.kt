package cz.talsator.monitoring.messenger.local

/**
 * The broker the baby station runs on its LAN; onStarted runs once it accepts connections.
 */
interface MqttBroker {
    /**
     * Connect to the broker from onStarted, not right after start returns.
     */
    fun start(onStarted: () -> Unit)
    fun stop()
}
