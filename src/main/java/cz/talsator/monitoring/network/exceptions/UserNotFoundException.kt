/*
 * Signals a user that could not be found, always with one fixed message.
 */
package cz.talsator.monitoring.network.exceptions

class UserNotFoundException : Exception("User not found")
