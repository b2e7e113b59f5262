/*
 * Hosts an in-app web store in a WebView whose start page is chosen from an intent extra, and
 * mirrors page loading into the design's progress, error and web views. WebViewClient callbacks
 * drive a shared failed flag, a retry address and a 30-second timeout job. Once showFailure sets
 * the flag, later progress and finish callbacks leave the error panel showing until a new load
 * starts. Links that fail safeAddress are refused with a toast. WebView state saved in
 * onSaveInstanceState is held from onCreate until main restores it, or main falls back to the
 * entry's start page.
 */
package com.github.kr328.clash

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible

import com.github.kr328.clash.common.account.AccountSummaryRefresh

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

typealias BrandPage = StoreActivity.Entry

class StoreActivity : BaseActivity<StoreDesign>() {
    /**
     * Page the store opens on. entry() matches the brand_page extra against these names exactly,
     * so case matters, and an unknown or missing value falls back to Shop.
     */
    enum class Entry {
        Shop,
        ForgotPassword,
        Invite,
    }

    /**
     * Set by showFailure and cleared when a page starts or navigate runs. While it is true,
     * onPageFinished and onProgressChanged leave visibility alone, so the error panel stays up.
     */
    private var failed = false
    /**
     * Last started address that passed safeAddress. reload uses it when the WebView's current URL
     * is missing or refused.
     */
    private var retryUrl: String? = null
    /**
     * Timeout for the load in progress. Each page start cancels the previous one before launching
     * its own.
     */
    private var loadingTimeout: Job? = null
    /**
     * Dialog answering the current page alert or confirm, so a newer one can replace it and
     * onDestroy can dismiss it.
     */
    private var jsDialog: AlertDialog? = null

    override suspend fun main() {
        val design = StoreDesign(
            this,
            storeTitle(),
            entry() == Entry.Shop,
        )
        setContentDesign(design)

        // Refreshes the account summary once a second while this coroutine is active, and skips a
        // tick whenever activityStarted is false.
        launch {
            while (isActive) {
                if (activityStarted) {
                    AccountSummaryRefresh.refresh(this@StoreActivity)
                }
                delay(1_000)
            }
        }

        ViewCompat.requestApplyInsets(design.root)

        val web = design.web

        web.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(false)
            allowFileAccess = false
            allowContentAccess = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            useWideViewPort = true
            loadWithOverviewMode = true
            setGeolocationEnabled(false)
        }

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(web, true)

