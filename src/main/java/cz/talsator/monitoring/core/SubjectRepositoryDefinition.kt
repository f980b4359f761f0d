/*
 * Binds SubjectRepository to SubjectRepositoryImpl, with four scope-resolved dependencies and the
 * Koin property "default_subject_name" as the last argument.
 */
package cz.talsator.monitoring.core

import cz.talsator.monitoring.core.repositories.subject.SubjectRepositoryImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.subject.repository.SubjectRepository

internal object SubjectRepositoryDefinition : Function2<Scope, ParametersHolder, SubjectRepository> by ({ scope, _ ->
    SubjectRepositoryImpl(
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.getProperty("default_subject_name")
    )
})
