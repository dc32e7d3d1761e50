/*
 * Contract for error and debug logging, implemented by DefaultLogger.
 */
package com.garmevia.log

interface Logger {
    fun error(error: Throwable)
    fun debug(message: String)
}
