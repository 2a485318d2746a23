/*
 * Runs an invite-share flow as its own screen: it builds an invite link for the cached user
 * through the link generator, then shows the Facebook share dialog for that link. Each outcome
 * ends in finishWithResult, which reports to SdkCore and closes the activity: a missing user, a
 * link error, an unavailable dialog, or a share success, cancel or error. Facebook dialog results
 * arrive through onActivityResult and the CallbackManager created together with the dialog.
 */
package com.valmelor.global.gamesdk.internal.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.appsflyer.share.LinkGenerator
import com.appsflyer.share.ShareInviteHelper
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.valmelor.global.gamesdk.internal.SdkCore
import com.valmelor.global.gamesdk.internal.cache.AppCache
import com.valmelor.global.gamesdk.proguard.log.Logger

internal class ShareActivity : FragmentActivity(), FacebookCallback<Sharer.Result> {

    /**
     * Adapts the generator's listener to two lambdas; the error message is discarded.
     */
    private class InviteLinkCallback(
        private val success: (String) -> Unit, private val error: () -> Unit
    ) : LinkGenerator.ResponseListener {

        override fun onResponse(inviteLink: String) = success.invoke(inviteLink)

        override fun onResponseError(message: String?) = error.invoke()
    }

    companion object {

        private const val TAG = "ShareActivity"

        /**
         * The %s is filled with this app's package name to form the store page passed as the
         * af_web_dp parameter.
         */
        private const val PLAY_STORE_URL_FORMAT =
            "https://play.google.com/store/apps/details?id=%s"

        /**
         * 启动分享操作。
         */
        fun start(context: Context) {
            val intent = Intent(context, ShareActivity::class.java)
            // start may be called with a non-activity context, which requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private var shareDialog: ShareDialog? = null

    private var callbackManager: CallbackManager? = null

    private fun showShareDialog(shareLink: String) {
        // The manager and dialog are created only once a link exists, so onActivityResult forwards
        // nothing before then.
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this).apply {
            registerCallback(callbackManager, this@ShareActivity)
        }
        // If the device cannot show a link share, the flow ends as a failure instead of waiting.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareLink))
                .build()
            shareDialog?.show(content)
        } else {
            finishWithResult(false)
        }
    }

    private fun generateInviteLink(
        inviterUserId: String,
        error: () -> Unit,
        success: (String) -> Unit,
    ) {
        val pkg = packageName
        val linkGenerator = ShareInviteHelper.generateInviteUrl(this)
        linkGenerator.setChannel("Facebook")
        // The user id is attached under inviter_user_id, and the channel marks the link as shared
        // via Facebook.
        linkGenerator.addParameter("inviter_user_id", inviterUserId)
        val formattedPlayStoreUrl = PLAY_STORE_URL_FORMAT.format(pkg)
        linkGenerator.addParameter("af_web_dp", formattedPlayStoreUrl)
        linkGenerator.generateLink(this, InviteLinkCallback(success, error))
    }

    private fun finishWithResult(successful: Boolean) {
        SdkCore.getInstance().onShareResult(successful)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a cached profile there is no inviter id, so the activity reports failure and
        // returns before requesting a link.
        val inviterUserId = AppCache.cachedUserProfile?.getUserId() ?: let {
            finishWithResult(false)
            return
        }
        generateInviteLink(
            inviterUserId = inviterUserId,
            error = { finishWithResult(false) },
            success = { showShareDialog(it) },
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding here lets the share dialog's callback fire onSuccess, onCancel or onError.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        this.callbackManager = null
        this.shareDialog = null
    }

    override fun onSuccess(result: Sharer.Result) {
        Logger.log("Share success.")
        finishWithResult(true)
    }

    override fun onCancel() {
        Logger.log("Share canceled.")
        finishWithResult(false)
    }

    override fun onError(error: FacebookException) {
        Logger.log("Share error.", error)
        finishWithResult(false)
    }
}
