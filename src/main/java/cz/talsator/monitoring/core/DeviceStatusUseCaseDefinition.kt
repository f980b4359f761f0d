/*
 * Koin definition for DeviceStatusUseCase; get() resolves both arguments, each inferring its type
 * from the matching constructor parameter.
 */
package cz.talsator.monitoring.core

import app.usecase.DeviceStatusUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DeviceStatusUseCaseDefinition : Function2<Scope, ParametersHolder, DeviceStatusUseCase> {
    override fun invoke(p1: Scope, p2: ParametersHolder): DeviceStatusUseCase {
        return DeviceStatusUseCase(
            p1.get(),
            p1.get(),
        )
    }
}
