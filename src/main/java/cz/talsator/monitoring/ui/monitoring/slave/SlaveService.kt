/*
 * Runs the monitored side of a session as a foreground service: on first bind it reads the initial
 * settings from the intent, builds a monitoring repository for the subject, and wires battery,
 * network and audio-level sources into it. Data flows both ways: the repository reports back
 * through slaveCallback, which posts into the shared slaveState LiveData that bound clients
 * observe, while launched coroutines push battery, connectivity and volume readings to the
 * repository. onCreate switches the device audio into communication mode with speakerphone and
 * audio focus, and onDestroy restores it before blocking until the repository is stopped. Bound
 * clients reach the public setters through SlaveBinder.
 */
package cz.talsator.monitoring.ui.monitoring.slave

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.BatteryManager
import android.os.Binder
import android.os.IBinder
import android.telephony.TelephonyManager

import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat

import app.monitoring.mapping.toStatusNotifications

import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.InitialMonitoringSettings
import cz.talsator.monitoring.core.models.MonitorNotificationsSettings
import cz.talsator.monitoring.core.models.SlaveState
import cz.talsator.monitoring.core.repositories.monitoring.helpers.VolumeTransformer
import cz.talsator.monitoring.core.repositories.monitoring.slave.SlaveMonitoringCallback
import cz.talsator.monitoring.core.repositories.monitoring.slave.SlaveMonitoringRepository
import cz.talsator.monitoring.core.repositories.monitoring.slave.SlaveMonitoringRepositoryImpl
import cz.talsator.monitoring.core.services.NotificationService
import cz.talsator.monitoring.device.models.Orientation
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.helpers.NotificationHelper
import cz.talsator.monitoring.messenger.models.ActiveState
import cz.talsator.monitoring.messenger.models.BatteryState
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.ConnectivityState
import cz.talsator.monitoring.messenger.models.StatusMessageData
import cz.talsator.monitoring.webrtc.media.VolumeCallback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import cz.talsator.monitoring.messenger.local.MqttBroker

import org.koin.core.component.inject
import org.webrtc.VideoTrack

import timber.log.Timber

import app.usecase.SyncSubjectUseCase

import java.util.concurrent.TimeUnit

class SlaveService : NotificationService() {
	
	companion object {
		/**
		 * Length of the hold started by resumePolling: 10 seconds, that is 10000 ms.
		 */
		private val delayMillis = TimeUnit.SECONDS.toMillis(10)
	}
	
	/**
	 * Set only by onSpeakingChanged, so it mirrors the last value the repository reported.
	 */
	var speaking = false
	/**
	 * Lazily created and shared with bound clients, which observe its LiveData fields; every
	 * callback and setter in this service writes into it.
	 */
	val slaveState by lazy { SlaveState() }
	
	/**
	 * Guards the one-time setup in onBind, so later binds only increment clientCount and reuse the
	 * existing repository and registrations.
	 */
	private var initialized = false
	private var subject: Subject? = null
	/**
	 * Stays null when the bind intent has no initial settings or no subject; every use goes
	 * through ?., so those calls then do nothing.
	 */
	private var repository: SlaveMonitoringRepository? = null
	/**
	 * True except during the hold started by resumePolling; the audio-level callback changes
	 * activeState only while it is true.
	 */
	private var loopRunning = true
	/**
	 * Incremented in onBind and decremented in onUnbind; it is only logged in onDestroy.
	 */
	private var clientCount = 0
	
	private val audioManager: AudioManager by inject()
	private val connectivityManager: ConnectivityManager by inject()
	private val syncSubjectUseCase: SyncSubjectUseCase by inject()
	private val mqttBroker: MqttBroker by inject()
	private val notificationHelper: NotificationHelper by inject()
	private val telephonyManager: TelephonyManager by inject()
	/**
	 * Read from a resource and compared against the 0–100 battery percentage computed in
	 * batteryReceiver.
	 */
	private val batteryCriticalLevel by lazy {
		resources.getInteger(R.integer.battery_level_critical)
	}
	
	private val binder = SlaveBinder()
	
	private var audioFocusRequest: AudioFocusRequestCompat? = null
	/**
	 * These two hold the audio setup captured in onCreate so that onDestroy can put it back.
	 */
	private var previousAudioMode = AudioManager.MODE_NORMAL
	private var previousSpeakerphoneOn = false
	
	override val openActivityIntent: Intent by lazy { Intent(this, SlaveActivity::class.java) }
	override val quitServiceIntent: Intent by lazy { Intent(this, SlaveService::class.java) }
	
