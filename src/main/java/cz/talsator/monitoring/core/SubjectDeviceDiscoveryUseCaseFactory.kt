/*
 * Creates a SubjectDeviceDiscoveryUseCase, resolving both constructor arguments by their declared
 * types from the Koin scope.
 */
package cz.talsator.monitoring.core

import app.usecase.SubjectDeviceDiscoveryUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val subjectDeviceDiscoveryUseCaseFactory: Scope.(ParametersHolder) -> SubjectDeviceDiscoveryUseCase = {
    SubjectDeviceDiscoveryUseCase(get(), get())
}
