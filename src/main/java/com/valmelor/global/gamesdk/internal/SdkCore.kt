/*
 * Acts as the single entry point the game calls to drive the SDK: it is set up once with a
 * context, then handles login, payment, ads, sharing, invites and stats. Login state is held in
 * three flags: loggedIn, loggingIn and switchingAccount. The authenticate callbacks clear
 * loggingIn, and on success onLoginSuccess caches the profile, starts duration stats, notifies
 * receivers through EventDispatcher and runs any pending invite check. switchAccount sets
 * switchingAccount and logs out, so the next login call opens LoginActivity instead of
 * authenticating silently. initialize must run before any method that touches context, because
 * context is lateinit.
 */
package com.valmelor.global.gamesdk.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.valmelor.global.gamesdk.EventReceiver
import com.valmelor.global.gamesdk.EventType
import com.valmelor.global.gamesdk.FirebaseMessageTokenListener
import com.valmelor.global.gamesdk.OnRewardListener
import com.valmelor.global.gamesdk.PurchaseParams
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.RegionCodeResultListener
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.ShareCallback
import com.valmelor.global.gamesdk.UserInfo
import com.valmelor.global.gamesdk.internal.ad.AdLoaderManager
import com.valmelor.global.gamesdk.internal.api.ApiClient
import com.valmelor.global.gamesdk.internal.cache.AppCache
import com.valmelor.global.gamesdk.internal.crash.CrashHandler
import com.valmelor.global.gamesdk.internal.service.AccountServiceImpl
import com.valmelor.global.gamesdk.internal.startup.AppInitializer
import com.valmelor.global.gamesdk.internal.stats.DurationStatsService
import com.valmelor.global.gamesdk.internal.stats.EventReporterBroadcaster
import com.valmelor.global.gamesdk.internal.stats.StatsReporter
import com.valmelor.global.gamesdk.internal.ui.FAQActivity
import com.valmelor.global.gamesdk.internal.ui.ShareActivity
import com.valmelor.global.gamesdk.internal.ui.account.AccountCenterActivity
import com.valmelor.global.gamesdk.internal.ui.login.LoginActivity
import com.valmelor.global.gamesdk.internal.ui.purchase.PaymentActivity
import com.valmelor.global.gamesdk.internal.ui.purchase.PurchaseCompensator
import com.valmelor.global.gamesdk.proguard.model.AccountData
import com.valmelor.global.gamesdk.proguard.util.ToastUtil
import com.valmelor.global.gamesdk.proguard.service.AccountService
import com.valmelor.global.gamesdk.proguard.log.Logger
import com.valmelor.global.gamesdk.proguard.social.SocialSignOut
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * SDK主类
 */
class SdkCore private constructor() {
    
    companion object {
        
        /**
         * Volatile so that a thread reading a non-null instance outside the lock also sees the
         * fully constructed object.
         */
        @Volatile
        private var instance: SdkCore? = null
        
        private const val TAG = "XK-SDK"
        
        /**
         * 获取SDK实例
         */
        @JvmStatic
        fun getInstance(): SdkCore {
            // The outer check skips locking once the instance exists; the inner check stops two
            // threads that both passed the outer check from creating two instances.
            if (instance == null) {
                synchronized(SdkCore::class.java) {
                    if (instance == null) {
                        instance = SdkCore()
                    }
                }
            }
            // Cannot throw, because instance is assigned above and never reset to null.
            return instance!!
        }
    }
    
    /** 广告管理 */
    private var adManager: AdLoaderManager? = null
    
    /** 时长统计服务 */
    private var statsService: DurationStatsService? = null
    
    /** 账号服务 */
    private var service: AccountService? = null
    
    /** 应用上下文 */
    private lateinit var context: Context
    
    /** 角色上报器 */
    private val roleReporter = RoleReporter()

    /** 是否已登录 */
    private var loggedIn = false
    
    /** 待处理的邀请者ID */
    private var pendingInviterId: String? = null
    
    /** 分享回调 */
    private var shareCallback: ShareCallback? = null

    /** 正在登录 */
    private var loggingIn: Boolean = false

    /** 正在切换账户 */
    private var switchingAccount: Boolean = false

