/*
 * Binds DeviceRepository to DeviceRepositoryImpl, and resolves all five of its constructor
 * dependencies from the scope by inferred type.
 */
package cz.talsator.monitoring.core

import app.device.repository.DeviceRepository
import app.device.repository.DeviceRepositoryImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DeviceRepositoryDefinition : Function2<Scope, ParametersHolder, DeviceRepository> by ({ scope, _ ->
    DeviceRepositoryImpl(
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get()
    )
})
