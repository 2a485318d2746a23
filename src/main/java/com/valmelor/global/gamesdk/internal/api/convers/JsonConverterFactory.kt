/*
 * Plugs Gson into Retrofit for response bodies only. For any declared reply type it fetches a Gson
 * adapter and parses the body's character stream with it.
 */
package com.valmelor.global.gamesdk.internal.api.convers

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Reads the server's JSON replies into the declared reply types.
 */
class JsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        // TypeToken keeps the type arguments of generic types such as List<T>, so nested elements
        // are parsed into their declared types.
        val adapter = gson.getAdapter(TypeToken.get(type))
        // use closes the body after parsing, also when parsing throws.
        return Converter<ResponseBody, Any?> { body -> body.use { adapter.fromJson(it.charStream()) } }
    }

    companion object {
        fun create() = JsonConverterFactory(Gson())
    }
}
