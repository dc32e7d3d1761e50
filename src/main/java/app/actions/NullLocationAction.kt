/*
 * Replies to the holder activity's current location request id with a geodata script that carries
 * a null location.
 */
package app.actions

internal class NullLocationAction(
    private val holder: LocationPermissionCheck
) : () -> Unit {
    
    override fun invoke() {
        holder.activity.onLocationResult(
            holder.activity.dispatchScripts.buildGeodataScript(holder.activity.locationRequestId, null)
        )
    }
}
