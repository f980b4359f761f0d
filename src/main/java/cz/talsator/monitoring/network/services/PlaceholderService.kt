/*
 * Service shell whose Retrofit interface declares no calls, so it exposes no requests.
 */
package cz.talsator.monitoring.network.services

import retrofit2.Retrofit

@Suppress("unused")
internal class PlaceholderService(
    retrofit: Retrofit,
) : BaseNetworkService() {

    // private stuff

    private val api = retrofit.create(PlaceholderApi::class.java)

    private interface PlaceholderApi {
    }
}
