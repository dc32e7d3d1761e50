/*
 * When invoked, calls the activity's openSettings extension with request code 1001.
 */
package app.actions

import app.ui.chrome.openSettings

internal class RequestPermissionAction(
    private val holder: LocationPermissionCheck
) : () -> Unit {

    override fun invoke() {
        holder.activity.openSettings(1001)
    }
}
