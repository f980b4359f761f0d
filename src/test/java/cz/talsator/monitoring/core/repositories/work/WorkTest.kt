package cz.talsator.monitoring.core.repositories.work

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.waitFor
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * What the worker tests share: the backend stand-in, a validated network (WorkManager's CONNECTED constraint asks
 * for one) and WorkManager on Robolectric's clock, so that a test moves time on instead of waiting.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["androidx.work"])
abstract class WorkTest : BackendJob() {
    @Before
    fun validateNetwork() {
        // Adds VALIDATED to the active network and stores the capabilities back on the shadow.
        // Without it, work that needs CONNECTED never runs.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)!!
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Runs [block] off the main thread, idling the main looper (the billing flow starts there) until it ends. */
    fun <T> offMain(block: suspend CoroutineScope.() -> T): T {
        // On IO, so this thread stays free for waitFor to idle the main looper while the block
        // runs.
        val job = CoroutineScope(Dispatchers.IO).async(block = block)
        waitFor("not done") { job.isCompleted }
        // Already complete, so await returns at once, or rethrows the block's exception.
        return runBlocking { job.await() }
    }

    /** Moves the clock on by [step] a round, letting WorkManager run, until [done] (at most ~10 s). */
    fun <T : Any> advanceUntil(step: Duration, done: () -> T?): T {
        var result: T? = null
        // result holds the value from the round that ended the wait.
        waitFor("work did not finish", step) { done().also { result = it } != null }
        return result!!
    }
}
