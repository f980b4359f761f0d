/*
 * Koin factory that builds a SubscriptionPurchaseUseCase from three scope lookups.
 */
package cz.talsator.monitoring.core

import app.usecase.SubscriptionPurchaseUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SubscriptionPurchaseUseCaseDefinition :
  Function2<Scope, ParametersHolder, SubscriptionPurchaseUseCase> {
  override fun invoke(p1: Scope, p2: ParametersHolder): SubscriptionPurchaseUseCase {
    // Each untyped get() resolves its constructor parameter's type in order, so all three types
    // must be defined.
    return SubscriptionPurchaseUseCase(
        p1.get(),
        p1.get(),
        p1.get(),
      )
  }
}
