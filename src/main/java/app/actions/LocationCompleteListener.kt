package app.actions

import android.location.Location
import com.garmevia.ui.GarmeviaActivity
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class LocationCompleteListener(
    private val holder: GarmeviaActivity.LocationServiceCheck
) : OnCompleteListener<Location?> {

    override fun onComplete(task: Task<Location?>) {
        // A failed task has no result to read, so the event is answered as unavailable. A null
        // result means no cached location, not a failure; the last branch then asks for a fresh fix.
        if (!task.isSuccessful) {
            DefaultLocationAction(holder)()
        } else if (task.result != null) {
            with(holder) {
                activity.onLocationResult(
                    activity.dispatchScripts.buildGeodataScript(activity.locationRequestId, task.result)
                )
            }
        } else {
            // No last known location: request a single fresh update
            holder.activity.fusedLocationClient.requestLocationUpdates(
                LocationRequest.create()
                    .setInterval(5000L)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY),
                object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        holder.activity.onLocationResult(
                            holder.activity.dispatchScripts.buildGeodataScript(
                                holder.activity.locationRequestId,
                                locationResult.lastLocation
                            )
                        )
                        // Without this the callback would keep firing and report the location
                        // repeatedly.
                        holder.activity.fusedLocationClient.removeLocationUpdates(this)
                    }
                }, null
            )
        }
    }
}
