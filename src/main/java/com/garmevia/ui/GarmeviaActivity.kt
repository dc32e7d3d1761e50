/*
 * The mini app screen. MiniApp.open starts it with the mini app's id; it loads the mini app's page
 * in a WebView, registers WebAppInterface on it and, as the bridge's BridgeListener, does what each
 * call of the page asks. Answers reach the page as DispatchScripts events whose type is the name of
 * the bridge call that they answer.
 */
package com.garmevia.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.PopupMenu
import androidx.browser.customtabs.CustomTabsIntent
import app.actions.ClearCacheMenuListener
import app.actions.CloseClickAction
import app.actions.CustomTabsManager
import app.actions.LocationPermissionCheck
import app.actions.MenuClickAction
import app.actions.ReloadClickListener
import app.actions.dialog.AuthConsentDialog
import app.actions.dialog.LoadingDialog
import app.bridge.BridgeListener
import app.bridge.WebAppInterface
import app.permission.PermissionResultHandler
import app.ui.chrome.DialogRequest
import app.ui.chrome.DownloadEvent
import app.ui.chrome.ErrorEvent
import app.ui.chrome.ListChoice
import app.ui.chrome.MenuChoice
import app.ui.chrome.NavigationEvent
import app.ui.chrome.PageLoadEvent
import app.ui.chrome.ShareEvent
import app.ui.chrome.fullscreen
import app.ui.chrome.lightStatusBar
import app.ui.chrome.show
import com.garmevia.garmevia.R
import com.garmevia.js.params.CustomEvent
import com.garmevia.sdk.Garmevia
import com.garmevia.sdk.MiniApp
import com.garmevia.ui.qrscanner.QRScannerActivity
import com.garmevia.ui.view.ActionButtonsView
import com.garmevia.ui.view.BottomTabLayout
import com.garmevia.ui.view.GarmeviaAppBar
import com.google.android.gms.location.LocationServices
import org.json.JSONObject

/**
 * Hosts one mini app's page for as long as the screen lives. onCreate wires the WebView, the
 * bridge, the app bar, the action buttons, the tab bar and the error and retry views. It then
 * loads either the URL saved for this app id or one built from Garmevia.config. Page calls arrive
 * as BridgeListener methods. Each call updates a view, stores or clears the token, or starts a
 * flow whose result comes back through answer(), onActivityResult or onRequestPermissionsResult.
 * The MiniApp's sendCustomEvent and onDestroy hooks point into this activity from onCreate until
 * onDestroy clears them.
 */
class GarmeviaActivity : Activity(), BridgeListener {

    var miniApp: MiniApp? = null
    @JvmField var webView: WebView? = null
    @JvmField var errorView: View? = null
    @JvmField var loadingView: View? = null
    /**
     * Set by onReceivedError when the main frame fails, and read in onPageFinished to decide
     * whether the error view shows.
     */
    @JvmField val loadState = LoadState()
    var popupMenu: PopupMenu? = null
    /**
     * Builds every script that answer() runs and turns request ids into script literals.
     */
    val dispatchScripts = LibraryProvider()
    /**
     * The location client is created on its first use by the location flow, not in onCreate.
     */
    val fusedLocationClient by lazy { LocationServices.getFusedLocationProviderClient(this) }
    /**
     * The request id of the page's last GetGeodata call, which the location answer carries.
     */
    var locationRequestId = ""

    /**
     * Read from the intent on each access. A missing extra gives an empty string, which still keys
     * storage and the page URL.
     */
    private val appId get() = intent.getStringExtra("app_id") ?: ""
    private lateinit var appBar: GarmeviaAppBar
    private lateinit var actionButtons: ActionButtonsView
    private lateinit var bottomTabLayout: BottomTabLayout
    private lateinit var customTabsManager: CustomTabsManager
    private val loadingDialog by lazy { LoadingDialog(this) }

    class LoadState {
        @JvmField var hasError = false
    }

    /**
     * What the location actions read the screen from.
     */
    interface LocationServiceCheck {
        val activity: GarmeviaActivity
    }