    /**
     * 初始化SDK
     *
     * @param context 应用上下文
     */
    fun initialize(context: Context) {
        Logger.log("initialize SDK")
        // Keeps the application context so the singleton does not hold an Activity; if
        // applicationContext is null, the given context is used as is.
        this.context = if (context is Application) context else context.applicationContext ?: context
        AppContextHolder.setContext(this.context)
        AppInitializer(this.context)
            .initializeAll()
        // The manager is created only on the first initialize call; later calls reuse it and
        // initialize its SDKs again.
        adManager = adManager ?: AdLoaderManager(context)
        // 初始化广告SDK
        adManager!!.initializeSdks()
        EventReporterBroadcaster.onInit(this.context)
        CrashHandler.install(context)
        
        Logger.log("SDK initialize finish.")
    }

    /**
     * 是否已经登录？
     */
    private fun checkLoggedIn() : Boolean {
        // Only warns; each caller decides whether to return early.
        if (!this.loggedIn) {
            Log.w(TAG, "未登录，请先调用登录接口")
        }
        return loggedIn
    }

    /**
     * 登出
     */
    private fun logout() {
        // 关闭时间统计; a released service cannot start again, so the next login makes a new one
        statsService?.release()
        statsService = null
        // Receivers are notified only after the login flag and cached profile are cleared, so a
        // getUserInfo call inside a receiver returns null.
        loggedIn = false
        // Requests are signed with the cached profile's session; the next login must not carry it.
        AppCache.clearUserCache()

        EventDispatcher.notifyLogout()

        // Also signs out of the linked social providers.
        SocialSignOut.signOut(context)
    }
    
    /**
     * 获取账号服务
     */
    private fun getService(): AccountService {
        // Created lazily on first use, which needs context, so initialize must already have run.
        if (service == null) {
            service = AccountServiceImpl(context)
        }
        return service!!
    }

    /**
     * 登录
     */
    fun login() {
        Logger.log("Launching login.")

        // Checks run in a fixed order: already logged in, then account switching, then an
        // authentication already in flight.
        if (loggedIn) {
            Log.w(TAG, "已登录，请勿重复调用登录接口")
            return
        }

        // While switching, the user picks an account in LoginActivity rather than being signed in
        // silently; loggingIn is not set on this path.
        if (switchingAccount) {
            // 正在切换账号
            LoginActivity.start(context)
            return
        }

        // loggingIn blocks a second authenticate call while one is pending; both callbacks clear
        // it. The first lambda handles failure and the second receives the AccountData.
        if (!loggingIn) {
            loggingIn = true
            getService().authenticate({
                loggingIn = false
                EventDispatcher.notifyLoginFailed()
            }, {
                loggingIn = false
                onLoginSuccess(it)
            })
        } else {
            Log.w(TAG, "Logging in.")
        }
    }

    /**
     * 登录成功回调
     */
    fun onLoginSuccess(accountData: AccountData) {
        // Clearing switchingAccount sends later login calls back through authenticate.
        loggedIn = true
        switchingAccount = false
        // The profile is cached and loggedIn is set before receivers are notified, so getUserInfo
        // already returns data inside the login callback.
        AppCache.setUserProfile(accountData)
        val userInfo = UserInfo(
            accountData.userId,
            accountData.sessionId,
            accountData.accountBindings.google.isBound(),
            accountData.accountBindings.facebook.isBound(),
            accountData.invitedCount
        )
        // Created on login and kept until logout releases it; start runs on every login.
        if (statsService == null) {
            statsService = DurationStatsService(context)
        }
        statsService?.start()
        EventDispatcher.notifyLoginSucceed(userInfo)
        getService().saveProfile(accountData)

        // Registration start and the REGISTER behaviour are reported only for new accounts;
        // onUserChanged runs on every login.
        if (accountData.isNewUser) {
            EventReporterBroadcaster.onStart()
            StatsReporter.reportBehavior(StatsReporter.Behavior.REGISTER)
        }
        EventReporterBroadcaster.onUserChanged(userInfo)
        adManager?.startPreloading()

        // An invite received before login is checked here, once.
        val inviterId = this.pendingInviterId
        // Cleared before the check so the same invite is not checked again on a later login.
        this.pendingInviterId = null
        if (!inviterId.isNullOrEmpty()) {
            checkInviteValid(inviterId)
        }
        
        // Started on every successful login.
        PurchaseCompensator.start(context)
    }

