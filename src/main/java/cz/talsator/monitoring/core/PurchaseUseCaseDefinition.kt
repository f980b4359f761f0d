/*
 * Koin factory that builds a PurchaseUseCase from one scope lookup.
 */
package cz.talsator.monitoring.core

import app.usecase.PurchaseUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PurchaseUseCaseDefinition : Function2<Scope, ParametersHolder, PurchaseUseCase> {
    override fun invoke(p1: Scope, p2: ParametersHolder): PurchaseUseCase {
        // The untyped get() resolves whatever type the constructor's parameter declares.
        return PurchaseUseCase(
            p1.get(),
        )
    }
}
