/*
 * Returns the single DispatchScripts object each time it is invoked.
 */
package com.garmevia.ui

import app.bridge.DispatchScripts

object LibraryProvider: Function0<DispatchScripts> {
    override fun invoke(): DispatchScripts {
        return DispatchScripts
    }
}
