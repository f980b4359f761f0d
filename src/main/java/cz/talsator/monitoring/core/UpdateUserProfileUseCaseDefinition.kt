/*
 * Koin factory that builds an UpdateUserProfileUseCase from one scope lookup.
 */
package cz.talsator.monitoring.core

import app.usecase.UpdateUserProfileUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UpdateUserProfileUseCaseDefinition :
  Function2<Scope, ParametersHolder, UpdateUserProfileUseCase> {
  override fun invoke(p1: Scope, p2: ParametersHolder): UpdateUserProfileUseCase {
    // The untyped get() fetches whatever type the constructor's single parameter declares.
    return UpdateUserProfileUseCase(
        p1.get(),
      )
  }
}
