/*
 * Routes permission request results to callbacks registered on a shared singleton. A result counts
 * as granted only when the first grant entry is PERMISSION_GRANTED. Otherwise the activity's
 * rationale check splits it into a denied or a rationale outcome. Unknown request codes do
 * nothing.
 */
package app.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat

object PermissionResultHandler {
    /**
     * Each callback stays null until it is set, and a null callback makes its outcome silent.
     */
    var locationGrantedCallback: (() -> Unit)? = null
    var locationRationaleCallback: (() -> Unit)? = null
    var locationDeniedCallback: (() -> Unit)? = null

    var cameraGrantedCallback: (() -> Unit)? = null
    var cameraRationaleCallback: (() -> Unit)? = null
    var cameraDeniedCallback: (() -> Unit)? = null


    fun onRequestPermissionsResult(
        activity: Activity, requestCode: Int,
        permissions: Array<out String>, grantResults: IntArray
    ) {
        when (requestCode) {
            // camera permission request
            1000 -> {
                // An empty grantResults array falls through to the rationale check rather than
                // counting as granted.
                val callback = if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraGrantedCallback
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    cameraDeniedCallback
                } else {
                    cameraRationaleCallback
                }
                callback?.invoke()
            }
            // location permission request
            1001 -> {
                val callback = if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationGrantedCallback
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    locationDeniedCallback
                } else {
                    locationRationaleCallback
                }
                callback?.invoke()
            }
        }
    }

}
