/*
 * IO failure raised by NoConnectionInterceptor; its message embeds the reason enum, such as
 * NO_INTERNET or NO_CONNECTION.
 */
package cz.talsator.monitoring.network.exceptions

import cz.talsator.monitoring.network.interceptors.NoConnectionInterceptor
import java.io.IOException

class NoInternetException(noConnectivityReason: NoConnectionInterceptor.NoConnectivityReason) :
    IOException("No connection due to: $noConnectivityReason")
