/*
 * Receives calls from JavaScript running in a WebView and turns each JSON body into a call on a
 * BridgeListener, always made on the activity's UI thread. Two patterns recur. Some methods parse
 * the body inside the posted UI block. Others parse it first on the calling thread inside
 * runCatching, log any failure as an InvalidJsonException and post only an event that was built
 * successfully. Each bridge method is wired to exactly one listener method, named after the
 * bridge call.
 */
package app.bridge

import android.app.Activity
import android.webkit.JavascriptInterface
import app.ui.chrome.DialogRequest
import app.ui.chrome.ErrorEvent
import app.ui.chrome.ShareEvent
import app.ui.chrome.toActionSheet
import app.ui.chrome.toAlert
import app.ui.chrome.toAuthEvent
import app.ui.chrome.toCustomEvent
import app.ui.chrome.toNavigationBar
import app.ui.chrome.toTabBar
import com.garmevia.log.exceptions.InvalidJsonException
import com.garmevia.sdk.Garmevia
import org.json.JSONObject

class WebAppInterface(
    private val activity: Activity,
    private val jsListener: BridgeListener
) {

    @JavascriptInterface
    fun GarmeViaWebAppSaveToken(body: String) {
        // WebView calls interface methods on a background thread, not the main thread, so every
        // listener call is posted through runOnUiThread.
        activity.runOnUiThread {
            // The body is parsed inside the UI block with no runCatching around it, so a body that
            // lacks a string "token" throws JSONException on the UI thread.
            // The token value is what reaches saveToken.
            jsListener.saveToken(JSONObject(body).getString("token"))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppClearToken(body: String) {
        activity.runOnUiThread {
            // Only request_id is read, and the rest of the body is ignored.
            jsListener.clearToken(JSONObject(body).getString("request_id"))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppGetInitData(body: String) {
        activity.runOnUiThread {
            jsListener.getInitData(JSONObject(body).getString("request_id"))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppCloseMiniApp(body: String) {
        // The body is never parsed, so any string, even one that is not JSON, closes the mini app.
        activity.runOnUiThread {
            jsListener.closeMiniApp()
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppShowAuthConfirmBox(body: String) {
        // Parsing runs on the calling thread before anything is posted, so a malformed body only
        // produces a log entry and the listener is never called.
        kotlin.runCatching {
            JSONObject(body).toAuthEvent()
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { event ->
            activity.runOnUiThread {
                jsListener.showAuthConfirmBox(event)
            }
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppOpenMiniApp(body: String) {
        // Text that is not JSON at all still fails in JSONObject and is logged. Only a valid
        // object without app_id, such as {}, yields a ShareEvent with an empty id.
        kotlin.runCatching {
            // a missing app_id falls back to an empty id
            ShareEvent(JSONObject(body).run { runCatching { getString("app_id") }.getOrDefault("") })
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { event ->
            activity.runOnUiThread {
                jsListener.openMiniApp(event)
            }
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppSetTabBar(body: String) {
        kotlin.runCatching {
            JSONObject(body).toTabBar()
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { event ->
            activity.runOnUiThread {
                jsListener.setTabBar(event)
            }
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppSetNavigationBar(body: String) {
        kotlin.runCatching {
            JSONObject(body).toNavigationBar()
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { event ->
            activity.runOnUiThread {
                jsListener.setNavigationBar(event)
            }
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppSetActionButton(body: String) {
        // Only the flag lookup is forgiving: "{}" gives DialogRequest(false), while unparseable
        // text is logged and dropped.
        kotlin.runCatching {
            // a missing isLight flag falls back to false
            DialogRequest(JSONObject(body).run { runCatching { getBoolean("isLight") }.getOrDefault(false) })
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { event ->
            activity.runOnUiThread {
                jsListener.setActionButton(event)
            }
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppLoadingIndicator(body: String) {
        activity.runOnUiThread {
            // getBoolean also accepts the strings "true" and "false". A missing or other value
            // throws inside the UI block.
            jsListener.setLoading(JSONObject(body).getBoolean("show"))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppOpenQRCodeReader(body: String) {
        activity.runOnUiThread {
            // The body is ignored, so any call opens the reader.
            jsListener.openQRCodeReader()
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppCustomEvent(body: String) {
        kotlin.runCatching {
            JSONObject(body).toCustomEvent()
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { event ->
            activity.runOnUiThread {
                jsListener.onCustomEvent(event)
            }
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppShowActionSheet(body: String) {
        kotlin.runCatching {
            JSONObject(body).toActionSheet()
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { event ->
            activity.runOnUiThread {
                jsListener.showActionSheet(event)
            }
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppVibrate(body: String) {
        kotlin.runCatching {
            // valueOf needs the exact, case-sensitive name of a HapticStyle constant. An unknown
            // style throws IllegalArgumentException, which is caught and logged as an
            // InvalidJsonException like any parse error.
            ErrorEvent(ErrorEvent.HapticStyle.valueOf(JSONObject(body).getString("style")))
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { event ->
            activity.runOnUiThread {
                jsListener.vibrate(event)
            }
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppGetGeodata(body: String) {
        activity.runOnUiThread {
            // The request_id string is read inside the UI block and handed to getGeodata.
            jsListener.getGeodata(JSONObject(body).getString("request_id"))
        }
    }

    @JavascriptInterface
    fun GarmeViaWebAppShowAlert(body: String) {
        kotlin.runCatching {
            // A failing toAlert conversion is only logged. A successful one is delivered through
            // showAlert.
            JSONObject(body).toAlert()
        }.onFailure {
            Garmevia.logger.error(InvalidJsonException(it))
        }.onSuccess { event ->
            activity.runOnUiThread {
                jsListener.showAlert(event)
            }
        }
    }
}
