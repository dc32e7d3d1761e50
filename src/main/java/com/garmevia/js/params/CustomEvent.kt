/*
 * Holds one event's request id, type, error type and payload.
 */
package com.garmevia.js.params

class CustomEvent(
    var requestId: String?,
    var type: String,
    var errorType: String?,
    var payload: Map<String, Any>
)
