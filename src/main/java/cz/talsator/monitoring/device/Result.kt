package cz.talsator.monitoring.device

/**
 * Result either contains a value of type [T] or an error of type [E].
 */
sealed class Result<out T : Any, out E : Exception>
