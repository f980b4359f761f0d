/*
 * Holds one observable WebRTC video track that observers can subscribe to.
 */
package cz.talsator.monitoring.core.models

import androidx.lifecycle.MutableLiveData
import org.webrtc.VideoTrack

class MasterState {

    val videoTrack = MutableLiveData<VideoTrack>()
}
