package com.zallador.smartbuild.other;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns the location in "add_location" into a street address on a worker thread and answers
 * through the ResultReceiver in "add_receiver": code 0 when no location was given, 1 when the
 * geocoder finds no address, 2 with the address. The bundle holds "address_result" (the address
 * or the failure text) and, when there is a location, "latitude" and "longitude".
 */
public class GetAddressIntentService extends IntentService {

    private static final int RESULT_NO_LOCATION = 0;
    private static final int RESULT_NO_ADDRESS = 1;
    private static final int RESULT_ADDRESS = 2;

    public GetAddressIntentService() {
        super("GetAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ResultReceiver receiver = intent.getParcelableExtra("add_receiver");
        Location location = intent.getParcelableExtra("add_location");
        if (receiver == null) {
            return;
        }
        Bundle bundle = new Bundle();
        if (location == null) {
            bundle.putString("address_result", "Location not found");
            receiver.send(RESULT_NO_LOCATION, bundle);
            return;
        }
        bundle.putDouble("latitude", location.getLatitude());
        bundle.putDouble("longitude", location.getLongitude());

        List<Address> addresses = null;
        try {
            addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (addresses == null || addresses.isEmpty()) {
            bundle.putString("address_result", "Address not found");
            receiver.send(RESULT_NO_ADDRESS, bundle);
            return;
        }
        Address address = addresses.get(0);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        bundle.putString("address_result", TextUtils.join(", ", lines));
        receiver.send(RESULT_ADDRESS, bundle);
    }
}
