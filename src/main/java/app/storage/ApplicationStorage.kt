package app.storage

import android.app.Application
import android.content.Context

typealias Storage = ApplicationStorage

/**
 * Keeps, for each mini app id, the URL of the page it was closed on and the token its page saved,
 * in the SDK's own SharedPreferences.
 */
class ApplicationStorage(application: Application) {
    private val preferences = application.getSharedPreferences("garmevia", Context.MODE_PRIVATE)

    fun saveUrl(appId: String, url: String) = preferences.edit().putString("url_$appId", url).apply()

    fun getUrl(appId: String): String? = preferences.getString("url_$appId", null)

    fun saveToken(appId: String, token: String) = preferences.edit().putString("token_$appId", token).apply()

    fun getToken(appId: String): String? = preferences.getString("token_$appId", null)

    fun removeToken(appId: String) = preferences.edit().remove("token_$appId").apply()

    /**
     * Drops every saved URL and token, as logout needs.
     */
    fun clear() = preferences.edit().clear().apply()
}