	private val slaveCallback = object : SlaveMonitoringCallback {
		override fun onAudioLevelChanged(level: Int) {
			slaveState.intervalSeconds.postValue(level)
		}
		
		override fun onConnectionStateChanged(state: ConnectionState) {
			slaveState.connectionState.postValue(state)
		}
		
		override fun onNotificationsSettingsChanged(monitorNotifications: MonitorNotificationsSettings) {
			slaveState.notificationsSettings.postValue(monitorNotifications)
		}
		
		override fun onCameraOrientationChanged(cameraOrientation: Orientation) {
			// Uses setValue rather than postValue, so the new orientation is readable at once, as
			// onCameraChanged relies on when it reads it.
			slaveState.orientation.value = cameraOrientation
		}
		
		override fun onMotionDetectionChanged(enabled: Boolean) {
			Timber.d("Slave Service: Motion detection settings: $enabled")
			slaveState.flagState.postValue(enabled)
		}
		
		override fun onCameraChanged(currentCameraId: String) {
			// Switching cameras flips between front and back facing
			val newOrientation = when (slaveState.orientation.value!!) {
				Orientation.FRONT -> Orientation.BACK
				Orientation.BACK -> Orientation.FRONT
				Orientation.OTHER -> Orientation.OTHER
			}
			
			slaveState.orientation.postValue(newOrientation)
			slaveState.stringState.postValue(currentCameraId)
		}
		
		override fun onUnitEvent() {
			slaveState.unitEvent.postValue(Unit)
		}
		
		override fun onByteStateChanged(value: Byte, flag: Boolean) {
			slaveState.byteState.postValue(value)
		}
		
		override fun onConnectivityStateChanged(state: ConnectivityState) {
			slaveState.connectivityState.postValue(state)
		}
		
		override fun onStopped() {
			slaveState.unitSignal.postValue(Unit)
			
			// Ends both the foreground state and the service when the repository reports that
			// monitoring stopped.
			stopForeground(true)
			stopSelf()
		}
		
		override fun onSpeakingChanged(
			speaking: Boolean,
			localVideoTrack: VideoTrack,
			remoteVideoTrack: VideoTrack,
		) {
			Timber.d("Slave Service: Speak video changed: $speaking")
			
			this@SlaveService.speaking = speaking
			
			// Speaking puts local video in tertiary and remote in primary; not speaking puts
			// remote in tertiary and local back in secondary, the slot handleInitialSettings first
			// filled from the repository.
			slaveState.apply {
				if (speaking) {
					tertiaryVideoTrack.postValue(localVideoTrack)
					primaryVideoTrack.postValue(remoteVideoTrack)
				} else {
					tertiaryVideoTrack.postValue(remoteVideoTrack)
					secondaryVideoTrack.postValue(localVideoTrack)
				}
			}
		}
	}
	
