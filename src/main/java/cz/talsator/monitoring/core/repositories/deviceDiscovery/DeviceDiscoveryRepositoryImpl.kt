/*
 * Keeps one lock-guarded list of discovered devices, fed by two sources: a Bonjour discoverer and
 * an MQTT discovery channel. Each change is pushed to registered callbacks on coroutines. start()
 * builds the local device record and starts both sources. Their callbacks route found, updated and
 * lost devices through addOrUpdateDevice and removeDevice, which match entries by deviceId and
 * hand listeners a copy of the list. sendGroupPing sends an MQTT ping and, after a fixed timeout,
 * drops devices not heard from within that window. The remaining overrides forward
 * call-to-monitor, rejection, kick and role messages to the MQTT channel.
 */
package cz.talsator.monitoring.core.repositories.deviceDiscovery

import cz.talsator.monitoring.core.repositories.deviceDiscovery.bonjour.BonjourDiscoverer
import cz.talsator.monitoring.core.repositories.deviceDiscovery.bonjour.DiscoveryCallback
import cz.talsator.monitoring.device.device.DeviceInfoProvider
import cz.talsator.monitoring.device.models.AppState
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.device.models.DiscoveryDevice
import cz.talsator.monitoring.device.models.ExtendedDeviceInfo
import cz.talsator.monitoring.device.models.Platform
import cz.talsator.monitoring.device.models.Server
import cz.talsator.monitoring.messenger.models.DeviceDiscoveryMessageData
import cz.talsator.monitoring.messenger.repositories.deviceDiscovery.DeviceDiscovery
import cz.talsator.monitoring.messenger.repositories.deviceDiscovery.MqttDeviceDiscoveryCallback

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock
import kotlin.coroutines.CoroutineContext

