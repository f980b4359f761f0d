package cz.talsator.monitoring.ui

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.usecase.RemoveDeviceUseCase
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.access.EntryAccessActivity
import cz.talsator.monitoring.ui.billing.CartBillingActivity
import cz.talsator.monitoring.ui.dashboard.DashboardActivity
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.main.fragments.explore.ExploreFragment
import cz.talsator.monitoring.ui.main.fragments.records.RecordsFragment
import cz.talsator.monitoring.ui.pairing.fragments.start.StartPairingFragment
import cz.talsator.monitoring.ui.settings.AppSettingsActivity
import cz.talsator.monitoring.ui.settings.faq.FaqFragment
import cz.talsator.monitoring.ui.settings.fragments.SettingsListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The older screens that the live navigation no longer reaches: each opens and does what its code sets out to do. */
@RunWith(RobolectricTestRunner::class)
class OlderScreensTest : BackendJob() {
    @Test
    fun olderScreensOpenAndWork() {
        RuntimeEnvironment.getApplication()
        // The old pairing start, on a new device: skipping pairing makes an anonymous user and opens the dashboard.
        val entry = start(EntryAccessActivity::class.java)
        fun show(fragment: Fragment) = fragment.also {
            entry.supportFragmentManager.beginTransaction().replace(android.R.id.content, it).commitNow()
        }
        tap(show(StartPairingFragment()).requireView().findViewById<View>(R.id.skip_pairing)!!)
        waitFor("dashboard opened") { shadowOf(entry).peekNextStartedActivity() != null }
        assertEquals(DashboardActivity::class.java.name, shadowOf(entry).nextStartedActivity.component!!.className)
        for (placeholder in listOf(RecordsFragment(), ExploreFragment())) assertTrue(show(placeholder).isResumed)

        // The old dashboard (on its debug base): the debug button shows in this debug build; settings opens the settings tab.
        val dashboard = start(DashboardActivity::class.java)
        waitFor("dashboard shown") { dashboard.findViewById<View>(R.id.debug_menu_button)!!.isShown }
        tap(dashboard.findViewById<View>(R.id.app_settings)!!)
        assertTrue(generateSequence { shadowOf(dashboard).nextStartedActivity }.any {
            it.component!!.className == MainActivity::class.java.name && it.getSerializableExtra("tab") == MainActivity.MainTabs.SETTINGS
        })
        fun cart(screen: DashboardActivity) = shadowOf(screen.requireViewById<ImageView>(R.id.cart).drawable).createdFromResId
        assertEquals(R.drawable.ic_cart, cart(dashboard))

        // The old settings list opens its screens in the settings activity.
        val settings = start(AppSettingsActivity::class.java)
        settings.showFragment(SettingsListFragment())
        waitFor("list shown") { settings.findViewById<View>(R.id.faq) != null }
        settings.findViewById<View>(R.id.faq)!!.performClick()
        waitFor("faq shown") { settings.supportFragmentManager.findFragmentById(R.id.container) is FaqFragment }

        // The trial used up, the dashboard offers the plans and its cart shows the expired one, its loads done.
        runBlocking { GlobalContext.get().get<RemoveDeviceUseCase>().execute(0) }
        val expired = start(DashboardActivity::class.java)
        waitFor("plans offered") { generateSequence { shadowOf(expired).nextStartedActivity }.any { it.component!!.className == CartBillingActivity::class.java.name } }
        repeat(20) { Thread.sleep(100); idle() }
        assertEquals(R.drawable.ic_cart_expired, cart(expired))
    }
}
