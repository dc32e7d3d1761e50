/*
 * Returns Garmevia.storage when invoked, reading it anew on every call.
 */
package com.garmevia.ui

import com.garmevia.sdk.Garmevia

object StorageProvider: Function0<GarmeviaStorage> {
    override fun invoke(): GarmeviaStorage {
        return Garmevia.storage
    }
}
