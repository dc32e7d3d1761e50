/*
 * Builds JavaScript source that dispatches an GarmeViaWebAppEvent CustomEvent on window, carrying a
 * type and a data payload, ready to be evaluated in the page.
 */
package app.bridge

import android.location.Location
import org.json.JSONObject

object DispatchScripts {

    fun buildGeodataScript(requestId: String, location: Location?): String {
        val type = "GarmeViaWebAppGetGeodata"
        val id = requestIdLiteral(requestId)
        // Keys are unquoted and the coordinates are quoted strings, so data is a JavaScript object
        // literal, not strict JSON.
        val data = if (location != null) {
            """{    
                    request_id: $id,
                    available: true,
                    lat: "${location.latitude}",
                    long: "${location.longitude}"}"""
        } else {
            """{ request_id: $id, available: false}"""
        }
        return buildEventScript(type, data)
    }

    /**
     * Numeric ids are emitted bare so the page sees a number. For example, "42" becomes 42 and
     * "1e3" stays 1e3. Anything else is JSON-quoted, so abc becomes "abc".
     */
    internal fun requestIdLiteral(requestId: String): String =
        if (requestId.toBigDecimalOrNull() != null) requestId else JSONObject.quote(requestId)

    fun buildEventScript(type: String, data: String): String {
        // data is spliced in as raw script and type is placed between single quotes, so both must
        // already be valid in those positions.
        return """ 
                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {
                    bubbles: false,
                    cancelable: false,
                    detail: {
                        type: '$type',
                        data: $data
                    }
                }))
                """
    }
}
