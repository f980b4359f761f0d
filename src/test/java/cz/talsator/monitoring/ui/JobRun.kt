package cz.talsator.monitoring.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import app.usecase.GetAppStateUseCase
import app.usecase.RegisterUserUseCase
import app.usecase.TrialEligibilityUseCase
import backend.BackendStandIn
import com.android.billingclient.api.BillingClient
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import cz.talsator.annie3.R
import cz.talsator.monitoring.messenger.MessengerRepository
import cz.talsator.monitoring.ui.monitoring.PlayedDevice
import cz.talsator.monitoring.ui.monitoring.value
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.webrtc.PeerConnectionFactory
import timber.log.Timber
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.UUID

/** A test class run against the backend stand-in: started before the Application, Koin stopped after each test. */
abstract class BackendJob {
    companion object {
        lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendStandIn().start()
            System.setProperty("backend.url", backend.baseUrl)
            System.setProperty("connectivity.probe", "127.0.0.1:${backend.port}")
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            // Cleared after stopping, so that a later class does not read the URL of a server that
            // is gone.
            backend.stop()
            System.clearProperty("backend.url")
            System.clearProperty("connectivity.probe")
        }
    }

    /** The other devices a test plays; stopped after it, before Koin. */
    val played = mutableListOf<PlayedDevice>()

    @After
    fun stopApp() {
        BillingClient.clearTestPurchases()
        // The played devices stop before endApp stops Koin.
        played.forEach { it.stop() }
        endApp()
    }

    /**
     * The trailing space keeps prefixes apart: "POST v1/users/login" does not match "POST
     * v1/users/login/google …".
     */
    fun sent(prefix: String) = backend.received.filter { it.startsWith("$prefix ") }
}

/**
 * Ends the app as its process's end does, so that nothing of it runs on into the tests that follow: the screens left
 * open destroyed (their view models and collectors end), the messenger's connections closed, the microphone released,
 * its log trees uprooted, then Koin stopped.
 */
fun endApp() {
    val instrumentation = InstrumentationRegistry.getInstrumentation()
    // The stages run from most to least live, and each activity gets only the callbacks it still
    // lacks: resumed gets pause, stop and destroy; paused and started get stop and destroy;
    // stopped and created get only destroy.
    for (stage in listOf(Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED)) {
        // runCatching lets one activity that fails to end leave the others still ended.
        for (activity in ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) runCatching {
            if (stage == Stage.RESUMED) instrumentation.callActivityOnPause(activity)
            if (stage != Stage.STOPPED && stage != Stage.CREATED) instrumentation.callActivityOnStop(activity)
            instrumentation.callActivityOnDestroy(activity)
        }
    }
    // If Koin is not running, there is nothing to close and this block is skipped.
    GlobalContext.getOrNull()?.let { koin ->
        runCatching { koin.get<MessengerRepository>().disconnect() }
        koin.get<PeerConnectionFactory>().dispose()
    }
    // Timber's trees are global, so without this each test's trees would stay planted for the
    // next.
    Timber.uprootAll()
    stopKoin()
}

/** The device registered as at Splash; then [email]'s signed-up account, or an anonymous user ("continue without pairing"). */
fun newUser(registered: Boolean, email: String = "${UUID.randomUUID()}@example.com") {
    // The Application is created before GlobalContext.get(), which throws if no Koin is running.
    RuntimeEnvironment.getApplication()
    val koin = GlobalContext.get()
    splash()
    runBlocking {
        if (registered) {
            koin.get<RegisterUserUseCase>().execute(RegisterUserUseCase.Input(email, "password1", false)).value()
        } else {
            koin.get<TrialEligibilityUseCase>().execute().value()
        }
    }
    // Run again so that the app state is read with the new user in place.
    splash()
}

/** Splash's start (the device registered, the settings read, the messenger asked to connect), and its connection made, as the next screens find it; its result. */
fun splash() = runBlocking { GlobalContext.get().get<GetAppStateUseCase>().execute() }.also {
    waitFor("the messenger connected") { GlobalContext.get().get<MessengerRepository>().isConnected() }
}

/** Idles the main looper, its clock moved on by [step] each round, until [done] holds (at most ~10 s). */
fun waitFor(what: String = "condition not met", step: Duration = Duration.ZERO, done: () -> Boolean) {
    // There are 200 rounds with a 50 ms sleep each, about 10 s of wall time. With step ZERO only
    // tasks already due run, and the clock stays put.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        if (done()) return
        Thread.sleep(50)
    }
    throw AssertionError("never: $what")
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** A request to the backend stand-in, as another device makes it; the reply's text. */
fun call(method: String, path: String, body: String? = null, token: String? = null) =
    (URL(BackendJob.backend.baseUrl + path).openConnection() as HttpURLConnection).run {
        requestMethod = method
        token?.let { setRequestProperty("Authorization", "Bearer $it") }
        body?.let {
            doOutput = true
            // Headers must be set before the output stream is opened.
            setRequestProperty("Content-Type", "application/json")
            outputStream.use { o -> o.write(it.toByteArray()) }
        }
        // Reading the reply sends the request. For a 4xx or 5xx status, HttpURLConnection throws
        // here.
        inputStream.bufferedReader().readText()
    }

/** [body] posted to the backend stand-in as JSON; its reply. */
fun post(path: String, body: String): JsonObject = JsonParser.parseString(call("POST", path, body)).asJsonObject

/** [type]'s screen started, with [extras] if given, as the app starts it. */
fun <T : Activity> start(type: Class<T>, extras: Bundle? = null): T =
    Robolectric.buildActivity(type, extras?.let { Intent(RuntimeEnvironment.getApplication(), type).putExtras(it) }).setup().get()

/** The dialog of type [D] that [activity] shows, once it shows it. */
inline fun <reified D : DialogFragment> dialog(activity: FragmentActivity): D {
    var found: D? = null
    waitFor(D::class.java.simpleName) {
        // Only a dialog that is showing counts. A dismissed fragment still held by the manager is
        // skipped.
        found = activity.supportFragmentManager.fragments.filterIsInstance<D>().firstOrNull { it.dialog?.isShowing == true }
        found != null
    }
    // This never fails: waitFor returns only once found is set, and throws otherwise.
    return found!!
}

/** A tap on the dialog's button [id]. */
fun DialogFragment.press(id: Int = R.id.btn_positive) = tap(requireDialog().requireViewById<View>(id))

/**
 * Gives the first fragment of type T, or null if there is none.
 */
inline fun <reified T> FragmentActivity.shown(): T? = supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

/** A click that the app's debounced listeners take (their clock moved past the debounce interval first). */
fun tap(view: View) {
    // Each tap moves the clock on 2 s, so a second tap is not swallowed by the debounce after the
    // first.
    org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
    view.performClick()
    // Runs what the click posted to the main looper.
    idle()
}
