/*
 * Answers the pending location request with a geodata script built from the current request id and
 * no location.
 */
package app.actions

import com.garmevia.ui.GarmeviaActivity

internal class DefaultLocationAction(
    private val holder: GarmeviaActivity.LocationServiceCheck
) : () -> Unit {

    override fun invoke() {
        holder.activity.onLocationResult(
            holder.activity.dispatchScripts.buildGeodataScript(holder.activity.locationRequestId, null)
        )
    }
}