    /**
     * 支付成功上报，未指定币种时按 HKD 上报
     */
    fun onPurchaseSucceed(amount: Int, currencyCode: String?) {
        EventDispatcher.notifyPurchaseSucceed()
        // For example, onPurchaseSucceed(499, null) reports 499 with currency "HKD"; receivers are
        // notified before the report.
        EventReporterBroadcaster.onPurchase(amount, currencyCode ?: "HKD")
    }

    /**
     * 支付失败通知
     */
    fun onPurchaseFailed(message: String) {
        EventDispatcher.notifyPurchaseFailed(message)
    }

    /**
     * 上报角色信息
     */
    fun reportRoleInfo(roleInfo: RoleInfo) {
        // Each require throws IllegalArgumentException with its message before anything is
        // reported.
        require(!roleInfo.id.isNullOrEmpty()) { "RoleInfo#id is null or empty." }
        require(!roleInfo.userId.isNullOrEmpty()) { "RoleInfo#userId is null or empty." }
        require(!roleInfo.name.isNullOrEmpty()) { "RoleInfo#name is null or empty." }
        require(!roleInfo.serverId.isNullOrEmpty()) { "RoleInfo#serverId is null or empty." }
        require(!roleInfo.serverName.isNullOrEmpty()) { "RoleInfo#serverName is null or empty." }

        // The role goes to roleReporter only when logged in, but the broadcast below always runs.
        if (loggedIn) {
            roleReporter.reportRole(roleInfo)
        }

        // Falls back to level 0 when no profile is cached or its vipLevel is null.
        val vipLevel = AppCache.cachedUserProfile?.vipLevel?: 0

        EventReporterBroadcaster.onRoleRegistered(roleInfo, vipLevel)
    }

    /**
     * 获取用户信息
     *
     * 需要先调用[login]进行登录。
     */
    fun getUserInfo(): UserInfo? {
        // A new UserInfo is built from the cache on each call; it is null unless logged in and a
        // profile is cached.
        if (!loggedIn) {
            return null
        }
        val profile = AppCache.cachedUserProfile ?: return null
        return UserInfo(
            profile.userId,
            profile.sessionId,
            profile.accountBindings.google.isBound(),
            profile.accountBindings.facebook.isBound(),
            profile.invitedCount
        )
    }

    /**
     * 广告是否就绪？
     */
    fun isAdReady(): Boolean {
        // Returns false before initialize, while adManager is still null.
        return adManager?.hasReadyAd() ?: false
    }

    /**
     * 显示激励广告
     */
    fun showRewardedAd(activity: Activity, onRewardListener: OnRewardListener) {
        // Does nothing, and never calls the listener, if initialize has not run.
        adManager?.showRewardedAd(activity, onRewardListener)
    }

    /**
     * 打开常见问题页面
     */
    fun openFaq() {
        FAQActivity.start(context)
    }

