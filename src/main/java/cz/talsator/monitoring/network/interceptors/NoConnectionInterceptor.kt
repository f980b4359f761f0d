/*
 * Gates every OkHttp request on connectivity. intercept first requires a Wi-Fi or cellular
 * transport from ConnectivityManager, then opens a brief TCP socket to a probe address, and
 * forwards the request only if both pass; otherwise it throws NoInternetException with
 * NO_CONNECTION or NO_INTERNET respectively.
 */
package cz.talsator.monitoring.network.interceptors

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import cz.talsator.monitoring.network.NetworkSettings
import cz.talsator.monitoring.network.exceptions.NoInternetException
import java.net.InetSocketAddress
import java.net.Socket
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class NoConnectionInterceptor(private val connectivityManager: ConnectivityManager) : Interceptor {

    private fun hasActiveTransport(): Boolean {
        val network = connectivityManager.activeNetwork
        // A null activeNetwork yields null capabilities and so false; Ethernet-only or other
        // transports also count as no connection.
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    // Probes reachability by opening a TCP connection to a public DNS server, or to the probe a
    // run sets.
    private fun canReachInternet(): Boolean {
        return try {
            Socket().use {
                // Timeout is in milliseconds, so an unreachable probe stalls each request up to
                // three seconds; a malformed probe string also throws here and returns false.
                it.connect(dnsAddress, 3000)
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        if (!hasActiveTransport()) {
            throw NoInternetException(NoConnectivityReason.NO_CONNECTION)
        }

        if (!canReachInternet()) {
            throw NoInternetException(NoConnectivityReason.NO_INTERNET)
        }

        val request: Request = chain.request()
        return chain.proceed(request)
    }

    companion object {
        private val dnsAddress get() = NetworkSettings.connectivityProbe
            ?.let { InetSocketAddress(it.substringBeforeLast(':'), it.substringAfterLast(':').toInt()) }
            ?: InetSocketAddress("8.8.8.8", 53)
    }

    enum class NoConnectivityReason {
        NO_INTERNET,
        NO_CONNECTION,
    }

}
