/*
 * Represents one mini app. open launches GarmeviaActivity with the app id, setCustomEventListener
 * stores the handler for custom events, and sendEvent serialises a CustomEvent to JSON and passes
 * it to the sendCustomEvent hook. close runs the onDestroy hook, clears all three hooks and
 * unregisters the id from Garmevia.
 */
package com.garmevia.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.garmevia.js.params.CustomEvent
import com.garmevia.ui.GarmeviaActivity
import org.json.JSONObject

class MiniApp(val appId: String, val payload: String) {

    internal var customEventListener: CustomEventListener? = null
    /**
     * While this hook is null, sendEvent still builds the JSON and then drops it.
     */
    internal var sendCustomEvent: ((JSONObject) -> Unit)? = null
    internal var onDestroy: (() -> Unit)? = null

    fun open(context: Context) {
        context.startActivity(Intent(context, GarmeviaActivity::class.java).also {
            // Only the id is passed on. The activity is expected to look up this instance through
            // Garmevia.getMiniApp.
            it.putExtra("app_id", appId)
        })
    }

    fun setCustomEventListener(listener: CustomEventListener?) {
        customEventListener = listener
    }

    /**
     * Wraps the lambda in an anonymous CustomEventListener so both overloads fill the same field.
     */
    fun setCustomEventListener(listener: (Activity, MiniApp, CustomEvent) -> Unit) {
        customEventListener = object : CustomEventListener {
            override fun handle(miniAppActivity: Activity, miniApp: MiniApp, customEvent: CustomEvent) {
                listener.invoke(miniAppActivity, miniApp, customEvent)
            }
        }
    }

    fun sendEvent(customEvent: CustomEvent) {
        val json = JSONObject()
        // A null request id or error type is omitted rather than written as JSON null. Example:
        // type "ping", payload {a=1} and both ids null give {"type":"ping","payload":{"a":1}}.
        customEvent.requestId?.let { json.put("request_id", it) }
        customEvent.errorType?.let { json.put("error_type", it) }
        json.put("type", customEvent.type)
        json.put("payload", JSONObject(customEvent.payload))
        sendCustomEvent?.invoke(json)
    }

    fun close(){
        // onDestroy runs before the hooks are cleared. Calling close again does nothing beyond
        // removing the id from Garmevia.
        onDestroy?.invoke()
        customEventListener = null
        sendCustomEvent = null
        onDestroy = null
        Garmevia.destroy(this.appId)
    }

    interface CustomEventListener {
        fun handle(miniAppActivity: Activity, miniApp: MiniApp, customEvent: CustomEvent)
    }
}
