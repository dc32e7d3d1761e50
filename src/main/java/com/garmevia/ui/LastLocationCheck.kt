/*
 * Checks location availability before reading it: with the GPS provider on, it asks the activity's
 * fused location client for its last known location and passes the completed task to a
 * LocationCompleteListener. With GPS off, it shows a dialog offering to open location settings.
 * The listener and both dialog actions receive this check object itself.
 */
package com.garmevia.ui

import android.content.Context
import android.location.LocationManager
import app.actions.DefaultLocationAction
import app.actions.LocationCompleteListener
import app.actions.OpenLocationSettingsAction
import app.ui.chrome.showDialog
import com.garmevia.garmevia.R

internal class LastLocationCheck internal constructor(override val activity: GarmeviaActivity): Function0<Unit>,
    GarmeviaActivity.LocationServiceCheck {
    override fun invoke() {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                activity.fusedLocationClient.lastLocation
                    .addOnCompleteListener(LocationCompleteListener(this))
        } else {
            val text = activity.getString(R.string.garmevia_system_location_disabled_text)
            activity.showDialog(
                    message =  text,
                    positiveText = activity.getString(R.string.garmevia_open_location_settings_btn),
                    onNegative = DefaultLocationAction(this),
                    onPositive = OpenLocationSettingsAction(this))
        }
    }
}
