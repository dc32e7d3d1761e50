/*
 * Binds to the Chrome custom tabs service as soon as it is constructed, and keeps the client and a
 * session once the service connects. The client is warmed up and the session is created inside the
 * connection callback, so both stay null until binding completes. A disconnect clears only the
 * client. unbindService releases the stored connection and clears it, so a second call does
 * nothing.
 */
package app.actions

import android.content.ComponentName
import android.content.Context
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

internal class CustomTabsManager(val context: Context) {

    val packageName: String = "com.android.chrome"
    var client: CustomTabsClient? = null
    var session: CustomTabsSession? = null
    var connection: CustomTabsServiceConnection? = null

    init {
        bindService()
    }

    fun bindService() {
        val connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(
                name: ComponentName,
                customTabsClient: CustomTabsClient
            ) {
                client = customTabsClient
                client?.warmup(0L)
                session = client?.newSession(null)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                client = null
            }
        }
        // The connection is kept only when binding succeeds, so unbindService never unbinds a
        // connection that was not bound.
        if (CustomTabsClient.bindCustomTabsService(context, packageName, connection)) {
            this.connection = connection
        }
    }

    // The owning screen calls this when it is destroyed, so that its binding ends with it.
    fun unbindService() {
        connection?.let { context.unbindService(it) }
        connection = null
    }
}