    /**
     * Called on each use, so the activity keeps no storage state of its own.
     */
    fun urlStorage() = StorageProvider()

    /**
     * Does nothing while webView is null. The script's return value is discarded because no
     * callback is given.
     */
    fun executeScript(script: String) {
        webView?.evaluateJavascript(script, null)
    }

    fun onLocationResult(script: String) = executeScript(script)

    /**
     * The event name is the bridge call's name with a "GarmeViaWebApp" prefix. For example,
     * answer("SetTabBar", "{tabId: 2}") dispatches GarmeViaWebAppSetTabBar carrying that object.
     */
    private fun answer(type: String, data: String) =
        executeScript(dispatchScripts.buildEventScript("GarmeViaWebApp$type", data))

    /**
     * miniApp is looked up and webView is set before the hooks at the end are installed, because
     * those hooks call answer(), which needs the WebView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_activity)
        fullscreen()
        lightStatusBar()
        miniApp = Garmevia.getMiniApp(appId)
        customTabsManager = CustomTabsManager(applicationContext)

        val webView = findViewById<WebView>(R.id.webview)
        this.webView = webView
        webView.settings.javaScriptEnabled = true
        // The page's script reaches the bridge under this exact name.
        webView.addJavascriptInterface(WebAppInterface(this, this), "WebAppInterface")
        webView.webViewClient = PageClient()

        appBar = findViewById(R.id.app_bar)
        appBar.setContentView(webView)
        appBar.setNavigationOnClickListener {
            // Back walks the WebView history first and closes the mini app only when no history is
            // left.
            if (webView.canGoBack()) webView.goBack() else CloseClickAction(this)(it)
        }

        actionButtons = findViewById(R.id.action_buttons)
        actionButtons.setOnMoreClickListener(MenuClickAction(this))
        actionButtons.setOnCloseClickListener(CloseClickAction(this))
        popupMenu = PopupMenu(this, actionButtons).apply {
            menu.add(R.string.garmevia_clear_cache).setOnMenuItemClickListener(ClearCacheMenuListener(this@GarmeviaActivity))
        }

        bottomTabLayout = findViewById(R.id.bottom_tab_layout)
        // The tab id goes in as an unquoted number inside a JavaScript object literal.
        bottomTabLayout.tabClickListener = { answer("SetTabBar", "{tabId: $it}") }

        loadingView = findViewById(R.id.loading_view)
        errorView = findViewById(R.id.error_view)
        findViewById<View>(R.id.retry_button).setOnClickListener(ReloadClickListener(this))

        // The host's sendEvent reaches the page as a CustomEvent answer built from the event's
        // toString().
        miniApp?.sendCustomEvent = { answer("CustomEvent", it.toString()) }
        miniApp?.onDestroy = { finish() }

        val config = Garmevia.config
        // A saved URL wins over the default. With app id "shop" and client id "example-client",
        // the fallback is the configured host followed by /shop?client_id=example-client.
        webView.loadUrl(urlStorage().getUrl(appId) ?: "${config.host}/$appId?client_id=${config.clientId}")
    }

    /**
     * The hooks are cleared first, so the MiniApp no longer holds lambdas into this finished
     * screen. Only then is the Custom Tabs service unbound.
     */
    override fun onDestroy() {
        miniApp?.sendCustomEvent = null
        miniApp?.onDestroy = null
        customTabsManager.unbindService()
        super.onDestroy()
    }

