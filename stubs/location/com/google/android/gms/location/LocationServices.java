// Stand-in for Google Play services' LocationServices, because Play services is a host program
// that does not run here: hands out a FusedLocationProviderClient backed by the platform
// LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
