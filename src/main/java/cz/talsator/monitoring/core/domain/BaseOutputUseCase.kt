package cz.talsator.monitoring.core.domain

/**
 * A use case without input that yields [O].
 */
abstract class BaseOutputUseCase<O> {

    abstract suspend fun execute(): O

    /**
     * Lets callers write useCase(); invoke is final, so subclasses implement execute.
     */
    suspend operator fun invoke(): O = execute()
}
