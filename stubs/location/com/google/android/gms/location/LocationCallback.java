// Stand-in for Google Play services' LocationCallback, because Play services is a host program that
// does not run here: receives the fixes the fused client passes on from LocationManager.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
