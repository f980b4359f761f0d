/*
 * Koin definition for InAppPurchaseUseCase; get() resolves each of its three arguments by the type
 * the constructor declares at that position.
 */
package cz.talsator.monitoring.core

import app.usecase.InAppPurchaseUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object InAppPurchaseUseCaseDefinition : Function2<Scope, ParametersHolder, InAppPurchaseUseCase> {
    override fun invoke(p1: Scope, p2: ParametersHolder): InAppPurchaseUseCase {
        return InAppPurchaseUseCase(
            p1.get(),
            p1.get(),
            p1.get(),
        )
    }
}
