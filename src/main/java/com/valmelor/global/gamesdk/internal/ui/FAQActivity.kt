/*
 * Shows a web help page in its own activity. onCreate builds a WebView in code, configures it,
 * adds it to the layout's container and loads a page whose query carries the app id and current
 * language. The on-screen back button and system back both step back through the page history
 * before closing the activity. Pause, resume and destroy are passed on to the WebView, and callers
 * launch the activity through start.
 */
package com.valmelor.global.gamesdk.internal.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.config.AppCredentials
import com.valmelor.global.gamesdk.proguard.support.LanguageHelper
import com.valmelor.global.gamesdk.util.DisplayUtil
import kotlin.jvm.JvmStatic

class FAQActivity : Activity() {
    private lateinit var webViewContainer: FrameLayout
    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        // Page scripts and DOM storage are enabled, while both pinch and built-in zoom are turned
        // off.
        webView.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = false
            setSupportZoom(false)
            cacheMode = WebSettings.LOAD_DEFAULT
            defaultTextEncodingName = "UTF-8"
        }
        webView.webViewClient = FAQWebViewClient()
    }

    override fun onBackPressed() {
        // Back returns to the previous page first; the activity finishes only once no history
        // remains.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        webViewContainer = findViewById(R.id.web_view_container)

        // Must be assigned before configureWebView runs, because that method reads this lateinit
        // field.
        webView = WebView(this)
        this.configureWebView()
        webViewContainer.addView(webView)

        val titleBar = findViewById<View>(R.id.title_bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setElevation(titleBar, DisplayUtil.dp2px(2).toFloat())
        }

        val backButton = findViewById<View>(R.id.back)
        backButton.setOnClickListener { onBackPressed() }

        // The two %s slots are filled in order, so app id 1001 and language en give
        // game_id=1001&lang=en.
        val url = String.format(faqUrlTemplate, AppCredentials.getAppId(this), LanguageHelper.getLanguage(this))
        webView.loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the WebView before destroying it; any exception from destroy is ignored so
        // teardown completes.
        webViewContainer.removeAllViews()
        try {
            webView.destroy()
        } catch (e: Exception) {
            // ignore
        }
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    // Keeps page navigation inside this WebView
    class FAQWebViewClient : WebViewClient()

    companion object {
        private const val faqUrlTemplate = "https://api.gamesdk.example/faq?game_id=%s&lang=%s"

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, FAQActivity::class.java)
            // Lets a non-activity context such as the application start this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
