/*
 * Tests how a host app drives a mini app screen through the SDK. Opening loads the page with the
 * WebAppInterface bridge attached. A second mini app with the same id, or a close from the host,
 * finishes the screen and unregisters it. Events travel both ways between host and page, and
 * logout wipes the saved token and URL. Each test configures the SDK with a new RecordingLogger
 * first, so that rejected input can be checked in logger.errors.
 */
package com.garmevia.ui

import android.app.Activity
import app.bridge.WebAppInterface
import com.garmevia.js.params.CustomEvent
import com.garmevia.log.exceptions.InvalidJsonException
import com.garmevia.sdk.Garmevia
import com.garmevia.sdk.MiniApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HostJobsTest {
    /**
     * JUnit makes a new instance per test, so errors holds only what the current test logged.
     */
    private val logger = RecordingLogger()

    @Before
    fun setUp() = configure(logger)

    @Test
    fun openLoadsTheMiniAppPageWithTheBridge() {
        val screen = openScreen("app1")
        // The start URL is the app id on the dashboard host, with the configured client_id c1
        // appended.
        assertEquals("https://dashboard.miniapps.example/app1?client_id=c1", screen.page.lastLoadedUrl)
        assertSame(Garmevia.getMiniApp("app1"), screen.miniApp)
        assertTrue(screen.page.getJavascriptInterface("WebAppInterface") is WebAppInterface)
    }

    @Test
    fun aSecondMiniAppWithTheSameIdClosesTheFirstScreen() {
        val first = openScreen("app1")
        // Creating another mini app under app1 replaces the registered one and finishes the screen
        // that showed the old one.
        val second = Garmevia.createMiniApp("app1", "p2")
        assertTrue(first.isFinishing)
        assertSame(second, Garmevia.getMiniApp("app1"))
    }

    @Test
    fun closeFromTheHostFinishesTheScreenAndLeavesTheRegistry() {
        val screen = openScreen("app1")
        screen.miniApp!!.close()
        assertTrue(screen.isFinishing)
        assertNull(Garmevia.getMiniApp("app1"))
    }

    @Test
    fun hostEventReachesThePage() {
        val screen = openScreen()
        screen.miniApp!!.sendEvent(CustomEvent("r1", "t", null, mapOf("a" to 1)))
        // The host event reaches the page as a script whose data holds request_id, type and
        // payload; the null argument adds no key.
        screen.assertAnswer("CustomEvent", """{"request_id":"r1","type":"t","payload":{"a":1}}""")
    }

    @Test
    fun pageEventReachesTheHostAndBadJsonTheLogger() {
        val screen = openScreen()
        var received: Triple<Activity, MiniApp, CustomEvent>? = null
        screen.miniApp!!.setCustomEventListener { activity, miniApp, event -> received = Triple(activity, miniApp, event) }
        // A page event calls the host's listener with the screen itself as the activity and the
        // registered mini app.
        screen.bridge.GarmeViaWebAppCustomEvent("""{"type":"paid","payload":{"sum":5}}""")
        assertSame(screen, received!!.first)
        assertSame(screen.miniApp, received!!.second)
        assertEquals("paid", received!!.third.type)
        assertEquals(5, received!!.third.payload["sum"])

        // Text that is no JSON goes to the logger as exactly one InvalidJsonException instead of
        // the listener.
        screen.bridge.GarmeViaWebAppCustomEvent("not json")
        assertTrue(logger.errors.single() is InvalidJsonException)
    }

    @Test
    fun logoutClearsTokensAndSavedUrls() {
        val screen = openScreen("app1")
        screen.webView!!.loadUrl("https://dashboard.miniapps.example/app1/cart")
        screen.bridge.GarmeViaWebAppSaveToken("""{"token":"t1"}""")
        // Closing from the page saves the cart URL and leaves the token t1 stored, so both are in
        // place before logout.
        screen.bridge.GarmeViaWebAppCloseMiniApp("")

        // Logout forgets the saved cart URL and token t1: the next screen loads the plain start
        // URL, and GetInitData answers token null.
        Garmevia.logout()
        val next = openScreen("app1")
        assertEquals("https://dashboard.miniapps.example/app1?client_id=c1", next.page.lastLoadedUrl)
        next.bridge.GarmeViaWebAppGetInitData("""{"request_id":"1"}""")
        next.assertAnswer("GetInitData", """{request_id: 1, payload: "p1", token: null}""")
    }
}
