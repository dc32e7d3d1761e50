/*
 * Opens the system location-source settings screen for a result, so the outcome comes back to the
 * activity under request code 1002.
 */
package app.actions

import android.content.Intent
import android.provider.Settings
import com.garmevia.ui.GarmeviaActivity

internal class OpenLocationSettingsAction(
    private val holder: GarmeviaActivity.LocationServiceCheck
) : () -> Unit {

    override fun invoke() {
        holder.activity.startActivityForResult(
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
            1002
        )
    }
}
