/*
 * Process-wide SDK entry point that holds the config, the logger, the storage and a registry of
 * mini apps keyed by app id. init, setConfig and setLogger return the object so calls can be
 * chained. init must run before logout, because storage is lateinit and reading it earlier throws.
 */
package com.garmevia.sdk

import android.app.Application
import app.storage.ApplicationStorage
import app.storage.Storage
import com.garmevia.log.DefaultLogger
import com.garmevia.log.Logger

object Garmevia {

    private var _config: Config = Config.Builder().build()
    val config: Config get() = _config
    private var _logger: Logger = DefaultLogger(false)
    val logger: Logger get() = _logger
    internal lateinit var storage: Storage
    private val miniApps = HashMap<String, MiniApp>()

    fun init(application: Application): Garmevia {
        storage = ApplicationStorage(application)
        return this
    }

    fun setConfig(config: Config) : Garmevia {
        _config = config
        return this
    }

    fun setLogger(logger: Logger) : Garmevia {
        _logger = logger
        return this
    }

    fun createMiniApp(appId: String, payload: String): MiniApp {
        // Closing the old instance first matters: its close calls destroy, which removes this id,
        // so the new entry must be stored afterwards.
        miniApps[appId]?.close()
        return MiniApp(appId, payload).also {
            miniApps[appId] = it
        }
    }

    fun getMiniApp(appId: String): MiniApp? {
        return miniApps[appId]
    }

    fun logout() {
        storage.clear()
    }

    internal fun destroy(appId: String) {
        miniApps.remove(appId)
    }
}
