/*
 * Drives each page-to-host bridge call of an open mini app screen and checks its effect. The calls
 * cover tokens and init data, closing, the consent sheet, opening other mini apps, tab and
 * navigation bars, and action buttons. They also cover the loading dialog, the QR scanner, action
 * sheets, vibration and alerts. Every call goes through the WebAppInterface found on the screen's
 * WebView, and answers are compared with the last script the page evaluated. After a dialog button
 * is clicked, the main looper is idled before the answer is checked.
 */
package com.garmevia.ui

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import app.actions.dialog.AuthConsentDialog
import app.actions.dialog.LoadingDialog
import com.garmevia.garmevia.R
import com.garmevia.log.exceptions.InvalidJsonException
import com.garmevia.sdk.Garmevia
import com.garmevia.ui.qrscanner.QRScannerActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PageJobsTest {
    private val logger = RecordingLogger()
    private lateinit var screen: GarmeviaActivity

    @Before
    fun setUp() {
        configure(logger)
        // Every test starts on mini app app1 with payload p1, which GetInitData hands back.
        screen = openScreen("app1", "p1")
    }

    /**
     * Takes the most recent dialog of any kind and casts it to AlertDialog, so it is only valid
     * right after a call that shows an alert.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun tokenIsSavedHandedOutWithTheInitDataAndCleared() {
        screen.bridge.GarmeViaWebAppSaveToken("""{"token":"t1"}""")
        screen.bridge.GarmeViaWebAppGetInitData("""{"request_id":"5"}""")
        // The answer carries request id 5 unquoted, the payload p1 and the saved token t1; the
        // ClearToken answer below quotes its id "r7".
        screen.assertAnswer("GetInitData", """{request_id: 5, payload: "p1", token: "t1"}""")

        screen.bridge.GarmeViaWebAppClearToken("""{"request_id":"r7"}""")
        screen.assertAnswer("ClearToken", """{request_id: "r7"}""")
        // Clearing removes the token from storage too, not just from what the page was told.
        assertEquals(null, Garmevia.storage.getToken("app1"))
    }

    @Test
    fun closeMiniAppClosesAsTheCloseButtonDoes() {
        screen.webView!!.loadUrl("https://dashboard.miniapps.example/app1/cart")
        // The argument need not be JSON. As with the close button, the screen finishes and the
        // current cart URL is saved for app1.
        screen.bridge.GarmeViaWebAppCloseMiniApp("not even json")
        assertTrue(screen.isFinishing)
        assertEquals("https://dashboard.miniapps.example/app1/cart", Garmevia.storage.getUrl("app1"))
    }

    @Test
    fun authConfirmBoxShowsTheConsentSheetThatConfirmsOrCancels() {
        // The two requested fields appear in the sheet joined by a comma beneath a fixed prompt
        // line.
        val body = """{"request_id":"c3","message":"Share?","requiredFields":["name","phone"]}"""
        screen.bridge.GarmeViaWebAppShowAuthConfirmBox(body)
        val sheet = ShadowDialog.getLatestDialog() as AuthConsentDialog
        assertEquals("Share?", sheet.findViewById<TextView>(R.id.message)!!.text.toString())
        assertEquals("The app asks for:\nname, phone", sheet.findViewById<TextView>(R.id.fields)!!.text.toString())
        // Confirming dismisses the sheet and answers the page with the ShowConfirmBox event type
        // and request id c3, matched by parts of the script rather than as a whole.
        sheet.findViewById<View>(R.id.ok)!!.performClick()
        assertFalse(sheet.isShowing)
        assertTrue(screen.lastScript.contains("type: 'GarmeViaWebAppShowConfirmBox'"))
        assertTrue(screen.lastScript.contains("request_id: \"c3\""))

        // Each request opens a new sheet, and tapping its dismiss_view closes it.
        screen.bridge.GarmeViaWebAppShowAuthConfirmBox(body)
        val second = ShadowDialog.getLatestDialog() as AuthConsentDialog
        second.findViewById<View>(R.id.dismiss_view)!!.performClick()
        assertFalse(second.isShowing)
    }

    @Test
    fun openMiniAppOpensTheHostsInstanceOrANewOne() {
        // A mini app the host already created under shop is reused as it is; the unknown id news
        // gets a new instance with an empty payload.
        val hosts = Garmevia.createMiniApp("shop", "host payload")
        screen.bridge.GarmeViaWebAppOpenMiniApp("""{"app_id":"shop"}""")
        // startedScreen builds the activity that this screen started last.
        assertSame(hosts, startedScreen(screen).miniApp)

        screen.bridge.GarmeViaWebAppOpenMiniApp("""{"app_id":"news"}""")
        val news = startedScreen(screen)
        assertEquals("news", news.miniApp!!.appId)
        assertEquals("", news.miniApp!!.payload)
    }

    @Test
    fun tabBarShowsTabsAndBadgesAndAnswersAClick() {
        // activeTab is 2. Tab 1's badge has only a background, while tab 2's badge also has a text
        // colour and the value 3.
        screen.bridge.GarmeViaWebAppSetTabBar("""{"show":true,"activeTab":2,
            "list":[{"tabId":1,"tabName":"Home"},{"tabId":2,"tabName":"Cart"}],
            "badges":[{"tabId":1,"background":"#ff0000"},{"tabId":2,"background":"#ff0000","color":"#ffffff","value":"3"}]}""")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.bottom_tab_layout).visibility)
        val tabs = screen.findViewById<LinearLayout>(R.id.tab_layout)
        assertEquals(2, tabs.childCount)
        // A badge without a value shows as a dot, and one with a value shows that text.
        assertEquals(View.VISIBLE, tabs.getChildAt(0).findViewById<View>(R.id.tab_badge_dot).visibility)
        assertEquals("3", tabs.getChildAt(1).findViewById<TextView>(R.id.tab_badge_value).text.toString())

        // Tapping a tab answers the page with that tab's tabId.
        tabs.getChildAt(1).performClick()
        screen.assertAnswer("SetTabBar", "{tabId: 2}")
    }

    @Test
    fun navigationBarPlacesThePageAndItsBackButtonGoesBackThenCloses() {
        // With a visible, opaque bar, the WebView's top is pinned below app_bar.
        screen.bridge.GarmeViaWebAppSetNavigationBar("""{"title":"Shop","backButton":true,"show":true}""")
        assertEquals("Shop", screen.findViewById<TextView>(R.id.title).text.toString())
        val webViewParams = { screen.webView!!.layoutParams as ConstraintLayout.LayoutParams }
        assertEquals(R.id.app_bar, webViewParams().topToBottom)
        // A transparent bar lets the page run underneath it, so the WebView's top is pinned to
        // root instead.
        screen.bridge.GarmeViaWebAppSetNavigationBar("""{"isBackgroundTransparent":true}""")
        assertEquals(R.id.root, webViewParams().topToTop)

        val back = screen.findViewById<View>(R.id.back_button)
        // Back goes back in WebView history while there is some, so goBack is counted once. Only
        // when canGoBack is false does the same button close the screen.
        screen.page.setCanGoBack(true)
        back.performClick()
        assertEquals(1, screen.page.goBackInvocations)
        screen.page.setCanGoBack(false)
        back.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun actionButtonsTakeTheirLookAndMoreOpensTheClearCacheMenu() {
        // isLight true tints the more button black, and a call without it tints it white.
        screen.bridge.GarmeViaWebAppSetActionButton("""{"isLight":true}""")
        val more = screen.findViewById<ImageView>(R.id.more_button)
        assertEquals(ColorStateList.valueOf(Color.BLACK), more.imageTintList)
        screen.bridge.GarmeViaWebAppSetActionButton("{}")
        assertEquals(ColorStateList.valueOf(Color.WHITE), more.imageTintList)

        // The more button's popup is kept on the screen as popupMenu, and its first item clears
        // both the WebView cache and its history.
        more.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertSame(screen.popupMenu, menu)
        val page = screen.page
        menu.menu.performIdentifierAction(menu.menu.getItem(0).itemId, 0)
        assertTrue(page.wasClearCacheCalled())
        assertTrue(page.wasClearHistoryCalled())
    }

    @Test
    fun loadingIndicatorShowsOneDialogThatWarnsAfterThirtySeconds() {
        // After 30 seconds of main-looper time with the loading dialog up, a warning alert
        // appears. Hiding the indicator dismisses both.
        screen.bridge.GarmeViaWebAppLoadingIndicator("""{"show":true}""")
        val loading = ShadowDialog.getLatestDialog() as LoadingDialog
        assertTrue(loading.isShowing)
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertTrue(latestAlert().isShowing)

        screen.bridge.GarmeViaWebAppLoadingIndicator("""{"show":false}""")
        assertFalse(loading.isShowing)
        assertFalse(latestAlert().isShowing)
    }

    @Test
    fun qrReaderOpensTheScannerWhoseScanReachesThePage() {
        // An empty argument is accepted, and the scanner activity is started for a result.
        screen.bridge.GarmeViaWebAppOpenQRCodeReader("")
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(QRScannerActivity::class.java.name, request.intent.component!!.className)
        // The scanner's qr_result extra reaches the page unchanged under the same key.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("qr_result", "code-1"))
        screen.assertAnswer("OpenQRCodeReader", """{qr_result: "code-1"}""")
    }

    @Test
    fun scannerAsksForTheCameraThenReturnsTheScan() {
        // On setup the scanner asks for the camera with request code 1000. After the grant,
        // content_frame holds one child view.
        val scanner = Robolectric.buildActivity(QRScannerActivity::class.java).setup().get()
        assertEquals(1000, shadowOf(scanner).lastRequestedPermission.requestCode)
        shadowOf(application).grantPermissions(CAMERA)
        scanner.onRequestPermissionsResult(1000, arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
        assertEquals(1, scanner.findViewById<ViewGroup>(R.id.content_frame).childCount)

        // A decoded code finishes with RESULT_OK and the text in qr_result, the extra the screen
        // passes on to the page.
        scanner.handleResult(Result("code-1", null, null, BarcodeFormat.QR_CODE))
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        assertEquals("code-1", shadowOf(scanner).resultIntent.getStringExtra("qr_result"))
    }

    @Test
    fun actionSheetAnswersTheChosenItemAndMakesRolesButtons() {
        // Of the four items, the destructive and cancel roles become dialog buttons, which leaves
        // Edit and Share in the list. So list position 1 is Share, and the answer is id 3.
        screen.bridge.GarmeViaWebAppShowActionSheet("""{"header":"Pick","list":[{"id":1,"text":"Delete","role":"destructive"},
            {"id":2,"text":"Edit"},{"id":3,"text":"Share"},{"id":4,"text":"Back","role":"cancel"}]}""")
        val sheet = latestAlert()
        assertEquals(2, sheet.listView.adapter.count)
        assertEquals("Delete", sheet.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        sheet.listView.performItemClick(null, 1, 1)
        screen.assertAnswer("ShowActionSheet", "{id: 3}")
        // The destructive Delete sits on the negative button, and its answer id 1 arrives only
        // once the looper runs.
        sheet.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        screen.assertAnswer("ShowActionSheet", "{id: 1}")
    }

    @Test
    fun vibrateUsesTheStylesDurationAndLogsAnUnknownStyle() {
        // LIGHT vibrates for 20 ms and HEAVY for 100 ms. Style names are matched by case, so heavy
        // is logged as one InvalidJsonException.
        screen.bridge.GarmeViaWebAppVibrate("""{"style":"LIGHT"}""")
        val vibrator = shadowOf(application.getSystemService(Vibrator::class.java))
        assertEquals(20, vibrator.milliseconds)
        screen.bridge.GarmeViaWebAppVibrate("""{"style":"HEAVY"}""")
        assertEquals(100, vibrator.milliseconds)

        screen.bridge.GarmeViaWebAppVibrate("""{"style":"heavy"}""")
        assertTrue(logger.errors.single() is InvalidJsonException)
    }

    @Test
    fun alertAnswersThePressedButtonWithTheRequestId() {
        // The destructive button goes on the positive side in red #f44336, and the other goes on
        // the negative side in black. The answer pairs request id a1 with the pressed button's id
        // 2.
        screen.bridge.GarmeViaWebAppShowAlert("""{"request_id":"a1","header":"Sure?",
            "buttons":[{"id":1,"text":"No"},{"id":2,"text":"Yes","role":"destructive"}]}""")
        val alert = latestAlert()
        assertEquals(Color.parseColor("#f44336"), alert.getButton(AlertDialog.BUTTON_POSITIVE).currentTextColor)
        assertEquals(Color.BLACK, alert.getButton(AlertDialog.BUTTON_NEGATIVE).currentTextColor)
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        screen.assertAnswer("ShowAlert", """{request_id: "a1", id: 2}""")

        // Without request_id the alert is refused and logged as InvalidJsonException, in line with
        // toAlert throwing on it.
        screen.bridge.GarmeViaWebAppShowAlert("""{"buttons":[]}""")
        assertTrue(logger.errors.single() is InvalidJsonException)
    }
}
