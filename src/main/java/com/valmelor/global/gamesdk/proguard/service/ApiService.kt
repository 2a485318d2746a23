/*
 * Declares the game server's endpoints for Retrofit, one per path: login, account checks, device
 * and stats reports, rewarded ads and payments. The suspend methods return the raw ApiResponse,
 * and callers turn it into an ApiResult with parse(). A nonzero code therefore arrives as data,
 * not as an exception. Network and HTTP errors still throw from the suspend call. The two methods
 * that return a Call, crash log and duration, send nothing until the caller executes or enqueues
 * that Call, so no coroutine is needed for them.
 */
package com.valmelor.global.gamesdk.proguard.service

import com.valmelor.global.gamesdk.internal.data.model.RegionInfo
import com.valmelor.global.gamesdk.proguard.ad.AdConfig
import com.valmelor.global.gamesdk.proguard.model.AccountData
import com.valmelor.global.gamesdk.proguard.model.DurationReportResult
import com.valmelor.global.gamesdk.proguard.model.OrderInfo
import com.valmelor.global.gamesdk.proguard.network.ApiResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The game server's API. Every request is a POST form, so SignatureInterceptor signs and encrypts
 * it; the common parameters (game, device, session) are added there.
 */
interface ApiService {

    /**
     * Password login; on success the reply's data is the account.
     */
    @FormUrlEncoded
    @POST("user/login")
    suspend fun login(
        @Field("account") account: String,
        @Field("password") password: String
    ): ApiResponse<AccountData>

    /**
     * Logs in with a uid and token instead of a password.
     */
    @FormUrlEncoded
    @POST("user/tokenLogin")
    suspend fun tokenLogin(
        @Field("uid") uid: String,
        @Field("token") token: String
    ): ApiResponse<AccountData>

    /**
     * Retrofit leaves the email field out when it is null. Binding in the account center also
     * posts to this path: the tests see platform gg with the Google id as openid.
     */
    @FormUrlEncoded
    @POST("user/thirdLogin")
    suspend fun thirdPartyLogin(
        @Field("openid") id: String,
        @Field("nickname") name: String,
        @Field("email") email: String?,
        @Field("platform") platform: String
    ): ApiResponse<AccountData>

    @FormUrlEncoded
    @POST("user/checkInviter")
    suspend fun checkInviter(@Field("inviter_user_id") inviterUserId: String): ApiResponse<Any>

    /**
     * Each map entry becomes one form field, so the caller chooses the role fields.
     */
    @FormUrlEncoded
    @POST("role/report")
    suspend fun reportRoleInfo(@FieldMap params: Map<String, String>): ApiResponse<Any>

    /**
     * type is sent as area when the caller gives none.
     */
    @FormUrlEncoded
    @POST("device/region")
    suspend fun queryRegion(@Field("type") type: String = "area"): ApiResponse<RegionInfo>

    @FormUrlEncoded
    @POST("device/activate")
    suspend fun reportActivate(@Field("event") event: String = "activate"): ApiResponse<Any>

    @FormUrlEncoded
    @POST("device/crashLog")
    fun uploadCrashLog(
        @Field("log") log: String,
        @Field("device_id") deviceId: String,
        @Field("os") os: String
    ): Call<ApiResponse<Any>>

    /**
     * The tests see code 5 after a successful bind and code 3 after switching account.
     */
    @FormUrlEncoded
    @POST("stats/behavior")
    suspend fun report(@Field("code") code: Int, @Field("message") message: String): ApiResponse<Any>

    /**
     * type comes first and has a default, so callers must name duration, as in
     * reportDuration(duration = 60).
     */
    @FormUrlEncoded
    @POST("stats/duration")
    fun reportDuration(
        @Field("type") type: Int = 1,
        @Field("duration") duration: Int
    ): Call<ApiResponse<DurationReportResult>>

    /**
     * After login the rewarded-ad tests see format rewardVideo here.
     */
    @FormUrlEncoded
    @POST("ad/config")
    suspend fun fetchAdConfig(@Field("format") format: String): ApiResponse<AdConfig>

    /**
     * platform is a number; the tests see 2 on ad/show.
     */
    @FormUrlEncoded
    @POST("ad/preload")
    suspend fun preloadAd(@Field("platform") platform: Int, @Field("format") format: String): ApiResponse<Any>

    @FormUrlEncoded
    @POST("ad/load")
    suspend fun loadAd(@Field("platform") platform: Int, @Field("format") format: String): ApiResponse<Any>

    @FormUrlEncoded
    @POST("ad/show")
    suspend fun showAd(@Field("platform") platform: Int, @Field("format") format: String): ApiResponse<Any>

    @FormUrlEncoded
    @POST("ad/report")
    suspend fun reportAd(@Field("format") format: String): ApiResponse<Any>

    /**
     * This is the only pay call whose reply carries data; the other pay calls return
     * ApiResponse<Any>.
     */
    @FormUrlEncoded
    @POST("pay/order")
    suspend fun postOrder(@FieldMap params: Map<String, String>): ApiResponse<OrderInfo>

    @FormUrlEncoded
    @POST("pay/verify")
    suspend fun verifyPurchase(@FieldMap params: Map<String, String>): ApiResponse<Any>

    @FormUrlEncoded
    @POST("pay/verifySubscription")
    suspend fun verifySubscription(@FieldMap params: Map<String, String>): ApiResponse<Any>

    @FormUrlEncoded
    @POST("pay/deliver")
    suspend fun deliverGoods(@FieldMap params: Map<String, String>): ApiResponse<Any>

    @FormUrlEncoded
    @POST("pay/replenish")
    suspend fun replenishOrder(@FieldMap params: Map<String, String>): ApiResponse<Any>

    @FormUrlEncoded
    @POST("pay/notifyDelivery")
    suspend fun notifyDelivery(@FieldMap param: Map<String, String>): ApiResponse<Any>
}