	private val batteryReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			// Each ACTION_BATTERY_CHANGED broadcast is handled in the service's coroutine scope,
			// so the repository call runs off the receiver callback.
			launch {
				val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
				val rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0).toFloat()
				val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1).toFloat()
				val batteryState = BatteryStateMapper.fromStatus(status)
				// Percentage from level over scale; for example level 45 with scale 100 gives 0.45
				// × 100 = 45. The scale defaults to 1 when the extra is absent.
				val batteryLevel = ((rawLevel / scale) * 100).toInt().toByte()
				
				val battery = StatusMessageData.Battery(batteryLevel, batteryState)
				val unplugged = batteryState == BatteryState.STATE_UNPLUGGED
				val lowBattery = batteryLevel < batteryCriticalLevel
				// Requires notification settings to have been posted already, otherwise the !!
				// throws; each flag only allows a notification when its condition also holds.
				val notificationsSettings = slaveState.notificationsSettings.value!!
				val notifyLowBattery = notificationsSettings.batteryLowLevel && lowBattery
				val notifyUnplugged = notificationsSettings.unpluggedFromBatteryCharging && unplugged
				
				repository?.updateBatteryStatus(battery, notifyUnplugged, notifyLowBattery)
				slaveState.battery.postValue(battery)
			}
		}
	}
	
	private val networkCallback = object : ConnectivityManager.NetworkCallback() {
		private fun handleCapabilities(capabilities: NetworkCapabilities?) {
			launch {
				val repo = this@SlaveService.repository
				
				// When the repository is missing, the ?. call below does nothing, so STATE_UNKNOWN
				// is only sent when capabilities are null because the network was lost.
				if (capabilities == null || repo == null) {
					repository?.setConnectivityState(ConnectivityState.STATE_UNKNOWN)
				} else {
					// Capabilities are classified together with telephony information, then mapped
					// to the ConnectivityState sent to the repository.
					val state = BatteryStateMapper.toConnectivityState(
						ConnectivityHelper.determineState(capabilities, telephonyManager)
					)
					
					repo.setConnectivityState(state)
				}
			}
		}
		
		override fun onCapabilitiesChanged(
			network: Network,
			networkCapabilities: NetworkCapabilities,
		) {
			handleCapabilities(networkCapabilities)
		}
		
		override fun onLost(network: Network) {
			handleCapabilities(null)
		}
	}
	
	/**
	 * Local binding: clients get the service instance itself and call its public methods directly.
	 */
	inner class SlaveBinder : Binder() {
		val service: SlaveService
			get() = this@SlaveService
	}
	
	override fun onBind(intent: Intent): IBinder {
		super.onBind(intent)
		
		Timber.d("Slave Service: onBind()")
		clientCount += 1
		
		if (!initialized) {
			// Only the intent of the first bind supplies initial settings; later intents never
			// reach handleInitialSettings.
			handleInitialSettings(intent)
			initialized = true
		}
		
		return binder
	}
	
	private fun handleInitialSettings(intent: Intent) {
		intent.getParcelableExtra<InitialMonitoringSettings>("initial_monitoring_settings")?.let {
			subject = it.subject
			
			// The repository is created before the broker, network callback, battery receiver and
			// volume callback are set up, so their first events can already reach it.
			subject?.let { subj ->
				repository = SlaveMonitoringRepositoryImpl(
					subjectId = subj.id,
					serversSettings = it.serverSettings,
					extendedDeviceInfo = it.extendedDeviceInfo,
					slaveMonitoringCallback = slaveCallback,
					coroutineScope = CoroutineScope(Dispatchers.Default)
				)
				
				// Fills the secondary slot with the repository's video track before any speaking
				// change replaces it.
				slaveState.secondaryVideoTrack.value = repository!!.videoTrack
				
				Timber.d("Slave Service: Slave repository created")
			}
		}
		
		startVolumeCapture()
		
		// Removing NET_CAPABILITY_NOT_VPN from the request lets VPN networks trigger the callback
		// as well.
		connectivityManager.registerNetworkCallback(
			NetworkRequest.Builder()
				.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
				.build(),
			networkCallback,
		)
		
		registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
		
		// Replaces the global volume listener; onDestroy resets it to an empty lambda so this
		// service is no longer reached.
		VolumeCallback.onAverageAudioLevelChanged = {
			launch {
				val integerLevel = VolumeTransformer.convertLevelIn(it)
				
				slaveState.integerState.postValue(integerLevel)
				repository?.setAudioLevel(it)
				
				// The threshold is read from intervalSeconds, which setThreshold and
				// onAudioLevelChanged post to; it must hold a value or the !! throws.
				val threshold = slaveState.intervalSeconds.value!!
				val audioState = if (integerLevel >= threshold) {
					Timber.d("Audio level $integerLevel >= threshold $threshold")
					
					ActiveState.ACTIVE
				} else {
					Timber.d("Audio level $integerLevel < $threshold")
					
					ActiveState.INACTIVE
				}
				
				// Only a real change is sent, and none during the hold. For example level 40
				// against threshold 30 gives ACTIVE; if the last state was INACTIVE, ACTIVE is
				// posted, the 10-second hold starts, and a notification is requested when
				// slaveAwake is set.
				if (slaveState.activeState.value != audioState && loopRunning) {
					slaveState.activeState.postValue(audioState)
					if (audioState == ActiveState.ACTIVE) {
						resumePolling()
					}
					
					val shouldPlayNotification = audioState == ActiveState.ACTIVE
							&& slaveState.notificationsSettings.value!!.slaveAwake
					
					repository?.setActiveState(audioState, shouldPlayNotification)
				}
			}
		}
		
		when (intent.action) {
			"close" -> Timber.d("Slave Service: End monitoring")
			else -> Timber.d("Slave Service: Unknown action ${intent.action}")
		}
	}
	
	// Holds off further active state changes for delayMillis, then stops itself
	private fun resumePolling() {
		launch {
			while (isActive) {
				loopRunning = false
				
				delay(delayMillis)
				
				loopRunning = true
				
				cancel()
			}
		}
	}
	
	private fun startVolumeCapture() {
		launch {
			// The repository connects to the local broker from the lambda passed to start.
			mqttBroker.start {
				repository?.connectToLocalMqttBroker()
			}
		}
	}
	
	private fun logAudioFocus(focusChange: Int) {
		Timber.d("Audio focus changed to $focusChange")
	}
	
	fun setRecordingEnabled(recordingEnabled: Boolean) {
		launch {
			repository?.setPreviewEnabled(recordingEnabled)
		}
	}
	
	/**
	 * Despite its name, it asks the repository to switch the camera.
	 */
	fun releaseRepository() {
		launch {
			repository?.switchCamera()
		}
	}
	
	fun setSpeakerphone(on: Boolean) {
		launch {
			// Maps the flag to a torch value of 100 or 0.
			repository?.setTorch(if (on) 100.toByte() else 0)
		}
	}
	
	override fun applySettings(settings: MonitorNotificationsSettings) {
		launch {
			slaveState.notificationsSettings.postValue(settings)
			repository?.updateNotificationSettings(settings.toStatusNotifications())
		}
	}
	
	override fun setMonitoringEnabled(enabled: Boolean) {
		launch {
			slaveState.flagState.postValue(enabled)
			repository?.setMotionDetection(enabled)
		}
	}
	
	override fun onCreate() {
		super.onCreate()
		
		Timber.d("Slave Service: onCreate()")
		
		previousAudioMode = audioManager.mode
		previousSpeakerphoneOn = audioManager.isSpeakerphoneOn
		audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
		audioManager.isSpeakerphoneOn = true
		
		AudioManagerCompat.requestAudioFocus(
			audioManager, AudioFocusRequestCompat
				.Builder(AudioManager.AUDIOFOCUS_GAIN)
				.setOnAudioFocusChangeListener(::logAudioFocus)
				.setWillPauseWhenDucked(false)
				.setAudioAttributes(
					AudioAttributesCompat.Builder()
						.setUsage(AudioAttributesCompat.USAGE_VOICE_COMMUNICATION)
						.setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
						.setFlags(0)
						.build()
				)
				.build()
				.also { audioFocusRequest = it }
		)
		
		startForeground(
			26895,
			notificationHelper.createServiceNotification(openActivityPendingIntent, quitServicePendingIntent)
		)
	}
	
	override fun onDestroy() {
		Timber.d("Slave Service: onDestroy(). Connected clients count: $clientCount")
		
		// Audio focus, speakerphone and mode are restored before the blocking teardown, using the
		// values saved in onCreate.
		audioFocusRequest?.let { AudioManagerCompat.abandonAudioFocusRequest(audioManager, it) }
		audioFocusRequest = null
		audioManager.isSpeakerphoneOn = previousSpeakerphoneOn
		audioManager.mode = previousAudioMode
		
		// Blocks the calling thread until the repository calls below finish, so teardown completes
		// before super.onDestroy runs.
		runBlocking {
			Timber.d("Slave Service: Start of destroy")
			
			repository?.setTorch(0)
			
			// Both registrations happen only on first bind, so a service destroyed without a bind
			// lands in the catch; an exception from the first call also skips the second.
			try {
				unregisterReceiver(batteryReceiver)
				connectivityManager.unregisterNetworkCallback(networkCallback)
			} catch (e: Exception) {
				Timber.e("Battery receiver not registered yet")
			}
			
			// Requires notification settings to be set; the final settings are sent, then the
			// slaveDisconnect flag tells stopMonitoring whether to notify about the disconnect.
			val notifications = slaveState.notificationsSettings.value!!.toStatusNotifications()
			repository?.updateNotificationSettings(notifications)
			
			repository?.stopMonitoring(slaveState.notificationsSettings.value!!.slaveDisconnect)
			VolumeCallback.onAverageAudioLevelChanged = { }
			mqttBroker.stop()
			
			syncSubjectUseCase.execute()
			
			stopForeground(true)
			stopSelf()
			
			Timber.d("Slave Service: End of destroy")
		}
		
		super.onDestroy()
	}
	
	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		Timber.d("Slave Service: onStartCommand()")
		return super.onStartCommand(intent, flags, startId)
	}
	
	override fun onUnbind(intent: Intent?): Boolean {
		Timber.d("Slave Service: onUnbind()")
		// Only bookkeeping for the log in onDestroy; unbinding releases nothing here.
		clientCount -= 1
		return super.onUnbind(intent)
	}
	
	override fun setThreshold(threshold: Int) {
		launch {
			// Stored in intervalSeconds, the same LiveData the audio-level callback compares
			// levels against.
			slaveState.intervalSeconds.postValue(threshold)
			repository?.setAudioThreshold(threshold)
		}
	}
}
