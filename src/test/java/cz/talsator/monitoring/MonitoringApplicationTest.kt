package cz.talsator.monitoring

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MonitoringApplicationTest {
    @Test
    fun manifestStartsTheApplication() {
        assertTrue(RuntimeEnvironment.getApplication() is MonitoringApplication)
    }
}
