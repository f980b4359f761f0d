/*
 * Koin factory that builds a RestorePurchasesUseCase from two scope lookups.
 */
package cz.talsator.monitoring.core

import app.usecase.RestorePurchasesUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RestorePurchasesUseCaseDefinition :
  Function2<Scope, ParametersHolder, RestorePurchasesUseCase> {
  override fun invoke(p1: Scope, p2: ParametersHolder): RestorePurchasesUseCase {
    // Both lookups take their types from the constructor's parameters and are evaluated left to
    // right.
    return RestorePurchasesUseCase(
        p1.get(),
        p1.get(),
      )
  }
}
