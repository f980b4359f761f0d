package cz.talsator.monitoring.core.domain

/**
 * A use case that takes [I] and yields [O].
 */
abstract class BaseInputOutputUseCase<I, O> {

    abstract suspend fun execute(input: I): O

    /**
     * Lets callers write useCase(input); invoke is final, so behaviour lives in execute.
     */
    suspend operator fun invoke(input: I): O = execute(input)
}
