/*
 * Checks the location permission before LastLocationCheck reads the location, the way
 * QRScannerActivity checks the camera. Granted goes on to LastLocationCheck; refused answers the
 * page with no location; refused for good offers the app settings (request code 1001, which the
 * activity re-runs this check for) or answers with no location.
 */
package app.actions

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import app.permission.PermissionResultHandler
import app.ui.chrome.showDialog
import com.garmevia.garmevia.R
import com.garmevia.ui.GarmeviaActivity
import com.garmevia.ui.LastLocationCheck

internal class LocationPermissionCheck(val activity: GarmeviaActivity) : () -> Unit {

    override fun invoke() {
        val onAccess = LastLocationCheck(activity)
        val onDenied = NullLocationAction(this)
        val onForeverDenied: () -> Unit = {
            activity.showDialog(
                message = activity.getString(R.string.garmevia_location_permission_denied_text),
                positiveText = activity.getString(R.string.garmevia_open_settings_btn),
                onNegative = onDenied,
                onPositive = RequestPermissionAction(this))
        }
        // The handler keeps one callback per outcome, so they are set before each request.
        PermissionResultHandler.locationGrantedCallback = onAccess
        PermissionResultHandler.locationRationaleCallback = onDenied
        PermissionResultHandler.locationDeniedCallback = onForeverDenied

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 1001)
        } else {
            onAccess()
        }
    }
}
