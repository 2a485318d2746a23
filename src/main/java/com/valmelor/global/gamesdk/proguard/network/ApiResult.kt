package com.valmelor.global.gamesdk.proguard.network

/**
 * A server call's outcome: the reply's data, or why there is none.
 */
sealed class ApiResult<out T> {

    data class Success<out T>(val data: T) : ApiResult<T>() {
        val value: T get() = data
    }

    /**
     * code is the server's code, or -1 when the request itself failed (throwable says why).
     */
    data class Failure(
        val code: Int,
        val message: String,
        val throwable: Throwable? = null
    ) : ApiResult<Nothing>() {
        val error: String get() = "code=$code, message=$message"
    }
}

object ResponseParser {

    /**
     * Code 0 is success; any other code becomes a Failure with the server's message.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> parse(response: ApiResponse<T>): ApiResult<T> =
        if (response.code == 0) {
            ApiResult.Success(response.data as T)
        } else {
            ApiResult.Failure(response.code, response.message ?: "", ApiException(response.code, response.message))
        }
}

object ApiResultMapper {

    fun fromException(e: Throwable): ApiResult.Failure =
        ApiResult.Failure(-1, e.message ?: "网络请求失败", e)
}

/**
 * The server refused a request: its code and message.
 */
class ApiException(val code: Int, message: String?) : Exception(message)

fun <T> ApiResponse<T>.parse(): ApiResult<T> = ResponseParser.parse(this)

fun Throwable.map(): ApiResult.Failure = ApiResultMapper.fromException(this)
