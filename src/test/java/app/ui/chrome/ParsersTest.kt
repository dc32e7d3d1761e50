/*
 * Checks how the JSON-to-event parsers treat partial or wrongly typed input. Each test builds a
 * JSONObject and runs one to* extension on it. It then asserts which fields fall back to empty
 * strings, empty collections or null. It also asserts which missing fields make parsing throw a
 * JSONException.
 */
package app.ui.chrome

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParsersTest {
    private fun json(text: String) = JSONObject(text)

    @Test
    fun tabBarDropsAListWithANonObjectEntryAndDefaultsMissingFields() {
        // The second list entry is a string, not an object, so the whole tab list is dropped while
        // badges and options still parse. The badge keeps tabId 2, and its missing fields become
        // "", "" and null.
        val bar = json("""{"show":true,"list":[{"tabId":1},"tab"],"badges":[{"tabId":2}],"options":{"color":"#111111"}}""").toTabBar()
        assertNull(bar.tabs)
        assertEquals(DownloadEvent.TabBadge(2, "", "", null), bar.badges!!.single())
        // The options' color key lands in unselectedColor, and every other option keeps its
        // default.
        assertEquals(DownloadEvent.TabBarOptions(unselectedColor = "#111111"), bar.options)
        assertNull(bar.selectedTabId)

        // A tab with no tabId gets 0, and its other missing text becomes an empty string.
        val tab = json("""{"list":[{"tabName":"Home"}]}""").toTabBar().tabs!!.single()
        assertEquals(DownloadEvent.TabItem(0, "Home", ""), tab)
    }

    @Test
    fun authEventDefaultsTextAndDropsFieldsThatAreNoList() {
        assertEquals(PageLoadEvent("", "", listOf("name")), json("""{"requiredFields":["name"]}""").toAuthEvent())
        // requiredFields given as a string rather than an array leaves fields null instead of
        // throwing.
        assertNull(json("""{"requiredFields":"name"}""").toAuthEvent().fields)
    }

    @Test
    fun customEventNeedsATypeAndDefaultsItsPayload() {
        // A payload that is no object becomes an empty map and a missing request id stays null,
        // but a missing type throws.
        val event = json("""{"type":"t","payload":"text"}""").toCustomEvent()
        assertEquals(emptyMap<String, Any>(), event.payload)
        assertNull(event.requestId)
        assertThrows { json("""{"payload":{}}""").toCustomEvent() }
    }

    @Test
    fun alertNeedsARequestIdWhileTheSheetAndBarFallBack() {
        assertThrows { json("""{"buttons":[]}""").toAlert() }
        assertEquals(MenuChoice("", emptyList()), json("{}").toActionSheet())
        // The copy blanks title so only the other fields are compared: show "maybe" is no boolean
        // and ends up null like every field that was never set.
        assertEquals(NavigationEvent(null, null, null, null, null, null, null, null),
            json("""{"title":5,"show":"maybe"}""").toNavigationBar().copy(title = null))
    }

    /**
     * Passes only when the block throws JSONException; any other exception propagates and fails
     * the test, and no exception at all raises AssertionError.
     */
    private fun assertThrows(block: () -> Unit) {
        try {
            block()
        } catch (expected: JSONException) {
            return
        }
        throw AssertionError("no JSONException")
    }
}