class DeviceDiscoveryRepositoryImpl(
    private val bonjourDiscoverer: BonjourDiscoverer,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val mqttDeviceDiscovery: DeviceDiscovery,
    private val iosCoreVersion: String,
) : DeviceDiscoveryRepository, CoroutineScope {
    companion object {
        /**
         * 15 seconds, i.e. 15000 ms, serves both as the delay before pruning and as the age after
         * which a device counts as silent.
         */
        private val PONG_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15)
    }

    /**
     * Callback coroutines run on the Default thread pool, so they execute after the lock has been
     * released and may run in parallel.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private var deviceInfo: ExtendedDeviceInfo? = null

    /**
     * Assigned only in start(); the MQTT callbacks and resetLocalRole read it, so they rely on
     * start() having run first, while sendGroupPing checks isInitialized explicitly.
     */
    private lateinit var localDevice: DiscoveryDevice
    private var groupId = ""
    /**
     * Fair lock guarding devices and callbacks; devices is also reassigned wholesale, so readers
     * should take the lock to see a consistent list.
     */
    private val lock = ReentrantLock(true)
    private val callbacks = mutableSetOf<DeviceDiscoveryCallback>()
    private var devices = mutableListOf<DiscoveryDevice>()
    private var checkDevicesJob: Job? = null

    // Set when a group ping is requested before start(); the ping is then sent once start() runs.
    private var pingPending: Boolean? = null

    private val bonjourCallback = object : DiscoveryCallback {
        override fun onDeviceFound(device: DiscoveryDevice) {
            Timber.tag("PtP-Bonjour").d("onDeviceFound(): $device")
            addOrUpdateDevice(device)
        }

        override fun onDeviceLost(device: DiscoveryDevice) {
            Timber.tag("PtP-Bonjour").d("onDeviceLost(): $device")
            removeDevice(device)
        }
    }

    private val mqttCallback = object : MqttDeviceDiscoveryCallback {
        override fun onDeviceDiscovered(device: DiscoveryDevice) {
            Timber.tag("DD-DeviceFound").d("MQTT: $device")
            addOrUpdateDevice(device)
        }

        override fun onDeviceBye(device: DiscoveryDevice) {
            removeDevice(device)
        }

        override fun onCallToMonitor(subjectId: String, deviceId: String) {
            // Only messages addressed to this device's own id are passed on; others are ignored.
            if (localDevice.deviceId == deviceId) {
                lock.withLock {
                    notifyCallbacks { onSubjectAdded(subjectId) }
                }
            }
        }

        // Snapshot changes are not filtered by device and reach every listener.
        override fun onSnapshot(subjectId: String) {
            lock.withLock {
                notifyCallbacks { onSubjectSnapshotChanged(subjectId) }
            }
        }

        override fun onKick(deviceId: String) {
            if (localDevice.deviceId == deviceId) {
                lock.withLock {
                    notifyCallbacks { onDiscoveryFinished() }
                }
            }
        }
    }

    /**
     * Each listener gets its own coroutine, so delivery is asynchronous and its order across
     * listeners is not fixed; the lock held by the caller covers only the iteration and launching.
     */
    private fun notifyCallbacks(action: DeviceDiscoveryCallback.() -> Unit) {
        callbacks.forEach { cb ->
            launch {
                cb.action()
            }
        }
    }

    private fun checkLastPongs() = lock.withLock {
        Timber.tag("Discovery Repository").d("Checking last pongs.")
        // Keeps a device while now < lastMessageTime + 15000; for example, lastMessageTime 100000
        // stays until now reaches 115000, then is dropped.
        val list = devices.filter { d ->
            Timber.v("Discovery Repository: Checking last pong of device ${d.deviceId}")
            val lastSeen = d.lastMessageTime + PONG_TIMEOUT_MS
            System.currentTimeMillis() < lastSeen
        }.toSet().toMutableList()
        // The stored list is a separate copy, so the list handed to listeners is not affected by
        // later edits.
        devices = list.toMutableList()
        Timber.tag("Discovery Repository").d("Devices responded with pong message: $list")
        Timber.tag("Discovery Repository").d("Device list refreshed (${list.size}): $list")
        notifyCallbacks { onDevicesDiscovered(list) }
    }

    private fun addOrUpdateDevice(device: DiscoveryDevice) = lock.withLock {
        Timber.tag("Discovery Repository").d("Refreshing device list")
        // Matches by deviceId; if several entries share an id, only the last one is replaced.
        val index = devices.indexOfLast { d -> d.deviceId == device.deviceId }
        if (index >= 0) {
            Timber.tag("Discovery Repository").d("Editing existing device: $device")
            with(devices) {
                // An update carrying Bonjour info replaces the entry outright; one without it
                // (such as an MQTT discovery) inherits the stored Bonjour info, and the incoming
                // object is mutated to hold it.
                if (device.bonjour != null) {
                    this[index] = device
                } else {
                    // Keep the Bonjour info already known for this device.
                    device.bonjour = this[index].bonjour
                    this[index] = device
                }
            }
        } else {
            Timber.tag("Discovery Repository").d("Adding new device: $device")
            val added = devices.add(device)
            Timber.tag("Discovery Repository").d("Device was added to available devices: $added")
        }
        Timber.tag("Discovery Repository").d("Device list refreshed (${devices.size}): $devices")
        // This passes a copy, so callbacks that run later on other coroutines see a stable list
        // while the live list may change.
        notifyCallbacks { onDevicesDiscovered(devices.toList()) }
    }

    private fun removeDevice(device: DiscoveryDevice) = lock.withLock {
        // An event without Bonjour info removes every entry with that id; one with Bonjour info
        // only clears the bonjour field and keeps the entry, so the device stays listed while it
        // is still known through MQTT.
        if (device.bonjour == null) {
            devices.removeIf { d -> d.deviceId == device.deviceId }
        } else {
            devices.forEach { d -> if (d.deviceId == device.deviceId) d.bonjour = null }
        }
        Timber.tag("Discovery Repository").d("Device list refreshed (${devices.size}): $devices")
        notifyCallbacks { onDevicesDiscovered(devices.toList()) }
    }

    override fun sendSubjectMessage(subjectId: String, peerDeviceId: String) {
        mqttDeviceDiscovery.callToMonitor(subjectId, peerDeviceId)
    }

    override fun announce() {
        mqttDeviceDiscovery.acceptCallToMonitor()
    }

    override fun sendRejection(reason: DeviceDiscoveryMessageData.RejectionReason) {
        mqttDeviceDiscovery.rejectCallToMonitor(reason)
    }

    override fun sendKick(deviceId: String) {
        Timber.tag("Discovery Repository").d("Sending a kick for slave deviceId: $deviceId")
        mqttDeviceDiscovery.kick(deviceId)
    }

    override fun startMonitoring(role: DeviceRole, subjectId: String) {
        Timber.tag("Discovery Repository")
            .d("Start monitoring role $role with subjectId $subjectId")
        // Pings with the given role and a set containing just this one subject.
        mqttDeviceDiscovery.ping(role, setOf(subjectId))
    }

    override fun hasSlaves(): Boolean {
        // Reads the list without taking the lock.
        return devices.any { d -> d.role == DeviceRole.SLAVE }
    }

    override fun addCallback(callback: DeviceDiscoveryCallback) = lock.withLock {
        // Compares by identity, so the same instance is never registered twice, though distinct
        // equal instances can be.
        if (callbacks.none { cb -> cb === callback }) {
            callbacks.add(callback)
        }
    }

    override fun stopDiscovery() {
        // The list is cleared under the lock, but the sources are stopped after releasing it, and
        // listeners are not told about the cleared list.
        lock.withLock {
            Timber.tag("Discovery Repository").d("Stopping device discovery")
            devices = mutableListOf()
        }
        mqttDeviceDiscovery.stop()
        bonjourDiscoverer.stop()
    }

    override fun findSlave(subjectId: String): DiscoveryDevice? = lock.withLock {
        // Returns the first slave whose subject set contains the id, or null if none does.
        return devices.firstOrNull { d -> d.subjectIds.contains(subjectId) && d.role == DeviceRole.SLAVE }
    }

    override fun resetLocalRole() {
        // The local record is reset before MQTT is told, so later pings from sendGroupPing carry
        // the undefined role and no subjects.
        localDevice.role = DeviceRole.UNDEFINED
        localDevice.subjectIds = emptySet()
        mqttDeviceDiscovery.resetRole()
    }

    override fun start(
        server: Server,
        extendedDeviceInfo: ExtendedDeviceInfo,
        groupId: String
    ) {
        // Fields are set before either source starts, because their callbacks read localDevice as
        // soon as events arrive.
        this.groupId = groupId
        deviceInfo = extendedDeviceInfo
        // The local device begins with an undefined role, an empty subject set and the current
        // time.
        localDevice = DiscoveryDevice(
            extendedDeviceInfo.deviceId,
            iosCoreVersion,
            Platform.ANDROID,
            DeviceRole.UNDEFINED,
            LinkedHashSet(),
            deviceInfoProvider.getDeviceName(),
            System.currentTimeMillis(),
            null,
            AppState.FOREGROUND,
        )

        mqttDeviceDiscovery.start(localDevice, mqttCallback)
        bonjourDiscoverer.start(groupId, localDevice, bonjourCallback)

        // Sends the ping that was requested before start(); pingPending then stays false, so a
        // request made before a later start() is not queued again.
        if (pingPending == true) {
            pingPending = false
            sendGroupPing()
        }
    }

    override fun hasSubject(subjectId: String): Boolean {
        return findSlave(subjectId) != null
    }

    override fun sendGroupPing() {
        if (::localDevice.isInitialized) {
            Timber.tag("Discovery Repository").d("Sending ping message to group")
            mqttDeviceDiscovery.ping(localDevice.role, localDevice.subjectIds)
            // Cancels any running timer so only one prune is pending; repeated pings within 15 s
            // push the prune back.
            checkDevicesJob?.cancel()
            checkDevicesJob = launch(CoroutineName("pongChecker")) {
                Timber.tag("Discovery Repository").d("Starting pong timer")
                delay(PONG_TIMEOUT_MS)
                checkLastPongs()
            }
        } else {
            Timber.w("Skipping ping to group, localDevice is not initialized")
            if (pingPending == null) {
                pingPending = true
            }
        }
    }

    override fun removeCallback(callback: DeviceDiscoveryCallback): Unit = lock.withLock {
        callbacks.removeIf { cb -> cb === callback }
    }

    override fun getDevices(subjectId: String?): List<DiscoveryDevice> = lock.withLock {
        if (subjectId != null) {
            // Both branches return a new list, so callers cannot change the stored one.
            return devices.filter { d -> d.subjectIds.contains(subjectId) }
        }
        return devices.toList()
    }

    override fun hasNonMasterDevice(deviceId: String): Boolean {
        // True only if the id is known and that entry's role is anything but MASTER; an unknown id
        // gives false.
        return devices.any { d -> d.deviceId == deviceId && d.role != DeviceRole.MASTER }
    }

    override fun containsDevice(deviceId: String): Boolean = lock.withLock {
        Timber.tag("Discovery Repository").d("All devices found during discovery: $devices")
        // Matches by deviceId alone, whatever the role or source.
        devices.any { device -> device.deviceId == deviceId }
    }
}
