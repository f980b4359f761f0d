package cz.talsator.monitoring.device

/**
 * Returns the value or null.
 */
fun <T : Any, E : Exception> Result<T, E>.getOrNull(): T? {
    // Any result that is not Success, including an error, yields null.
    if (this is Success) {
        return this.value
    }
    return null
}

/**
 * Runs [block] with the value of a Success; returns this result unchanged.
 */
inline fun <T : Any, E : Exception> Result<T, E>.onSuccess(block: (T) -> Unit): Result<T, E> {
    if (this is Success) block(value)
    return this
}

/**
 * Runs [block] with the exception of a Failure; returns this result unchanged.
 */
inline fun <T : Any, E : Exception> Result<T, E>.onFailure(block: (E) -> Unit): Result<T, E> {
    if (this is Failure) block(exception)
    return this
}

/**
 * Returns the value of a Success, or the result of [onFailure] for a Failure.
 */
inline fun <T : Any, E : Exception> Result<T, E>.getOrElse(onFailure: (Failure<E>) -> T): T = when (this) {
    is Success -> value
    is Failure -> onFailure(this)
}

/**
 * Runs [block] on the value of a Success; a Failure is passed on unchanged.
 */
inline fun <T : Any, R : Any, E : Exception> Result<T, E>.flatMap(block: (T) -> Result<R, E>): Result<R, E> = when (this) {
    is Success -> block(value)
    is Failure -> this
}
