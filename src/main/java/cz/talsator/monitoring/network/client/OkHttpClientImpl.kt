/*
 * Assembles the OkHttp client used for API calls. A connectivity check and the header-adding
 * interceptors run on every request, then each build type adds its own debugging tools, timeout or
 * certificate pinning, and protocol and TLS limits close the setup. The class extends
 * OkHttpClient, yet buildClient hands out a separately built client. The device and user UUID
 * headers are read from Koin properties on each request, so values set after building still apply.
 */
package cz.talsator.monitoring.network.client

import android.app.Application
import android.net.ConnectivityManager
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.facebook.stetho.okhttp3.StethoInterceptor
import cz.talsator.monitoring.device.models.BuildType
import cz.talsator.monitoring.network.NetworkSettings
import cz.talsator.monitoring.network.interceptors.NoConnectionInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.component.KoinComponent
import utils.generateId

class OkHttpClientImpl(private val application: Application,
                       private val userAgentHeader: String,
                       private val buildType: BuildType,
                       private val connectivityManager: ConnectivityManager) : OkHttpClient(), KoinComponent {

    private val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    /**
     * Interceptors run in the order they are added: NoConnectionInterceptor first, then
     * Accept-Language (recomputed per request), an x-request-id built per request from
     * generateId(5), User-Agent, and the UUID headers, which fall back to an empty string when the
     * Koin property is unset. header() replaces any value the caller set.
     */
    fun buildClient(): OkHttpClient {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(NoConnectionInterceptor(connectivityManager))
            .addInterceptor { chain: Interceptor.Chain ->
                chain.proceed(chain.request().newBuilder()
                    .header("Accept-Language", AcceptLanguageHeaderHelper.acceptLanguage)
                    .build())
            }
            .addInterceptor { chain: Interceptor.Chain ->
                chain.proceed(chain.request().newBuilder()
                    .header("x-request-id", "android-${generateId(5)}")
                    .build())
            }
            .addInterceptor { chain: Interceptor.Chain ->
            chain.proceed(chain.request().newBuilder()
                .header("User-Agent", userAgentHeader)
                .build())
            }
            .addInterceptor { chain: Interceptor.Chain ->
                chain.proceed(chain.request().newBuilder()
                    .header("x-device-uuid", getKoin().getProperty("x-device-uuid", ""))
                    .build())
            }
            .addInterceptor { chain: Interceptor.Chain ->
                chain.proceed(chain.request().newBuilder()
                    .header("x-user-uuid", getKoin().getProperty("x-user-uuid", ""))
                    .build())
            }
        // Debug builds log full bodies and get a 120-second read timeout but no pinning, test
        // builds keep Stetho and Chucker with pinning, and release builds only pin. A build type
        // matching none of these flags gets none of it.
        if (buildType.isDebug) {
            okHttpClient.addInterceptor(loggingInterceptor)
            okHttpClient.addNetworkInterceptor(StethoInterceptor())
            okHttpClient.addNetworkInterceptor(ChuckerInterceptor.Builder(application).build())
            okHttpClient.readTimeout(120, TimeUnit.SECONDS)
        } else if (buildType.isTest) {
            okHttpClient.addNetworkInterceptor(StethoInterceptor())
            okHttpClient.addNetworkInterceptor(ChuckerInterceptor.Builder(application).build())
            okHttpClient.certificatePinner(CERTIFICATE_PINNER)
        } else if (buildType.isRelease) {
            okHttpClient.certificatePinner(CERTIFICATE_PINNER)
        }

        // Only HTTP/1.1 and modern TLS are allowed. Plain http URLs are refused, unless a run
        // points the app at an http:// backend.
        val cleartext = NetworkSettings.baseUrl?.startsWith("http://") == true
        // A null baseUrl counts as not cleartext, since the safe call yields null and null == true
        // is false.
        return okHttpClient
            .protocols(listOf(Protocol.HTTP_1_1))
            .connectionSpecs(if (cleartext) listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT) else listOf(ConnectionSpec.MODERN_TLS))
            .build()
    }

    private companion object {
        /**
         * All four pins cover the same host pattern, and OkHttp accepts a connection when any
         * certificate in the chain matches one of them, so a replacement key can be listed
         * alongside the current one.
         */
        private val CERTIFICATE_PINNER = CertificatePinner.Builder()
            .add("*.api-server.example", "sha256/S4AbJNGvyS57nzJwv8sPMUML8VHSqH1vbiBftdPcErI=")
            .add("*.api-server.example", "sha256/qiYwp7YXsE0KKUureoyqpQFubb5gSDeoOoVxn6tmfrU=")
            .add("*.api-server.example", "sha256/YLh1dUR9y6Kja30RrAn7JKnbQG/uEtLMkBgFF2Fuihg=")
            .add("*.api-server.example", "sha256/Vjs8r4z+80wjNcr1YKepWQboSIRi63WsWXhIMN+eWys=")
            .build()
    }
}
