/*
 * Checks that Robolectric builds the application class the manifest names, and that startup loaded
 * Koin with its properties, using one known default as the probe.
 */
package cz.talsator.monitoring

import cz.talsator.monitoring.ui.endApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MonitoringApplicationTest {
    @After
    fun tearDown() = endApp()

    @Test
    fun manifestStartsTheApplicationWithKoin() {
        assertTrue(RuntimeEnvironment.getApplication() is MonitoringApplication)
        // Fails if Koin was not started or was started without this property.
        assertEquals("Baby", GlobalContext.get().getProperty<String>("default_subject_name"))
    }
}
