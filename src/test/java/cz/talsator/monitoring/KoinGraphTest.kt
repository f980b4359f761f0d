/*
 * Starts the app under Robolectric so its Koin graph exists, then asks Koin for every registered
 * definition once. Each failure is kept as its type name plus the exception, so a single run lists
 * all broken definitions together.
 */
package cz.talsator.monitoring

import cz.talsator.monitoring.ui.endApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every definition of the graph that the Application starts resolves. */
@RunWith(RobolectricTestRunner::class)
@OptIn(KoinInternalApi::class)
class KoinGraphTest {
    @After
    fun tearDown() = endApp()

    @Test
    fun everyDefinitionResolves() {
        // Getting the application makes Robolectric create it, which starts Koin.
        RuntimeEnvironment.getApplication()
        val koin = GlobalContext.get()
        // distinct() stops a definition registered under several keys from being resolved and
        // reported more than once.
        val failures = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct().mapNotNull { def ->
            runCatching { koin.get<Any>(def.primaryType, def.qualifier) }.exceptionOrNull()?.let { "${def.primaryType.simpleName}: $it" }
        }
        assertEquals(emptyList<String>(), failures)
    }
}
