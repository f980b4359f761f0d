/*
 * Runs an embedded Moquette MQTT broker on port 1883 with immediate buffer flushing. The broker is
 * started in a coroutine on the default dispatcher and stopped on demand. The started flag keeps
 * start and stop from repeating, and close stops the broker and cancels the job that owns the
 * start coroutine.
 */
package cz.talsator.monitoring.messenger.local

import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.Closeable
import java.util.Properties

internal class LocalMqttBrokerImpl : MqttBroker, Closeable, CoroutineScope {
    /**
     * Set before the start coroutine runs, so a second start call does not launch another server.
     * It is reset when start fails, so a later start retries.
     */
    private var started = false

    override val coroutineContext: CoroutineDispatcher = Dispatchers.Default

    private val job = Job()

    private val broker = Server()
    private val properties = Properties().apply {
        setProperty("port", "1883")
        setProperty("immediate_buffer_flush", "true")
    }

    override fun start(onStarted: () -> Unit) {
        Timber.tag("PtP-Broker").d("LocalMqttBroker - start()")
        if (started) {
            Timber.tag("PtP-Broker").d("Server already started")
            onStarted()
        } else {
            Timber.tag("PtP-Broker").d("Server config: $properties")
            started = true
            // onStarted runs on a Dispatchers.Default thread, not the caller's, and only after
            // startServer returns without throwing.
            launch(job) {
                try {
                    broker.startServer(MemoryConfig(properties), listOf(LogInterceptHandler()))

                    Timber.tag("PtP-Broker").d("SSL port ${broker.sslPort}, plain port ${broker.port}")
                    onStarted()
                } catch (e: Exception) {
                    Timber.tag("PtP-Broker").e(e, "Cannot start server!")
                    started = false
                }
            }
        }
    }

    override fun stop() {
        Timber.tag("PtP-Broker").d("LocalMqttBroker - stop()")
        if (started) {
            started = false
            broker.stopServer()
            Timber.tag("PtP-Broker").d("Stopping server")
        } else {
            Timber.tag("PtP-Broker").d("Server already stopped")
        }
    }

    override fun close() {
        Timber.tag("PtP-Broker").d("LocalMqttBroker - close()")
        if (started) stop()
        // After this, a coroutine launched with job begins already cancelled, so its start block
        // does not run.
        job.cancel()
    }

    companion object
}
