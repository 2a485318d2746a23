/*
 * Builds one lazily created Retrofit client and hands out ApiService proxies from it. Every call
 * goes through the OkHttp stack, which sends each request through SignatureInterceptor. The OkHttp
 * client is first built when retrofit is first used, so AppContextHolder must already hold a
 * context by then.
 */
package com.valmelor.global.gamesdk.internal.api

import com.valmelor.global.gamesdk.internal.AppContextHolder
import com.valmelor.global.gamesdk.internal.api.convers.JsonConverterFactory
import com.valmelor.global.gamesdk.internal.api.interceptor.SignatureInterceptor
import com.valmelor.global.gamesdk.proguard.service.ApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object ApiClient {
    
    private val httpClient by lazy {
        OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(SignatureInterceptor(AppContextHolder.getContext()))
            .build()
    }
    
    private val retrofit by lazy {
        // The base URL comes from the xk.api.baseUrl system property when it is set, and otherwise
        // from the fixed default.
        Retrofit.Builder()
            .baseUrl(System.getProperty("xk.api.baseUrl") ?: "https://api.gameservice.example/")
            .client(httpClient)
            .addConverterFactory(JsonConverterFactory.create())
            .build()
    }
    
    val apiService: ApiService
        @JvmName("apiService") get() = getApiService()

    fun getApiService(): ApiService {
        // Each call creates a new proxy from the shared Retrofit instance, and the apiService
        // property also delegates here.
        return retrofit.create(ApiService::class.java)
    }
}
