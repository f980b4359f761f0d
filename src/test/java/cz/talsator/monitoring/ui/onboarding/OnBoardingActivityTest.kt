package cz.talsator.monitoring.ui.onboarding

import android.Manifest
import android.view.View
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import cz.talsator.annie3.R
import cz.talsator.monitoring.device.models.BuildType
import cz.talsator.monitoring.ui.idle
import cz.talsator.monitoring.ui.splash
import cz.talsator.monitoring.ui.start
import cz.talsator.monitoring.ui.tap
import cz.talsator.monitoring.ui.waitFor
import cz.talsator.monitoring.viewModelsModule
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.ui.pairing.AppRun
import cz.talsator.monitoring.ui.splash.SplashActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Onboarding as this debuggable build runs it: the pages are left out, so the permissions are asked at once; skipping
 * marks onboarding done, opens pairing, and the next launch goes past it. Test and release builds show the pages.
 */
@RunWith(RobolectricTestRunner::class)
class OnBoardingActivityTest : AppRun() {

    @Test
    fun skipMarksOnboardingDoneAndOpensPairing() {
        // The launch runs first and sets up the app's storage, as on a phone.
        splash()
        val controller = Robolectric.buildActivity(OnBoardingActivity::class.java).setup()
        val activity = controller.get()
        // The system calls this when the window's enter animation ends; Robolectric does not animate.
        activity.onEnterAnimationComplete()
        waitFor("the permission request") { shadowOf(activity).lastRequestedPermission != null }
        assertTrue(Manifest.permission.CAMERA in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.next).visibility)

        tap(activity.requireViewById<View>(R.id.skip))
        waitFor("onboarding marked done") { runBlocking { koin.get<UserRepository>().isOnboardingDone() } }
        assertEquals("PairingActivity", nextScreen(activity))
        // Turned afterwards, the screen opens pairing no more.
        val turned = controller.recreate().get().apply { onEnterAnimationComplete() }
        idle()
        assertTrue(generateSequence { shadowOf(turned).nextStartedActivity }.none { it.component != null })
        assertEquals("PairingActivity", nextScreen(start(SplashActivity::class.java)))
    }

    @Test
    fun aTestBuildShowsThePagesAndAsksForThePermissionsOnTheLast() {
        splash()
        koin.loadModules(listOf(viewModelsModule(BuildType(isDebug = false, isTest = true))))
        val activity = start(OnBoardingActivity::class.java)
        activity.onEnterAnimationComplete()
        val pager = activity.requireViewById<ViewPager2>(R.id.pager)
        val pages = pager.adapter!!.itemCount
        assertTrue(pages > 1)
        repeat(pages - 1) {
            assertEquals(null, shadowOf(activity).lastRequestedPermission)
            tap(activity.requireViewById<View>(R.id.next))
        }
        waitFor("the last page") { pager.currentItem == pages - 1 && activity.requireViewById<View>(R.id.get_started).isVisible }
        assertTrue(Manifest.permission.CAMERA in shadowOf(activity).lastRequestedPermission.requestedPermissions)

        tap(activity.requireViewById<View>(R.id.get_started))
        waitFor("onboarding marked done") { runBlocking { koin.get<UserRepository>().isOnboardingDone() } }
        assertEquals("PairingActivity", nextScreen(activity))
    }
}
