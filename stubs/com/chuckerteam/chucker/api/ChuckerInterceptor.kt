// Stand-in for Chucker's OkHttp interceptor (com.chuckerteam.chucker, not served), a debug HTTP inspector:
// passes every request through untouched.
package com.chuckerteam.chucker.api

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

class ChuckerInterceptor private constructor() : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())

    class Builder(context: Context) {
        fun build() = ChuckerInterceptor()
    }
}
