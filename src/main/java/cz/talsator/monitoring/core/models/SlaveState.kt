/*
 * Collects the observable state of one device as LiveData holders that other code can read,
 * observe and update. It covers connection, camera and orientation, three video tracks, battery,
 * connectivity, activity, motion and notification settings. Holders built with an argument, such
 * as a 60 interval or FRONT orientation, are given that starting value. Bare MutableLiveData
 * holders have no value until one is set.
 */
package cz.talsator.monitoring.core.models

import androidx.lifecycle.MutableLiveData
import app.analytics.DefaultLiveData
import cz.talsator.monitoring.device.models.Camera
import cz.talsator.monitoring.device.models.Orientation
import cz.talsator.monitoring.messenger.models.ActiveState
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.ConnectivityState
import cz.talsator.monitoring.messenger.models.MotionState
import cz.talsator.monitoring.messenger.models.StatusMessageData
import org.webrtc.VideoTrack

class SlaveState {

    private companion object {
        /**
         * Shared starting orientation for every instance, kept private to this class.
         */
        val defaultOrientation = Orientation.FRONT
    }

    val connectionState = MutableLiveData<ConnectionState>()
    val orientation = DefaultLiveData(defaultOrientation)
    val camera = MutableLiveData<Camera>()
    val enabled = MutableLiveData(false)

    val primaryVideoTrack = MutableLiveData<VideoTrack>()
    val secondaryVideoTrack = MutableLiveData<VideoTrack>()
    val tertiaryVideoTrack = MutableLiveData<VideoTrack>()

    val integerState = MutableLiveData<Int>()
    val intervalSeconds = DefaultLiveData(60)
    val notificationsSettings = DefaultLiveData(MonitorNotificationsSettings())
    val byteState = MutableLiveData<Byte>()
    val battery = DefaultLiveData(StatusMessageData.Battery())
    val connectivityState = MutableLiveData<ConnectivityState>()
    val activeState = DefaultLiveData(ActiveState.UNKNOWN)
    /**
     * Unit-typed holders carry no data, so setting one only notifies its observers.
     */
    val unitSignal = MutableLiveData<Unit>()

    val stringState = MutableLiveData<String>()

    val unitEvent = MutableLiveData<Unit>()
    val motionState = MutableLiveData(MotionState.OFF)
    val flagState = MutableLiveData(false)
}
