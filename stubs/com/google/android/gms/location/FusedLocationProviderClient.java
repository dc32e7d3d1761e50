/*
 * Stand-in for Google Play services' fused location client (Play services can't run here). It is
 * backed by android.location.LocationManager: the last location is the provider's last known one
 * (a failed task when the app may not read it), and updates come from the provider that the
 * request's priority picks.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
  private final LocationManager locationManager;
  private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

  FusedLocationProviderClient(Context context) {
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  public Task<Location> getLastLocation() {
    try {
      return new Task<>(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    } catch (SecurityException e) {
      return new Task<>(e);
    }
  }

  public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
    LocationListener listener = location -> callback.onLocationResult(new LocationResult(location));
    listeners.put(callback, listener);
    String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
        ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    locationManager.requestLocationUpdates(provider, request.interval, 0f, listener,
        looper != null ? looper : Looper.getMainLooper());
  }

  public void removeLocationUpdates(LocationCallback callback) {
    LocationListener listener = listeners.remove(callback);
    if (listener != null) {
      locationManager.removeUpdates(listener);
    }
  }
}
