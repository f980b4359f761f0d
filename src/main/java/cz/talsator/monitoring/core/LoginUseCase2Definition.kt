package cz.talsator.monitoring.core

import app.usecase.LoginUseCase2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Neither argument comes from p2; both types are inferred from the constructor signature.
 */
internal object LoginUseCase2Definition : Function2<Scope, ParametersHolder, LoginUseCase2> {
    override fun invoke(p1: Scope, p2: ParametersHolder): LoginUseCase2 {
        // The two lookups run left to right, matching the LoginUseCase2 constructor order.
        return LoginUseCase2(
            p1.get(),
            p1.get(),
        )
    }
}