    /**
     * 获取推送token
     */
    fun fetchPushToken(listener: FirebaseMessageTokenListener) {
        // Runs asynchronously; the listener is called when the task completes. On failure the
        // message passed to onError may be null.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task: Task<String> ->
                if (task.isSuccessful) {
                    val token = task.result
                    Logger.log("Got Firebase Message token $token")
                    listener.onSuccess(token)
                } else {
                    listener.onError(task.exception?.message)
                }
            }
    }

    /**
     * 启动支付
     */
    fun startPayment(payParams: PurchaseParams) {
        // Parameters are validated before the login check, so invalid params throw even when
        // logged out.
        require(!payParams.productId.isNullOrEmpty()) { "PurchaseParams#productId is null or empty." }
        require(!payParams.productName.isNullOrEmpty()) { "PurchaseParams#productName is null or empty." }
        require(!payParams.orderId.isNullOrEmpty()) { "PurchaseParams#orderId is null or empty." }
        require(!payParams.roleId.isNullOrEmpty()) { "PurchaseParams#roleId is null or empty." }
        require(!payParams.serverId.isNullOrEmpty()) { "PurchaseParams#serverId is null or empty." }
        require(!payParams.serverName.isNullOrEmpty()) { "PurchaseParams#serverName is null or empty." }
        
        // 若未登录则直接退出
        if (!checkLoggedIn()) {
            return
        }

        // launch payment activity
        PaymentActivity.start(context, payParams)
    }

    /**
     * 客户端记录事件
     */
    fun trackEvent(eventType: EventType) {
        EventReporterBroadcaster.onEvent(eventType)
    }

    /**
     * 获取区域代码
     */
    fun fetchRegionCode(listener: RegionCodeResultListener) {
        // 创建区域码请求器
        RegionCodeFetcher(listener).resolveRegionCode()
    }

    /**
     * 打开 Messenger
     */
    fun openMessenger() {
        // Returns silently when logged out, when no profile is cached, or when the profile has no
        // messengerId.
        if (!checkLoggedIn()) return
        val user = AppCache.cachedUserProfile ?: return
        if (user.messengerId.isNullOrEmpty()) {
            return
        }
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an Activity.
        val launchIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("fb-messenger://user/${user.messengerId}")
        ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }

        // startActivity throws if no app handles the fb-messenger scheme; the user is then shown a
        // toast asking them to install Messenger.
        try {
            context.startActivity(launchIntent)
        } catch (e: Exception) {
            ToastUtil.show(context, R.string.floater_hint_install_messenger)
        }
    }

    /**
     * 暂停会话
     */
    fun pauseSession() {
        // Only stops the stats service and does not release it, unlike logout; the instance stays
        // in statsService.
        statsService?.stop()
        EventDispatcher.notifyExitGame()
    }

    /**
     * 刷新数据
     */
    fun flushStats() {
        // Stats are flushed only for a logged-in user.
        if (!checkLoggedIn()) return
        EventReporterBroadcaster.onStop()
    }

    /**
     * 打开账号中心
     */
    fun openAccountCenter() {
        // 若未登录则直接退出
        if (checkLoggedIn()) {
            AccountCenterActivity.start(context)
        }
    }

    /**
     * 验证邀请有效性，异步操作
     */
    private fun checkInviteValid(inviterUserId: String) {
        Log.d(TAG, "Check invite valid. inviterUserId=$inviterUserId")
        // Fire-and-forget: the result of checkInviter is ignored, and failures are only printed.
        GlobalScope.launch {
            try {
                ApiClient.getApiService().checkInviter(inviterUserId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 处理邀请
     */
    fun handleInvite(inviterUserId: String) {
        Log.d(TAG, "Check invite valid. inviterUserId=$inviterUserId")
        // Before login only one invite is kept, so a later call replaces an earlier pending
        // inviter ID.
        if (loggedIn) {
            checkInviteValid(inviterUserId)
        } else {
            // 延后处理邀请，推迟到登录后再接受邀请
            pendingInviterId = inviterUserId
        }
    }

    /**
     * 注册事件接收器
     */
    fun registerEventReceiver(eventReceiver: EventReceiver) {
        EventDispatcher.addReceiver(eventReceiver)
    }

    /**
     * 游戏分享
     */
    fun share(shareCallback: ShareCallback) {
        if (!checkLoggedIn()) return
        // Only the latest callback is kept; onShareResult reports to whichever callback was set
        // last.
        this.shareCallback = shareCallback
        ShareActivity.start(context)
    }

    /**
     * 切换账号
     */
    fun switchAccount() {
        Logger.log("切换账号")
        // The flag is set before logout so the next login call opens LoginActivity; onLoginSuccess
        // clears it.
        switchingAccount = true
        logout()
        StatsReporter.reportBehavior(StatsReporter.Behavior.SWITCH_ACCOUNT)
    }

    /**
     * 分享结果回调
     */
    fun onShareResult(isSuccess: Boolean) {
        // If share was never called there is no callback, and the result is dropped.
        shareCallback?.let {
            if (isSuccess) {
                it.onShareSuccess()
            } else {
                it.onShareFailed()
            }
        }
    }
}
