/*
 * Turns recorded WebRTC audio into a once-per-second average loudness in dB. Each sample buffer is
 * handed to a conflated actor, which converts it to a level, collects the levels and passes their
 * mean to onAverageAudioLevelChanged.
 */
package cz.talsator.monitoring.webrtc.media

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.log10
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.channels.consumeEach
import org.webrtc.audio.JavaAudioDeviceModule

object VolumeCallback : JavaAudioDeviceModule.SamplesReadyCallback {

    private var lastUpdateTime: Long = 0
    private val intervalMillis = TimeUnit.SECONDS.toMillis(1)
    var onAverageAudioLevelChanged: (offsetDb: Int) -> Unit = {}

    private val levels = mutableListOf<Double>()
    /**
     * CONFLATED keeps only the newest pending buffer, so buffers arriving while the actor is busy
     * are dropped rather than queued, and trySend never blocks the audio thread.
     */
    private val samplesChannel = GlobalScope.actor<ByteBuffer>(CoroutineName("volumeActor"), Channel.CONFLATED) {
        consumeEach { msg ->
            with(msg.asShortBuffer()) {
                // Silence gives a mean of 0, and log10(0) is negative infinity, which coerceIn
                // clamps to -120.
                val level = computePowerDb(this).coerceIn(-120.0, 0.0)
                levels.add(level)

                val currentTime = System.currentTimeMillis()
                // lastUpdateTime starts at 0, so the first buffer reports at once; after that a
                // report needs more than 1000 ms. toInt truncates toward zero, so an average of
                // -6.9 reports -6.
                if (currentTime - lastUpdateTime > intervalMillis) {
                    val offsetDb = levels.average().toInt()
                    onAverageAudioLevelChanged(offsetDb)
                    lastUpdateTime = currentTime
                    levels.clear()
                }
            }
        }
    }

    // Mean absolute amplitude relative to full scale, in dB
    private fun computePowerDb(
        audioData: ShortBuffer,
    ): Double {
        val sampleSquareSum = (0 until audioData.capacity()).sumOf { abs(audioData.get(it).toDouble()) }
        val rms = sampleSquareSum / audioData.capacity()
        // A mean magnitude of 16384 gives 20 * log10(16384 / 32767), about -6 dB; full scale gives
        // 0.
        return 20.0 * log10(rms / Short.MAX_VALUE)
    }

    private fun sendSamples(byteBuffer: ByteBuffer) {
        samplesChannel.trySend(byteBuffer)
    }

    override fun onWebRtcAudioRecordSamplesReady(samples: JavaAudioDeviceModule.AudioSamples) {
        // wrap shares samples.data without copying; asShortBuffer later reads it as 16-bit samples
        // in native byte order.
        val byteBuffer = ByteBuffer
            .wrap(samples.data)
            .order(ByteOrder.nativeOrder())

        sendSamples(byteBuffer)
    }
}
