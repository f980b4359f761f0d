/*
 * Declares the Koin singletons for the WebRTC layer: a shared EGL context, the peer connection
 * factory built on it, the media sources taken from that factory, the Camera2 enumerator, the
 * media manager and the capabilities provider. Koin resolves each get() by type from these and
 * other modules, so construction follows dependencies rather than declaration order.
 */
package cz.talsator.monitoring.webrtc

import cz.talsator.monitoring.webrtc.media.MediaManagerImpl
import cz.talsator.monitoring.webrtc.media.VideoStreamController
import cz.talsator.monitoring.webrtc.media.VolumeCallback
import cz.talsator.monitoring.webrtc.models.MediaSources
import cz.talsator.monitoring.webrtc.peerconnection.factories.RtcMediaConstraintsFactory
import org.koin.dsl.module
import org.webrtc.Camera2Enumerator
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import org.webrtc.audio.JavaAudioDeviceModule

private val webrtcModule = module {
    single<PeerConnectionFactory> {
        // WebRTC must be initialized with the application context before the builder creates a
        // factory. Doing it inside this singleton ties initialization to the first request for the
        // factory.
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(get())
                .createInitializationOptions()
        )
        PeerConnectionFactory.builder()
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(get<EglBase>().eglBaseContext))
            .setVideoEncoderFactory(
                DefaultVideoEncoderFactory(
                    get<EglBase>().eglBaseContext,
                    true,
                    true
                )
            )
            .setAudioDeviceModule(
                JavaAudioDeviceModule.builder(get())
                    .setSamplesReadyCallback(VolumeCallback)
                    .createAudioDeviceModule()
            )
            .createPeerConnectionFactory()
    }

    single<MediaSources> {
        val factory = get<PeerConnectionFactory>()
        val constraints = RtcMediaConstraintsFactory.createConstraints(false)
        // The video source is created with isScreencast false, so it expects camera frames rather
        // than screen capture.
        MediaSources(factory.createVideoSource(false), factory.createAudioSource(constraints))
    }

    // This one EGL context is shared by the decoder factory, the encoder factory and
    // Camera2Capabilities.
    single<EglBase> {
        EglBase.create()
    }

    single<Camera2Enumerator> {
        Camera2Enumerator(get())
    }

    single<VideoStreamController> {
        MediaManagerImpl(
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    single<CapabilitiesProvider> {
        // The arguments resolve to CameraManager, EglBase, Camera2Enumerator and
        // PeerConnectionFactory. Requiring the factory means it, and with it WebRTC
        // initialization, exists before codecs are queried.
        Camera2Capabilities(get(), get(), get(), get())
    }
}

fun getWebrtcModule() = webrtcModule
