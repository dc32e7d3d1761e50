package com.garmevia.ui

import android.app.Activity
import android.app.Application
import androidx.browser.customtabs.CustomTabsService
import android.net.Uri
import android.webkit.WebResourceRequest
import app.bridge.DispatchScripts
import app.bridge.WebAppInterface
import com.garmevia.log.Logger
import com.garmevia.sdk.Config
import com.garmevia.sdk.Garmevia
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Keeps what the SDK logs, so that a test can look at it.
 */
class RecordingLogger : Logger {
    val errors = mutableListOf<Throwable>()
    override fun error(error: Throwable) { errors += error }
    override fun debug(message: String) {}
}

val application: Application get() = RuntimeEnvironment.getApplication()

/**
 * Configures the SDK as a host app does. Android's part: the provider that it creates at app
 * start, and a device with no Custom Tabs browser to bind to.
 */
fun configure(logger: Logger = RecordingLogger()) {
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    shadowOf(application).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
    Garmevia.init(application).setConfig(Config.Builder().setClientId("c1").build()).setLogger(logger)
}

/**
 * Opens a mini app the way a host does and starts the screen that MiniApp.open asked for.
 */
fun openScreen(appId: String = "app1", payload: String = "p1"): GarmeviaActivity {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    Garmevia.createMiniApp(appId, payload).open(host)
    return startedScreen(host)
}

/**
 * Starts the screen that the given activity asked for last, as Android would.
 */
fun startedScreen(from: Activity): GarmeviaActivity =
    Robolectric.buildActivity(GarmeviaActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()

val GarmeviaActivity.page get() = shadowOf(webView)

val GarmeviaActivity.bridge get() = page.getJavascriptInterface("WebAppInterface") as WebAppInterface

val GarmeviaActivity.lastScript: String get() = page.lastEvaluatedJavascript

/**
 * Asserts that the page's last script is the answer of the given bridge call with this data.
 */
fun GarmeviaActivity.assertAnswer(call: String, data: String) =
    assertEquals(DispatchScripts.buildEventScript("GarmeViaWebApp$call", data), lastScript)

fun mainFrameRequest(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
