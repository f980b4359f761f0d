/*
 * Shared base whose companion formats a token as a Bearer Authorization header value.
 */
package cz.talsator.monitoring.network.services

abstract class BaseNetworkService {
    companion object {
        fun bearer(token: String) = "Bearer $token"
    }
}
