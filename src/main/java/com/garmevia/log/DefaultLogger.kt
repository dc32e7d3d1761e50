/*
 * Writes debug and error messages to Logcat under a fixed tag, but only while logEnabled is true.
 * Otherwise both calls are dropped.
 */
package com.garmevia.log

import android.util.Log

class DefaultLogger(private var logEnabled: Boolean): Logger {
    private val TAG = "MiniAppSdk"

    private enum class Level{
        DEBUG, ERROR
    }
    private fun log(level: Level, message: String) {
        if(logEnabled){
            when(level){
                Level.DEBUG -> Log.d(TAG, message)
                Level.ERROR -> Log.e(TAG, message)
            }
        }
    }

    override fun error(error: Throwable) {
        // Logs the full stack trace text, not just the message.
        log(Level.ERROR, Log.getStackTraceString(error))
    }

    override fun debug(message: String) {
        log(Level.DEBUG, message)
    }
}
