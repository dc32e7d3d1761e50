/*
 * The example host app. ExampleApplication configures the SDK when the app starts; ExampleHostApp
 * opens a mini app from a host screen, takes the custom event that its page sends, sends one back,
 * and prints what came back. Robolectric stands in for the device (see the README's command).
 */
package example

import android.app.Activity
import android.app.Application
import androidx.browser.customtabs.CustomTabsService
import app.bridge.WebAppInterface
import com.garmevia.js.params.CustomEvent
import com.garmevia.log.DefaultLogger
import com.garmevia.sdk.Config
import com.garmevia.sdk.Garmevia
import com.garmevia.ui.GarmeviaActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as DeviceConfig

class ExampleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Garmevia.init(this)
            .setConfig(Config.Builder().setClientId("example-client").build())
            .setLogger(DefaultLogger(true))
    }
}

@RunWith(RobolectricTestRunner::class)
@DeviceConfig(application = ExampleApplication::class)
class ExampleHostApp {
    @Test
    fun run() {
        // Android's part at app start: Picasso's provider, on a device with no Custom Tabs browser.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val miniApp = Garmevia.createMiniApp("shop", """{"cart":2}""")
        miniApp.setCustomEventListener { _, app, event ->
            println("host received: ${event.type} ${event.payload}")
            app.sendEvent(CustomEvent(event.requestId, "order_ack", null, mapOf("ok" to true)))
        }
        miniApp.open(host)

        // Android starts the screen that open asked for.
        val screen = Robolectric.buildActivity(GarmeviaActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val page = shadowOf(screen.webView)
        println("screen loaded: ${page.lastLoadedUrl}")
        // The page's JavaScript calls the bridge.
        (page.getJavascriptInterface("WebAppInterface") as WebAppInterface)
            .GarmeViaWebAppCustomEvent("""{"request_id":"1","type":"order","payload":{"item":"tea"}}""")
        println("script that reached the page: ${page.lastEvaluatedJavascript}")
    }
}
