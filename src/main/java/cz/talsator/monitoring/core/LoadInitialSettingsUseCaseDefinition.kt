/*
 * Builds a LoadInitialSettingsUseCase from three dependencies, each resolved from the Koin scope
 * by the type of its constructor parameter.
 */
package cz.talsator.monitoring.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.usecase.LoadInitialSettingsUseCase

internal object LoadInitialSettingsUseCaseDefinition : Function2<Scope, ParametersHolder, LoadInitialSettingsUseCase> by ({ scope, _ ->
    LoadInitialSettingsUseCase(scope.get(), scope.get(), scope.get())
})
