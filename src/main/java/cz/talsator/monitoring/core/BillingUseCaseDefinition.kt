/*
 * Koin definition creating BillingUseCase, whose one dependency get() infers from the
 * constructor's parameter type.
 */
package cz.talsator.monitoring.core

import app.usecase.BillingUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BillingUseCaseDefinition : Function2<Scope, ParametersHolder, BillingUseCase> {
    override fun invoke(p1: Scope, p2: ParametersHolder): BillingUseCase {
        return BillingUseCase(
            p1.get(),
        )
    }
}
