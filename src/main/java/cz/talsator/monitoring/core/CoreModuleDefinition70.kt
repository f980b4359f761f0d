package cz.talsator.monitoring.core

import usecase.LogInUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CoreModuleDefinition70 : Function2<Scope, ParametersHolder, LogInUseCase> {
    override fun invoke(p1: Scope, p2: ParametersHolder): LogInUseCase {
        // The two lookups run left to right, matching the LogInUseCase constructor order.
        return LogInUseCase(
            p1.get(),
            p1.get(),
        )
    }
}
