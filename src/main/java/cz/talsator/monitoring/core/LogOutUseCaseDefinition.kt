/*
 * Koin factory that builds a LogOutUseCase from one scope lookup.
 */
package cz.talsator.monitoring.core

import app.usecase.LogOutUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LogOutUseCaseDefinition : Function2<Scope, ParametersHolder, LogOutUseCase> {
    override fun invoke(p1: Scope, p2: ParametersHolder): LogOutUseCase {
        // The untyped get() takes its type from the constructor parameter.
        return LogOutUseCase(
            p1.get(),
        )
    }
}
