package cz.talsator.monitoring.device

/**
 * Result either contains a value of type [T] or an error of type [E].
 */
sealed class Result<out T : Any, out E : Exception>

/**
 * A successful [Result] holding [value].
 */
data class Success<out T : Any>(val value: T) : Result<T, Nothing>()

/**
 * A failed [Result] holding [exception].
 */
data class Failure<out E : Exception>(val exception: E) : Result<Nothing, E>()
