/*
 * Shows a blocking account notice with a message and two choices. Exit finishes the screen and
 * pauses the SDK session. The positive button either just closes the notice or, when re-login is
 * required, closes it and switches account. A static flag keeps a second notice from being
 * launched while one is showing.
 */
package com.valmelor.global.gamesdk.internal.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.SdkCore

internal class AccountNotifyActivity : FragmentActivity() {

    companion object {
        private const val EXTRA_MESSAGE = "MESSAGE"
        private const val EXTRA_MUST_RE_LOGIN = "MUST_RE_LOGIN"

        /**
         * 是否正在显示之中。
         */
        private var isShowing = false

        fun show(context: Context, message: String?, mustReLogin: Boolean) {
            if (!isShowing) {
                val intent = Intent(context, AccountNotifyActivity::class.java)
                    .putExtra(EXTRA_MESSAGE, message)
                    .putExtra(EXTRA_MUST_RE_LOGIN, mustReLogin)
                // Needed because the context passed in may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                isShowing = true
                context.startActivity(intent)
            }
        }
    }

    // Back navigation is disabled; the user has to pick one of the buttons.
    override fun onBackPressed() {
        return
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isShowing = true
        setContentView(R.layout.activity_account_notify)
        val message = intent.getStringExtra(EXTRA_MESSAGE)
        val mustReLogin = intent.getBooleanExtra(EXTRA_MUST_RE_LOGIN, false)
        findViewById<TextView>(R.id.notify_message).text = message
        findViewById<View>(R.id.exit_game).setOnClickListener {
            finish()
            SdkCore.getInstance().pauseSession()
        }
        findViewById<Button>(R.id.positive).apply {
            // The same flag picks the label here and decides below whether switchAccount runs
            // after finish.
            setText(if (mustReLogin) R.string.account_relogin else R.string.account_got)
            setOnClickListener {
                finish()
                if (mustReLogin) SdkCore.getInstance().switchAccount()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isShowing = false
    }
}
