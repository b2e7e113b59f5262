/*
 * Tests StoreActivity's web page shell. open launches MainActivity, calls openStore, takes the
 * intent it started, destroys the main screen and builds StoreActivity from that intent, so the
 * store receives the same extras the main screen sends. The tests then work through the WebView's
 * shadow: they read lastLoadedUrl and call the registered WebViewClient and WebChromeClient
 * callbacks directly, passing requests built by request, and check the loaded route, the error
 * panel, the toasts and the JavaScript confirm dialogs.
 */
package com.github.kr328.clash

import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StoreActivityTest {
    private lateinit var activity: StoreActivity
    private val design get() = activity.design!!
    /**
     * The shadow of the design's WebView, read fresh after each open.
     */
    private val web get() = shadowOf(design.web)

    // Opened the way the main screen opens it.
    private fun open(page: BrandPage) {
        val main = Robolectric.buildActivity(MainActivity::class.java).create()
        main.get().openStore(page)
        val intent = shadowOf(main.get()).nextStartedActivity
        main.destroy()
        activity = Robolectric.buildActivity(StoreActivity::class.java, intent).setup().get()
        idle()
    }

    /**
     * A GET request with a gesture and no headers; main chooses between a main-frame and a
     * subresource request, which the error handling treats differently.
     */
    private fun request(url: String, main: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = main
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * The title is the second child of the root's first child group; the casts fail if that layout
     * changes.
     */
    private fun title() = ((design.root.getChildAt(0) as ViewGroup).getChildAt(1) as TextView).text.toString()

    @Test
    fun eachEntryOpensItsPageAndTitle() {
        // Each page maps to its hash route, its title, and whether the buy tab is attached to the
        // layout (true only for Shop).
        for ((page, expected) in listOf(
            BrandPage.Shop to listOf("shop", "云帆小铺", "true"),
            BrandPage.ForgotPassword to listOf("forgot-password", "忘记密码", "false"),
            BrandPage.Invite to listOf("invite", "邀请赚钱", "false"),
        )) {
            open(page)
            val tabs = design.buy.parent != null
            assertEquals(expected, listOf(web.lastLoadedUrl.substringAfter("https://store.example/#/"), title(), "$tabs"))
        }
    }

    @Test
    fun tabsNavigate() {
        open(BrandPage.Shop)
        design.currentPlan.performClick()
        assertEquals("https://store.example/#/dashboard", web.lastLoadedUrl)
        design.orders.performClick()
        assertEquals("https://store.example/#/orders", web.lastLoadedUrl)
        design.buy.performClick()
        assertEquals("https://store.example/#/shop", web.lastLoadedUrl)
    }

    @Test
    fun unsafeLinksAreRefused() {
        open(BrandPage.Shop)
        val client = web.webViewClient
        // A route on the store's own origin returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(design.web, request("https://store.example/#/orders")))
        // Another scheme, a URL with user info and a javascript URL are each handled by returning
        // true and show the unsupported-link toast; resetting the toasts first makes the latest
        // one belong to this URL.
        for (url in listOf("tel:10086", "https://user@store.example/", "javascript:alert(1)")) {
            ShadowToast.reset()
            assertTrue(url, client.shouldOverrideUrlLoading(design.web, request(url)))
            assertEquals("该链接暂不支持在应用内打开", ShadowToast.getTextOfLatestToast())
        }
        // The deprecated String overload also handles an intent link by returning true.
        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(design.web, "intent://x#Intent;end"))
    }

    @Test
    fun mainFrameErrorShowsThePanelAndRetryReloads() {
        open(BrandPage.Invite)
        val client = web.webViewClient
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "lookup"
        }
        // A failed image keeps the page.
        client.onReceivedError(design.web, request("https://store.example/a.png", main = false), error)
        assertEquals(View.GONE, design.error.visibility)
        client.onReceivedError(design.web, request("https://store.example/#/invite"), error)
        // A main-frame error shows the panel, hides the WebView and sets the load-failed text.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(design.error.visibility, design.web.visibility))
        assertEquals("页面加载失败，请检查网络后重试", design.errorText.text.toString())

        // Retry loads the page again; its start hides the panel.
        web.performSuccessfulPageLoadClientCallbacks()
        design.retry.performClick()
        idle()
        // Retry reloads the same route, and the page-load callbacks hide the panel and show the
        // WebView again.
        assertEquals("https://store.example/#/invite", web.lastLoadedUrl)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(design.error.visibility, design.web.visibility))

        // A page that never finishes falls into the panel after 30 s; an HTTP error shows its code.
        client.onPageStarted(design.web, web.lastLoadedUrl, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // Advancing the main looper by 30 s triggers the timeout text, because the started page
        // never reported finishing.
        assertEquals("页面加载超时，请检查网络后重试", design.errorText.text.toString())
        val response = WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway", emptyMap(), null)
        client.onReceivedHttpError(design.web, request("https://store.example/#/invite"), response)
        // The HTTP status code, 502 here, appears inside the error text.
        assertEquals("页面暂时无法访问（502），请稍后重试", design.errorText.text.toString())
    }

    @Test
    fun jsConfirmIsAnsweredOnce() {
        open(BrandPage.Shop)
        val confirmed = mutableListOf<JsResult>()
        // Each call builds a JsResult whose receiver records the results that reach it, and
        // requires onJsConfirm to return true, meaning the app shows its own dialog.
        fun confirm() = JsResult { confirmed += it }.also {
            assertTrue(web.webChromeClient.onJsConfirm(design.web, null, "续费？", it))
            idle()
        }
        // Robolectric records cancel() on the result's shadow.
        fun answers(result: JsResult) = listOf(result in confirmed, shadowOf(result).wasCancelled())

        val ok = confirm()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The positive button confirms: the result is recorded and not cancelled.
        assertEquals(listOf(true, false), answers(ok))

        // A dialog replaced by a newer one is cancelled; so is one closed without a button.
        val replaced = confirm()
        val closed = confirm()
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        // Both later results are cancelled and never recorded, so only the first confirm reached
        // the list, once.
        assertEquals(listOf(false, true, false, true), answers(replaced) + answers(closed))
        assertEquals(1, confirmed.size)
    }
}