        web.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load the link itself, while true cancels the load
            // after the toast.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return if (request.url.safeAddress()) {
                    false
                } else {
                    Toast.makeText(this@StoreActivity, "该链接暂不支持在应用内打开", Toast.LENGTH_LONG).show()
                    true
                }
            }

            // This String overload is used by older WebView versions and applies the same check.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return if (Uri.parse(url).safeAddress()) {
                    false
                } else {
                    Toast.makeText(this@StoreActivity, "该链接暂不支持在应用内打开", Toast.LENGTH_LONG).show()
                    true
                }
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                failed = false
                // Only an address passing safeAddress becomes the retry target, so a refused URL
                // keeps the previous one.
                url?.let(Uri::parse)?.takeIf { it.safeAddress() }?.let {
                    retryUrl = it.toString()
                }
                design.error.isVisible = false
                design.web.isVisible = true
                design.progress.isVisible = true

                // Cancelling first keeps one timeout per load. If neither onPageFinished nor
                // showFailure cancels it within 30 seconds, loading stops and the timeout message
                // replaces the page.
                loadingTimeout?.cancel()
                loadingTimeout = launch {
                    delay(30_000)
                    view.stopLoading()
                    showFailure("页面加载超时，请检查网络后重试")
                }
            }

            override fun onPageFinished(view: WebView, url: String?) {
                loadingTimeout?.cancel()
                // A failure reported during this load keeps the error panel. Cookies are written
                // to storage either way.
                if (!failed) {
                    design.error.isVisible = false
                    design.web.isVisible = true
                    design.progress.isVisible = false
                }
                CookieManager.getInstance().flush()
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError,
            ) {
                // Errors for subresources such as images or scripts are ignored, and only the main
                // document switches to the error panel.
                if (request.isForMainFrame) {
                    showFailure("页面加载失败，请检查网络后重试")
                }
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse,
            ) {
                // For example, a 404 on the page itself shows 404 in the message, while a 404 on
                // an image changes nothing.
                if (request.isForMainFrame) {
                    showFailure("页面暂时无法访问（${errorResponse.statusCode}），请稍后重试")
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Cancelling refuses the connection instead of proceeding past the certificate
                // problem, and the error panel then replaces the page.
                handler.cancel()
                showFailure("网页安全连接验证失败，请检查手机时间或稍后重试")
            }
        }

        web.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                view: WebView,
                url: String?,
                message: String?,
                result: JsResult,
            ): Boolean {
                showJsDialogInline("网页提示", message, result, showCancel = false)
                // Returning true tells the WebView the dialog is handled here, so the script waits
                // until result is confirmed or cancelled.
                return true
            }

            override fun onJsConfirm(
                view: WebView,
                url: String?,
                message: String?,
                result: JsResult,
            ): Boolean {
                showJsDialogInline("网页提示", message, result, showCancel = true)
                return true
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                design.progress.apply {
                    progress = newProgress
                    // After a failure only the bar's value moves, and its visibility stays as
                    // showFailure left it. Otherwise 40 keeps it shown and 100 hides it.
                    if (!failed) {
                        isVisible = newProgress < 100
                    }
                }
            }

            private fun showJsDialogInline(
                title: String,
                message: String?,
                result: JsResult,
                showCancel: Boolean,
            ) {
                // No dialog can be shown on a finishing or destroyed activity, so the script is
                // released at once with cancel.
                if (isFinishing || isDestroyed) {
                    result.cancel()
                    return
                }

                // Dismissing the older dialog fires its dismiss listener, which cancels that
                // dialog's result if no button answered it.
                jsDialog?.dismiss()
                // Marks that a button already answered result, so the dismiss listener does not
                // answer it a second time.
                var confirmed = false

                val dialog = AlertDialog.Builder(this@StoreActivity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(if (showCancel) "确认" else "知道了") { _, _ ->
                        confirmed = true
                        result.confirm()
                    }
                    .apply {
                        if (showCancel) {
                            setNegativeButton("取消") { _, _ ->
                                confirmed = true
                                result.cancel()
                            }
                        }
                    }
                    .create()

                // Back press or tapping outside dismisses without a button, which answers the
                // script as cancel. The identity check keeps a newer dialog in jsDialog when an
                // older one is dismissed later.
                dialog.setOnDismissListener {
                    if (!confirmed) {
                        result.cancel()
                    }
                    if (jsDialog == dialog) {
                        jsDialog = null
                    }
                }

                jsDialog = dialog
                dialog.show()
            }
        }

        // Jumps to a hash route of the store. For example, page orders loads the store address up
        // to its '#', followed by '#/orders'. The panels are reset so an earlier failure no longer
        // hides the page.
        fun navigate(web: WebView, page: String) {
            failed = false
            design.error.isVisible = false
            design.web.isVisible = true
            design.progress.isVisible = false
            web.loadUrl("https://store.example/#/shop".substringBefore('#') + "#/" + page)
        }

        // Prefers the WebView's current address, then retryUrl, then the entry's start page. The
        // first two are taken only if they pass safeAddress.
        fun reload(web: WebView) {
            val current = web.url?.let(Uri::parse)?.takeIf { it.safeAddress() }?.toString()
            val target = current ?: retryUrl?.let(Uri::parse)?.takeIf { it.safeAddress() }?.toString() ?: initialUrl()
            web.loadUrl(target)
        }

        design.back.setOnClickListener {
            finish()
        }

        design.reload.setOnClickListener {
            reload(web)
        }

        design.retry.setOnClickListener {
            reload(web)
        }

        design.buy.setOnClickListener {
            navigate(web, "shop")
        }

        design.currentPlan.setOnClickListener {
            navigate(web, "dashboard")
        }

        design.orders.setOnClickListener {
            navigate(web, "orders")
        }

        // Back walks the WebView history first and closes the activity only when there is none.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (web.canGoBack()) {
                        web.goBack()
                    } else {
                        finish()
                    }
                }
            },
        )

        val state = savedWebState
        // restoreState returns null when the bundle holds no usable history, and the entry's start
        // page is then loaded instead. The bundle is cleared afterwards so it is used only once.
        if (state == null || web.restoreState(state) == null) {
            web.loadUrl(initialUrl())
        }
        savedWebState = null
    }

    /**
     * The WebView's clients are replaced and the view is removed from its parent before destroy,
     * so its callbacks stop reaching this activity's handlers.
     */
    override fun onDestroy() {
        loadingTimeout?.cancel()
        jsDialog?.dismiss()
        jsDialog = null

        design?.web?.apply {
            stopLoading()
            webChromeClient = null
            webViewClient = WebViewClient()
            (parent as? ViewGroup)?.removeView(this)
            destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        // Pauses the WebView and writes cookies to storage before the activity can be stopped.
        design?.web?.onPause()
        CookieManager.getInstance().flush()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        design?.web?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The WebView history goes into the same bundle that onCreate later receives.
        design?.web?.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    private var savedWebState: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Kept so that main can restore the page from it.
        savedWebState = savedInstanceState
        super.onCreate(savedInstanceState)
    }

    private fun showFailure(message: String) {
        // Cancelling the timeout stops it from firing a second message. The WebView is then hidden
        // behind the error panel with the given text.
        loadingTimeout?.cancel()
        failed = true
        design?.apply {
            errorText.text = message
            error.isVisible = true
            web.isVisible = false
            progress.isVisible = false
        }
    }

    // Only http(s) links with a host, no user info and no control characters are opened in-app
    private fun Uri.safeAddress(): Boolean {
        // The scheme check ignores case, so HTTPS passes. A javascript: link, or one with user
        // info before the host, is refused.
        if (scheme?.lowercase() !in listOf("https", "http")) return false
        if (host.isNullOrBlank()) return false
        if (userInfo != null) return false
        // Any control character anywhere in the full string, such as a newline, refuses the
        // address.
        return toString().none { it.isISOControl() }
    }

    private fun entry(): Entry {
        val page = intent.getStringExtra("brand_page")
        // Entry.values() is searched by exact name, and Shop is used when nothing matches.
        return Entry.values().firstOrNull { it.name == page } ?: Entry.Shop
    }

    /**
     * Builds the same kind of hash route as navigate, using the page name for the current entry.
     */
    private fun initialUrl(): String {
        val page = when (entry()) {
            Entry.Shop -> "shop"
            Entry.ForgotPassword -> "forgot-password"
            Entry.Invite -> "invite"
        }
        return "https://store.example/#/shop".substringBefore('#') + "#/" + page
    }

    /**
     * Title passed to StoreDesign in main, chosen by the same entry as the start page.
     */
    private fun storeTitle(): String {
        return when (entry()) {
            Entry.ForgotPassword -> "忘记密码"
            Entry.Invite -> "邀请赚钱"
            Entry.Shop -> "云帆小铺"
        }
    }
}
