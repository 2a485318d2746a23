/*
 * Intercepts OkHttp calls. For a POST request with a form body, it rebuilds the body as a single
 * data field produced by RequestSigner. All other requests pass through unchanged, and each
 * interceptor holds one signer.
 */
package com.valmelor.global.gamesdk.internal.api.interceptor

import android.content.Context
import com.valmelor.global.gamesdk.internal.api.RequestSigner
import com.valmelor.global.gamesdk.util.DeviceInfo
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.util.regex.Pattern

class SignatureInterceptor(private val context: Context) : Interceptor {
    
    private val signer = RequestSigner()
    
    // Replaces a POST form body with a single encrypted "data" field.
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val originalBody = originalRequest.body
        
        return if (originalRequest.method == "POST" && originalBody is FormBody) {
            val parameters = mutableMapOf<String, String>()
            // Encoded names and values are read, so the signer sees the URL-encoded forms. A
            // repeated name keeps only its last value.
            for (i in 0 until originalBody.size) {
                parameters[originalBody.encodedName(i)] = originalBody.encodedValue(i)
            }
            
            val signedData = signer.signParams(context, parameters)
            val newRequest = originalRequest.newBuilder()
                .method(originalRequest.method, FormBody.Builder().add("data", signedData).build())
                .apply {
                    val userAgent = DeviceInfo.getUserAgent(context)
                    // The User-Agent header is set only to a non-empty device agent with no CJK
                    // ideographs or full-width punctuation; otherwise the request keeps its
                    // existing header.
                    if (!userAgent.isNullOrEmpty() && !userAgent.containsChinese()) {
                        header("User-Agent", userAgent)
                    }
                }
                .build()
            
            chain.proceed(newRequest)
        } else {
            chain.proceed(originalRequest)
        }
    }
    
    private fun String?.containsChinese(): Boolean {
        if (this.isNullOrEmpty()) return false
        // The pattern is compiled on every call, and one match anywhere in the string makes the
        // result true.
        val pattern = Pattern.compile("[\u4e00-\u9fa5|\\！|\\，|\\。|\\（|\\）|\\《|\\》|\\“|\\”|\\？|\\：|\\；|\\【|\\】]")
        val matcher = pattern.matcher(this)
        return matcher.find()
    }
}