    private inner class PageClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            loadingView?.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String?) {
            loadingView?.visibility = View.GONE
            // Errors recorded during the load only become visible once loading ends.
            errorView?.visibility = if (loadState.hasError) View.VISIBLE else View.GONE
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Failures of subresources such as images or scripts do not mark the page as failed.
            if (request.isForMainFrame) loadState.hasError = true
        }

        /**
         * Links off the mini app's host open in a Custom Tab instead of this WebView.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Only the hosts are compared, so a different scheme or port on the same host still
            // loads in this WebView.
            if (request.url.host == Uri.parse(Garmevia.config.host).host) return false
            CustomTabsIntent.Builder(customTabsManager.session).build()
                .launchUrl(this@GarmeviaActivity, request.url)
            return true
        }
    }

    override fun saveToken(token: String) = urlStorage().saveToken(appId, token)

    override fun clearToken(requestId: String) {
        // The token is removed before the page is told, so a GetInitData that follows already sees
        // no token.
        urlStorage().removeToken(appId)
        answer("ClearToken", "{request_id: ${dispatchScripts.requestIdLiteral(requestId)}}")
    }

    override fun getInitData(requestId: String) {
        // The payload is sent as a quoted JSON string. If the token is absent, it is written as
        // the bare literal null.
        val payload = JSONObject.quote(miniApp?.payload ?: "")
        val token = urlStorage().getToken(appId)?.let { JSONObject.quote(it) }
        answer("GetInitData", "{request_id: ${dispatchScripts.requestIdLiteral(requestId)}, payload: $payload, token: $token}")
    }

    override fun closeMiniApp() = CloseClickAction(this)(window.decorView)

    override fun showAuthConfirmBox(event: PageLoadEvent) {
        // The consent dialog shows the logo fetched from the host under this app id's /logo path.
        AuthConsentDialog("${Garmevia.config.host}/$appId/logo", event, this).apply {
            okListener = ConfirmDispatcher(this, this@GarmeviaActivity, event)
            dismissListener = SheetCancelListener(this)
        }.show()
    }

    /**
     * An existing mini app with that id is reused. Otherwise one is created with an empty payload
     * and opened with this activity as its host.
     */
    override fun openMiniApp(event: ShareEvent) {
        (Garmevia.getMiniApp(event.appId) ?: Garmevia.createMiniApp(event.appId, "")).open(this)
    }

    override fun setTabBar(tabBar: DownloadEvent) = bottomTabLayout.set(tabBar)

    override fun setNavigationBar(navigationBar: NavigationEvent) = appBar.set(navigationBar)

    override fun setActionButton(request: DialogRequest) = actionButtons.set(request)

    override fun setLoading(isLoading: Boolean) {
        if (isLoading) loadingDialog.show() else loadingDialog.dismiss()
    }

    override fun openQRCodeReader() {
        // 1003 is the QR scanner's request code, which onActivityResult answers the page for
        startActivityForResult(Intent(this, QRScannerActivity::class.java), 1003)
    }

    /**
     * it is the value of the tapped item, not its position in the list.
     */
    override fun showActionSheet(actionSheet: MenuChoice) = actionSheet.show(this) { answer("ShowActionSheet", "{id: $it}") }

    override fun onCustomEvent(event: CustomEvent) {
        // The listener receives this activity, the mini app and the event. Nothing happens if
        // there is no mini app or no listener is set.
        miniApp?.let { it.customEventListener?.handle(this, it, event) }
    }

    /**
     * The style picks the duration in milliseconds, so MEDIUM vibrates for 50 ms.
     */
    @Suppress("DEPRECATION")
    override fun vibrate(event: ErrorEvent) = (getSystemService(VIBRATOR_SERVICE) as Vibrator).vibrate(event.style.duration)

    override fun getGeodata(requestId: String) {
        // Stored before the permission flow starts, because the location answer is sent later,
        // possibly after a settings round trip.
        locationRequestId = requestId
        LocationPermissionCheck(this)()
    }

    override fun showAlert(alert: ListChoice) = alert.show(this) { requestId, id ->
        answer("ShowAlert", "{request_id: ${dispatchScripts.requestIdLiteral(requestId)}, id: $id}")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The handler calls whichever callbacks LocationPermissionCheck set just before its
        // request.
        PermissionResultHandler.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Back from the app settings that a refused location permission offered
            1001 -> LocationPermissionCheck(this)()
            // Back from the location settings that LastLocationCheck offered
            1002 -> LastLocationCheck(this)()
            // A cancelled or failed scan sends nothing, so the page receives no OpenQRCodeReader
            // answer.
            1003 -> if (resultCode == RESULT_OK) {
                answer("OpenQRCodeReader", "{qr_result: ${JSONObject.quote(data?.getStringExtra("qr_result"))}}")
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
