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
