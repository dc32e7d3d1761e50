/*
 * Tests the screen's own work around the page. This covers load errors and retry, the loading
 * bar's animation and colours, saving the page on close, and sending off-host links out. It also
 * covers the geodata flow through location permission, the location switch and the settings
 * screens. Tests grant permission, enable GPS and feed locations through the shadowed
 * LocationManager. Geodata answers are compared with buildGeodataScript for request id 9 and
 * either the location here or null for unavailable.
 */
package com.garmevia.ui

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.animation.AnimationHandler
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import app.actions.LocationCompleteListener
import app.bridge.DispatchScripts
import com.garmevia.garmevia.R
import com.garmevia.ui.view.MaterialProgressBar
import com.google.android.gms.tasks.Task
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ScreenJobsTest {
    private lateinit var screen: GarmeviaActivity
    private val locationManager get() = application.getSystemService(LocationManager::class.java)
    /**
     * The fixed GPS location the tests feed in and expect back in answers.
     */
    private val here = Location(GPS_PROVIDER).apply { latitude = 55.75; longitude = 37.62 }

    @Before
    fun setUp() {
        configure()
        screen = openScreen("app1")
    }

    /**
     * Every geodata request uses id 9, so each expected script shares it.
     */
    private fun askForGeodata() = screen.bridge.GarmeViaWebAppGetGeodata("""{"request_id":"9"}""")

    /**
     * Idling runs what the click posted, such as an answer or a settings launch.
     */
    private fun pressDialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Checks that the screen opened the expected settings screen, then returns with RESULT_OK and
     * no data, which makes the screen check again.
     */
    private fun returnFrom(action: String) {
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null)
    }

    @Test
    fun loadErrorShowsTheErrorViewWhoseRetryReloads() {
        val client = screen.page.webViewClient
        val url = "https://dashboard.miniapps.example/app1"
        // An error reported between start and finish means that at finish the loading view hides
        // and the error view shows instead of the page.
        client.onPageStarted(screen.webView!!, url, null)
        assertEquals(View.VISIBLE, screen.loadingView!!.visibility)
        client.onReceivedError(screen.webView!!, mainFrameRequest(url), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        })
        client.onPageFinished(screen.webView!!, url)
        assertEquals(View.GONE, screen.loadingView!!.visibility)
        assertEquals(View.VISIBLE, screen.errorView!!.visibility)

        // Retry hides the error view and reloads once; a later finish with no new error keeps it
        // hidden, so the earlier error does not carry over.
        screen.findViewById<View>(R.id.retry_button).performClick()
        assertEquals(View.GONE, screen.errorView!!.visibility)
        assertEquals(1, screen.page.reloadInvocations)
        client.onPageFinished(screen.webView!!, url)
        assertEquals(View.GONE, screen.errorView!!.visibility)
    }

    @Test
    fun loadingBarRunsOneAnimationOfAFillThatShowsOnItsTrackUntilItLeavesTheScreen() {
        val bar = MaterialProgressBar(screen)
        // Creating the bar starts one animation at once, before it is attached anywhere.
        assertEquals(1, AnimationHandler.getAnimationCount())
        val layers = bar.progressDrawable as LayerDrawable
        val track = layers.findDrawableByLayerId(android.R.id.background) as ShapeDrawable
        val fill = (layers.findDrawableByLayerId(android.R.id.progress) as ClipDrawable).drawable as ShapeDrawable
        // Fill and track colours differ, so the progress stands out against its track.
        assertNotEquals(track.paint.color, fill.paint.color)

        val root = screen.findViewById<ViewGroup>(R.id.root)
        // Detaching the bar from the window stops its animator.
        root.addView(bar)
        root.removeView(bar)
        assertFalse(bar.animator.isStarted)
    }

    @Test
    fun closeButtonSavesThePageThatTheNextOpenRestores() {
        screen.webView!!.loadUrl("https://dashboard.miniapps.example/app1/cart")
        // Close saves the current URL, and the next open of app1 loads it instead of the start
        // URL.
        screen.findViewById<View>(R.id.close_button).performClick()
        assertTrue(screen.isFinishing)
        assertEquals("https://dashboard.miniapps.example/app1/cart", openScreen("app1").page.lastLoadedUrl)
    }

    @Test
    fun linksOffTheMiniAppsHostOpenInACustomTab() {
        val client = screen.page.webViewClient
        // URLs on the mini apps host stay in the WebView (false). Others are taken over, and an
        // activity is started with that URI as its data.
        assertFalse(client.shouldOverrideUrlLoading(screen.webView!!, mainFrameRequest("https://dashboard.miniapps.example/app1/x")))
        assertTrue(client.shouldOverrideUrlLoading(screen.webView!!, mainFrameRequest("https://example.org/doc")))
        assertEquals(Uri.parse("https://example.org/doc"), shadowOf(screen).nextStartedActivity.data)
    }

    @Test
    fun geodataAnswersTheLastKnownOrTheNextLocationAndAFailedLookupAsUnavailable() {
        // With permission and GPS on but no known location, nothing is answered until an update
        // arrives.
        shadowOf(application).grantPermissions(ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, true)
        askForGeodata()
        assertEquals(null, screen.page.lastEvaluatedJavascript)
        shadowOf(locationManager).simulateLocation(here)
        ShadowLooper.idleMainLooper()
        assertEquals(DispatchScripts.buildGeodataScript("9", here), screen.lastScript)

        // The location now known answers a second request at once.
        askForGeodata()
        assertTrue(screen.lastScript.contains("available: true"))

        // A failed last-location task, here failed by a SecurityException, is answered as
        // unavailable with null.
        LocationCompleteListener(LastLocationCheck(screen)).onComplete(Task<Location?>(SecurityException()))
        assertEquals(DispatchScripts.buildGeodataScript("9", null), screen.lastScript)
    }

    @Test
    fun refusedLocationPermissionAnswersUnavailable() {
        // With a rationale to show, the request goes out with code 1001, and a denial answers
        // null.
        shadowOf(application.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        askForGeodata()
        assertEquals(1001, shadowOf(screen).lastRequestedPermission.requestCode)
        screen.onRequestPermissionsResult(1001, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_DENIED))
        assertEquals(DispatchScripts.buildGeodataScript("9", null), screen.lastScript)
    }

    @Test
    fun permissionRefusedForGoodIsCheckedAgainOnReturnFromTheAppSettings() {
        // Without a rationale, a denial makes the screen offer the app settings in a dialog;
        // granting there and returning answers with the location.
        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(here)
        askForGeodata()
        screen.onRequestPermissionsResult(1001, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_DENIED))
        pressDialogButton(AlertDialog.BUTTON_POSITIVE)

        shadowOf(application).grantPermissions(ACCESS_FINE_LOCATION)
        returnFrom(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        assertEquals(DispatchScripts.buildGeodataScript("9", here), screen.lastScript)
    }

    @Test
    fun locationOffOffersItsSettingsAndIsCheckedAgainOnReturn() {
        shadowOf(application).grantPermissions(ACCESS_FINE_LOCATION)
        // With GPS off, the dialog's negative button answers unavailable. Its positive button
        // opens the location settings, and coming back checks again.
        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, false)
        askForGeodata()
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(DispatchScripts.buildGeodataScript("9", null), screen.lastScript)

        askForGeodata()
        pressDialogButton(AlertDialog.BUTTON_POSITIVE)
        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(here)
        returnFrom(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        assertEquals(DispatchScripts.buildGeodataScript("9", here), screen.lastScript)
    }
}
