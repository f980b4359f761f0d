/*
 * Robolectric tests of how SplashActivity starts up, run on the AppRun base. The first test checks
 * that a first start registers the device with the backend and leads to onboarding, and that a
 * later start with the onboarding and login flags stored leads to the main screen. The second test
 * checks that when the connectivity probe cannot reach the backend, a NoInternetDialog appears,
 * and pressing its retry reloads once the probe points at the backend.
 */
package cz.talsator.monitoring.ui.splash

import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.ui.dialog
import cz.talsator.monitoring.ui.dialogs.NoInternetDialog
import cz.talsator.monitoring.ui.pairing.AppRun
import cz.talsator.monitoring.ui.press
import cz.talsator.monitoring.ui.start
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The launcher registers the device and routes by the app's state. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : AppRun() {

    @Test
    fun registersTheDeviceAndRoutesAFreshInstallToOnBoardingAndARegisteredUserToMain() {
        assertEquals("OnBoardingActivity", nextScreen(start(SplashActivity::class.java)))
        val deviceId = runBlocking { koin.get<DeviceStorage>().getDeviceId() }
        // The id that DeviceStorage holds after the first launch must equal the Koin property
        // "x-device-uuid".
        assertEquals(deviceId, koin.getProperty<String>("x-device-uuid"))
        assertTrue(backend.received.any { it.startsWith("POST v1/devices") })

        // These flags persist across starts, so the second start of the same test sees them.
        koin.get<DeviceStorage>().setOnBoardingDone(true)
        koin.get<DeviceStorage>().setUserLogged(true)
        assertEquals("MainActivity", nextScreen(start(SplashActivity::class.java)))
    }

    @Test
    fun withoutInternetOffersARetryThatReloads() {
        // The probe is set before start so that the first check SplashActivity makes already uses
        // this address.
        System.setProperty("connectivity.probe", "127.0.0.1:1")
        val splash = start(SplashActivity::class.java)
        val retry = dialog<NoInternetDialog>(splash)
        // This is re-pointed at the backend's port before the retry is pressed, so the reload's
        // check uses the reachable address.
        System.setProperty("connectivity.probe", "127.0.0.1:${backend.port}")
        retry.press()
        assertEquals("OnBoardingActivity", nextScreen(splash))
    }
}
