package app.activity

import app.ui.chrome.openSettings

class RequestPermissionAction(private val activityHolder: ActivityRef) : Function0<Unit> {
    /**
     * This opens settings rather than showing the system dialog, using the location request code.
     */
    override fun invoke() {
        // 1001 is the location permission request code
        activityHolder.activity.openSettings(1001)
    }
}
