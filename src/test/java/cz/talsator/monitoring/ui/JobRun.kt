package cz.talsator.monitoring.ui

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.usecase.GetAppStateUseCase
import app.usecase.RegisterUserUseCase
import app.usecase.TrialEligibilityUseCase
import backend.BackendStandIn
import cz.talsator.monitoring.ui.monitoring.value
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** A job run against the backend stand-in: started before the Application, Koin stopped after each test. */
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
            backend.stop()
            System.clearProperty("backend.url")
            System.clearProperty("connectivity.probe")
        }
    }

    @After
    fun tearDown() = stopKoin()

    /** The device registered as at Splash; then a signed-up account, or an anonymous user ("continue without pairing"). */
    fun newUser(registered: Boolean) = runBlocking {
        RuntimeEnvironment.getApplication()
        val koin = GlobalContext.get()
        koin.get<GetAppStateUseCase>().execute()
        if (registered) {
            koin.get<RegisterUserUseCase>().execute(RegisterUserUseCase.Input("${UUID.randomUUID()}@example.com", "password1", false)).value()
        } else {
            koin.get<TrialEligibilityUseCase>().execute().value()
        }
        koin.get<GetAppStateUseCase>().execute()
    }

    fun sent(prefix: String) = backend.received.filter { it.startsWith("$prefix ") }
}

/** Idles the main looper until [done] holds (at most ~10 s). */
fun until(what: String, done: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
    throw AssertionError("never: $what")
}

inline fun <reified T> FragmentActivity.shown(): T? = supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

/** A click that the app's debounced listeners take (their clock moved past the debounce interval first). */
fun tap(view: android.view.View) {
    org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2))
    view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
