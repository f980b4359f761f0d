/*
 * Advertises the local device over DNS-SD through Android's NsdManager and discovers peers that
 * share the same service type, reporting each as a DiscoveryDevice through a DiscoveryCallback.
 * start registers the service and begins discovery with two shared listener objects, and stop
 * unregisters both. The discovery listener skips foreign types and the device's own service,
 * resolves one service at a time through a queue, and keeps the devices set free of duplicate
 * deviceIds. The callback and nsdServiceInfo are lateinit fields set by start, so the listeners
 * depend on start having run first.
 */
package cz.talsator.monitoring.core.repositories.deviceDiscovery.bonjour

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import cz.talsator.monitoring.device.device.DeviceInfoProvider
import cz.talsator.monitoring.device.models.AppState
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.device.models.DiscoveryDevice
import cz.talsator.monitoring.device.models.Platform
import timber.log.Timber

class BonjourImpl(
    private val nsdManager: NsdManager,
    private val device: DeviceInfoProvider,
    private val baseTopic: String,
    private val iosCoreVersion: String,
) : BonjourDiscoverer {

    /**
     * Peers reported so far, matched by deviceId; it is emptied at every discovery start.
     */
    private val devices = mutableSetOf<DiscoveryDevice>()
    private var running = false
    private lateinit var nsdServiceInfo: NsdServiceInfo
    private lateinit var callback: DiscoveryCallback
    /**
     * Services found while another resolve is in flight wait here in arrival order, and the
     * resolving flag marks that a resolve is active.
     */
    private val pendingResolves = ArrayDeque<NsdServiceInfo>()
    private var resolving = false

    /**
     * Clears the flag, then replays the next queued service through onServiceFound, which checks
     * it again and starts its resolve. An empty queue just leaves resolving false.
     */
    private fun resolveNextPending() {
        resolving = false
        pendingResolves.removeFirstOrNull()?.let { discoveryListener.onServiceFound(it) }
    }

    /**
     * The name is deviceId plus '_', and a SLAVE device adds the first 8 characters of its first
     * subject id. For example, id "abc" with subject "1234567890" becomes "abc_12345678", and a
     * non-slave becomes "abc_".
     */
    private fun deviceToServiceName(device: DiscoveryDevice): String {
        val result = StringBuilder().apply {
            append(device.deviceId)
            append('_')
            if (device.role == DeviceRole.SLAVE) {
                append(device.subjectIds.firstOrNull()?.take(8))
            }
        }.toString()

        Timber.tag("Bonjour").d("deviceToServiceName(): $device -> $result")
        return result
    }

    /**
     * Reverses deviceToServiceName. The id is the text before the first '_', cut to 36 characters.
     * The role is SLAVE only when there are exactly two parts and the second is non-empty, so
     * "abc_" gives UNDEFINED. The name comes from the local DeviceInfoProvider, not from the peer.
     */
    private fun infoToDevice(info: NsdServiceInfo): DiscoveryDevice {
        val split = info.serviceName.split('_')
        val id = split[0].take(36)
        val role = if (split.size == 2) split[1] else ""

        val result = DiscoveryDevice(
            id,
            iosCoreVersion,
            Platform.UNKNOWN,
            if (role.isNotEmpty()) DeviceRole.SLAVE else DeviceRole.UNDEFINED,
            mutableSetOf(),
            device.getDeviceName(),
            System.currentTimeMillis(),
            info,
            AppState.FOREGROUND
        )

        Timber.tag("Bonjour").d("infoToDevice(): $info -> $result")
        return result
    }

    @Synchronized
    override fun start(groupId: String, localDevice: DiscoveryDevice, callback: DiscoveryCallback) {
        // The callback is replaced even when already running, so a repeated start sends events to
        // the new callback without registering again.
        this.callback = callback

        if (running) {
            Timber.tag("Bonjour").d("Bonjour is already running")
            return
        } else {
            running = true
        }

        val serviceName = deviceToServiceName(localDevice)
        // For example, groupId "g1" with baseTopic "t" gives "_g1_t._tcp.".
        val serviceType = "_${groupId}_${baseTopic}._tcp."

        nsdServiceInfo = NsdServiceInfo().apply {
            this.serviceName = serviceName
            this.serviceType = serviceType
            this.port = 1883
        }

        try {
            nsdManager.apply {
                registerService(nsdServiceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener)
                // Discovery watches the type just registered, so the device finds its own service;
                // onServiceFound filters it out by name.
                discoverServices(nsdServiceInfo.serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener)
                Timber.tag("Bonjour").d("Bonjour started: $nsdServiceInfo")
            }
        } catch (e: Exception) {
            Timber.e(e)
            // stop clears running and tries to undo both calls. Its own catch blocks absorb errors
            // for a listener that never got registered.
            stop()
        }
    }

    @Synchronized
    override fun stop() {
        if (running) {
            running = false
        } else {
            Timber.tag("Bonjour").d("Bonjour is already stopped")
            return
        }

        // Each call is wrapped on its own, so a failed unregister does not prevent discovery from
        // stopping.
        nsdManager.apply {
            try {
                unregisterService(registrationListener)
            } catch (e: Exception) {
                Timber.e(e)
            }
            try {
                stopServiceDiscovery(discoveryListener)
                Timber.tag("Bonjour").d("Bonjour stopped successfully")
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    private val registrationListener = object : NsdManager.RegistrationListener {

        override fun onServiceRegistered(serviceInfo: NsdServiceInfo) {
            Timber.tag("Bonjour").d("onServiceRegistered(): $serviceInfo")
            // The registered name can differ from the requested one, so the actual name is stored
            // for the same-machine check in onServiceFound.
            nsdServiceInfo.serviceName = serviceInfo.serviceName
        }

        override fun onRegistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
            Timber.tag("Bonjour").d("onRegistrationFailed(): $serviceInfo, $errorCode")
        }

        override fun onServiceUnregistered(serviceInfo: NsdServiceInfo) {
            Timber.tag("Bonjour").d("onServiceUnregistered(): $serviceInfo")
        }

        override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
            Timber.tag("Bonjour").d("onUnregistrationFailed(): $serviceInfo, $errorCode")
        }
    }

    private val discoveryListener = object : NsdManager.DiscoveryListener {

        override fun onDiscoveryStarted(serviceType: String) {
            Timber.tag("Bonjour").d("onDiscoveryStarted(): $serviceType")
            // Starting afresh means devices from an earlier session are dropped without an
            // onDeviceLost call.
            devices.clear()
        }

        override fun onServiceFound(serviceInfo: NsdServiceInfo) {
            Timber.tag("Bonjour").d("onServiceFound(): $serviceInfo")

            when {
                nsdServiceInfo.serviceType != serviceInfo.serviceType -> {
                    Timber.tag("Bonjour").d("Unknown Service Type: ${serviceInfo.serviceType}")
                }
                nsdServiceInfo.serviceName == serviceInfo.serviceName -> {
                    Timber.tag("Bonjour").d("Same machine: ${nsdServiceInfo.serviceName}")
                }
                nsdServiceInfo.serviceName != serviceInfo.serviceName -> {
                    Timber.tag("Bonjour").d("Service found")

                    // Only one resolve runs at a time; later services are queued and replayed by
                    // resolveNextPending.
                    if (resolving) {
                        pendingResolves.addLast(serviceInfo)
                        return
                    }
                    resolving = true
                    nsdManager.resolveService(serviceInfo, object : NsdManager.ResolveListener {

                        override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                            Timber.tag("Bonjour").d("onServiceResolved(): $serviceInfo")
                            // The next queued resolve starts before this result is processed.
                            resolveNextPending()

                            val newDevice = infoToDevice(serviceInfo)
                            // A device found again under the same deviceId does not trigger a
                            // second onDeviceFound.
                            val foundDevice = devices.firstOrNull { it.deviceId == newDevice.deviceId }

                            if (foundDevice == null) {
                                devices.add(newDevice)
                                callback.onDeviceFound(newDevice)
                            }
                        }

                        override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                            Timber.tag("Bonjour").d("onResolveFailed(): $serviceInfo, $errorCode")
                            resolveNextPending()
                        }
                    })
                }
            }
        }

        override fun onServiceLost(serviceInfo: NsdServiceInfo) {
            Timber.tag("Bonjour").d("onServiceLost(): $serviceInfo")
            // Only the deviceId parsed from the service name is used. Services that were never
            // resolved are not in the set and are ignored.
            val lostDevice = infoToDevice(serviceInfo)
            devices.find { it.deviceId == lostDevice.deviceId }?.let {
                devices.remove(it)
                callback.onDeviceLost(it)
            }
        }

        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
            // Failures are only logged, and running stays true.
            Timber.tag("Bonjour").d("onStartDiscoveryFailed(): $nsdServiceInfo, $errorCode")
        }

        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
            Timber.tag("Bonjour").d("onStopDiscoveryFailed(): $nsdServiceInfo, $errorCode")
        }

        override fun onDiscoveryStopped(serviceType: String) {
            Timber.tag("Bonjour").d("onDiscoveryStopped(): $serviceType")
        }
    }
}
