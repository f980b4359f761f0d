/*
 * Koin definition for GetBillingDetailsUseCase; get() resolves its three arguments, in order, by
 * the constructor's declared parameter types.
 */
package cz.talsator.monitoring.core

import app.usecase.GetBillingDetailsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetBillingDetailsUseCaseDefinition :
  Function2<Scope, ParametersHolder, GetBillingDetailsUseCase> {
  override fun invoke(p1: Scope, p2: ParametersHolder): GetBillingDetailsUseCase {
    return GetBillingDetailsUseCase(
        p1.get(),
        p1.get(),
        p1.get(),
      )
  }
}
