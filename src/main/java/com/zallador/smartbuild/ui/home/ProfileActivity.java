/*
 * Profile screen that shows the stored user name, attendance sign-in and sign-off buttons, a
 * transaction and leave summary, and the sign-off flow. Fused location updates run between
 * onResume and onPause. Each location fix starts GetAddressIntentService.
 * LocationAddressResultReceiver stores the returned address, latitude and longitude in shared
 * fields. The confirm button checks the landmark and mock location, then apiCallSignOff posts
 * those stored fields. The summary request runs once in onCreate and fills the summary and leave
 * views when it returns.
 */
package com.zallador.smartbuild.ui.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.GetAddressIntentService;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.TransactionSummaryResponse;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * Login preferences file; the keys read here are userName, attendanceMarked, attendanceStatus
     * and signedOffStatus.
     */
    private SharedPreferences sharedPreferences;

    private TextView tvUserName;

    private LinearLayout commLayout;

    private LinearLayout llTransactionSummaryTable;

    private LinearLayout leaveLayout;

    private TextView tvBalance;

    private TextView tvReceived;

    private TextView commReceivedTv;

    private TextView tvReturned;

    private TextView tvSpent;

    private TextView tvLeaveDate;

    private TextView tvLeaveStatus;

    private TextView tvLeaveRemarks;

    private MaterialButton leaveAppButton;

    private MaterialButton materialButtonSignOff;

    private MaterialButton materialButtonConfirm;

    private BottomSheetBehavior bottomSheetBehavior;

    private LinearLayout llBottomSheet;

    private TextView tvConfirmLocation;

    private TextInputEditText etInputLandmark;

    /**
     * Request code passed to requestPermissions when fine location permission is missing.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 2;

    private static final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";

    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Holds the first location of the latest update batch; stays null until the first update
     * arrives.
     */
    private Location currentLocation = null;

    private LocationCallback locationCallback;

    private LocationAddressResultReceiver addressResultReceiver;

     /**
      * Filled from the geocoding result, not read directly from currentLocation; a sign-off sent
      * before any result carries 0.0 for both.
      */
     private Double latitude = 0.0, longitude = 0.0;

     /**
      * Built once by checkLocationStatus and then reused, so repeated checks show or dismiss the
      * same dialog.
      */
     private AlertDialog alertDialog;

     /**
      * Last address from the receiver; empty until a result arrives, and null if a result lacks
      * the address key.
      */
     private String currentAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // The same preferences file is reopened in apiCallSignOff and getTransactionSummary.
        sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        tvBalance = findViewById(R.id.tv_balance_summary);
        tvReceived = findViewById(R.id.tv_received_summary);
        tvReturned = findViewById(R.id.tv_returned_summary);
        tvSpent = findViewById(R.id.tv_spent_summary);
        tvLeaveDate = findViewById(R.id.leave_date);
        tvLeaveRemarks = findViewById(R.id.leave_remarks);
        tvLeaveStatus = findViewById(R.id.leave_status);
        leaveLayout = findViewById(R.id.leave_layout);
        llTransactionSummaryTable = findViewById(R.id.ll_transaction_summary_table);
        tvUserName = findViewById(R.id.tv_user_name);
        tvUserName.setText(sharedPreferences.getString("userName",""));
        commLayout = findViewById(R.id.commision_layout);
        commReceivedTv = findViewById(R.id.commission_received);
        leaveAppButton = findViewById(R.id.leave_app_btn);
        leaveAppButton.setOnClickListener(v -> startActivity(new Intent(ProfileActivity.this, LeaveFormActivity.class)));
        materialButtonSignOff = findViewById(R.id.mbtn_sign_off);
        MaterialButton materialButtonSignIn = findViewById(R.id.mbtn_sign_in);
        // attendanceMarked 0 means not signed in: the sign-in button is shown and the sign-off
        // button hidden.
        if (sharedPreferences.getInt("attendanceMarked", 0) == 0) {
            materialButtonSignOff.setVisibility(View.GONE);
            materialButtonSignIn.setVisibility(View.VISIBLE);
            materialButtonSignIn.setOnClickListener(view -> startActivity(new Intent(ProfileActivity.this, AttendanceRegistrationActivity.class)));
        } else if ((sharedPreferences.getInt("attendanceMarked", 0) == 1) && ((sharedPreferences.getInt("attendanceStatus", 0) == 2) || (sharedPreferences.getInt("signedOffStatus", 0) == 1))) {
            materialButtonSignOff.setVisibility(View.GONE);
        }
        llBottomSheet = findViewById(R.id.ll_bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        // The sheet starts hidden and is expanded only by tvConfirmLocation or btnSignOffOnClick.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        tvConfirmLocation = findViewById(R.id.tv_confirm_location);
        tvConfirmLocation.setOnClickListener(view -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED));
        // The no-argument Handler binds to the main thread's looper, so onReceiveResult runs on
        // the UI thread and can update fields and show toasts.
        addressResultReceiver = new LocationAddressResultReceiver(new Handler());
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Each update batch starts a new geocoding request, so with the 2000 ms interval
                // the address is refreshed about every two seconds while updates run.
                currentLocation = locationResult.getLocations().get(0);
                getAddress();
            }
        };
        // onResume calls startLocationUpdates again, so on first launch it runs from both onCreate
        // and onResume.
        startLocationUpdates();
        // Only hides the table; the summary request below still runs.
        if (getIntent().getBooleanExtra("HideSummary", false)) {
            Log.d("####", "onCreate: " + getIntent().getBooleanExtra("HideSummary", false));
            llTransactionSummaryTable.setVisibility(View.GONE);
        }
        getTransactionSummary();
        etInputLandmark = findViewById(R.id.et_input_landmark);
        materialButtonConfirm = findViewById(R.id.mbtn_confirm);
        materialButtonConfirm.setOnClickListener(view -> {
            Log.e("btn", "onclick");
            if (etInputLandmark != null) {
                String landmark = etInputLandmark.getText().toString().trim();
                Log.e("landmark", "" + landmark);
                // The landmark is trimmed first, so input of only spaces is rejected with the
                // landmark toast.
                if (!landmark.isEmpty()) {
                    //check gps spoofing
                    if (isMockSettingsON(ProfileActivity.this)) {
                        Toast.makeText(ProfileActivity.this, "GPS spoofing detected. Turn off to continue", Toast.LENGTH_SHORT).show();
                    } else {
                        boolean isMock = false;
                        // While currentLocation is still null, the NullPointerException is caught,
                        // isMock stays false, and sign-off goes ahead with the stored coordinates.
                        try {
                            isMock = currentLocation.isFromMockProvider();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        if (isMock) {
                            //If Marked location found to be mocked show Toast and cancel
                            Toast.makeText(ProfileActivity.this, "GPS spoofing detected. Turn off to continue", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ProfileActivity.this, "Please wait...", Toast.LENGTH_SHORT).show();
                            apiCallSignOff(landmark);
                        }
                    }
                }else{
                    Toast.makeText(ProfileActivity.this, "Please enter a valid landmark", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //To check gps spoofing
    private static boolean isMockSettingsON(Context context) {
        // Any stored value other than "0" counts as mock locations being enabled; no value (Android
        // 6 and newer) counts as disabled.
        String mockLocation = Settings.Secure.getString(context.getContentResolver(), "mock_location");
        return mockLocation != null && !mockLocation.equals("0");
    }

    public void btnSignOffOnClick(View view) {
        //show the sign off bottom sheet
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    //check for location status
    private void checkLocationStatus() {
        // Shows the dialog only when both the GPS and network providers are off. If either is on,
        // the dialog is dismissed. A provider check that throws leaves its flag false.
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gps_enabled = false, network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (NullPointerException ex) {
            Log.e("GpsEnabled", "Null");
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (NullPointerException ex) {
            Log.e("NetworkEnabled", "Null");
        }
        //initialise only once
        if (alertDialog == null) {
            // The dialog cannot be cancelled; its only button opens the system location settings.
            // Coming back to this screen runs onResume, which checks the providers again.
            alertDialog = new AlertDialog.Builder(ProfileActivity.this)
                    .setMessage("GPS is not enabled")
                    .setPositiveButton("Open location settings", (paramDialogInterface, paramInt) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .setCancelable(false)
                    .create();
        }
        Log.w("DIALOG", gps_enabled + " " + network_enabled);
        if (!gps_enabled && !network_enabled) {
            alertDialog.show();
            Log.w("DIALOG", "DISPLAY");
        } else {
            alertDialog.dismiss();
            Log.w("DIALOG", "HIDE");
        }
    }


    //get current location updates
    private void startLocationUpdates() {
        // Without permission, this asks for it and returns without starting updates. A later call,
        // such as from onResume once the user has answered, starts them if permission was granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            checkLocationStatus();
            // Requests high-accuracy fixes every 2000 ms and accepts them no faster than every
            // 1000 ms. The null looper delivers callbacks on the calling (main) thread.
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(2000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    /**
     * With no Geocoder on the device, a toast is shown and no service is started. Otherwise the
     * receiver and current location go to the service under the keys it reads, and the answer
     * arrives in onReceiveResult.
     */
    private void getAddress() {
        if (!Geocoder.isPresent()) {
            Toast.makeText(this, "Can't find current address, ", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, GetAddressIntentService.class);
        intent.putExtra("add_receiver", addressResultReceiver);
        intent.putExtra("add_location", currentLocation);
        startService(intent);
    }

    private class LocationAddressResultReceiver extends ResultReceiver {
        LocationAddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Code 0 logs and starts another lookup, and code 1 shows a toast. For every code the
            // fields below are then overwritten from the bundle, and missing keys give a null
            // address and 0.0 coordinates.
            if (resultCode == 0) {
                Log.d("Address", "Location null retrying");
                getAddress();
            }
            if (resultCode == 1) {
                Toast.makeText(ProfileActivity.this, "Address not found, ", Toast.LENGTH_SHORT).show();
            }
            currentAddress = resultData.getString("address_result");
            latitude = resultData.getDouble("latitude");
            longitude = resultData.getDouble("longitude");
            Log.e("CAddress_LOC", "" + currentAddress);
            Log.e("CLatitude_LOC", "" + latitude);
            Log.e("CLongitude_LOC", "" + longitude);
            Log.e("_LOC", "" + resultCode);
        }
    }

    // Sign off API call
    private void apiCallSignOff(String landmark) {
        final ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        final SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        try {
            // The body combines the stored userID, the last geocoded address and coordinates, and
            // the entered landmark. A JSONException skips the request and is only printed.
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("user_id", sharedPreferences.getString("userID", ""));
            jsonBody.put("address", currentAddress);
            jsonBody.put("landmark", landmark);
            jsonBody.put("latitude", latitude);
            jsonBody.put("longitude", longitude);
            apiInterface.postSignOffResponseCall(Utils.getApiHeaders(), jsonBody.toString()).enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    // Only a 201 response with status TRUE counts as success; a 201 response with
                    // any other status only logs.
                    if (response.code() == 201) {
                        ErrorResponse signOffResponse = response.body();
                        if (signOffResponse.getStatus().equals(Boolean.TRUE)) {
                            Toast.makeText(ProfileActivity.this, "Signed off successfully", Toast.LENGTH_SHORT).show();
                            // With allAccess 1, signedOffStatus is stored as 1, which makes a
                            // later onCreate hide the sign-off button, and the task is replaced by
                            // the project list. Otherwise the task is replaced by attendance
                            // registration with userStatus 1 and context "signOff".
                            if (sharedPreferences.getInt("allAccess", 0) == 1) {
                                sharedPreferences.edit().putInt("signedOffStatus", 1).apply();
                                Intent intent = new Intent(ProfileActivity.this, ProjectListActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(ProfileActivity.this, AttendanceRegistrationActivity.class);
                                intent.putExtra("userStatus", 1);
                                intent.putExtra("context", "signOff");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Log.e("AttendanceMarking", "Failed");
                        }
                    } else if (response.code() == 400) {
                        Log.e("Response", "400");
                        Gson gson = new GsonBuilder().create();
                        ErrorResponse errorResponse;
                        // A 400 response always shows the same location message, whatever the
                        // error body says.
                        Toast.makeText(getApplicationContext(), "Turn on location, Try again", Toast.LENGTH_LONG).show();
                        try {
                            errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    Log.e("Response", "fail");
                    if (t instanceof IOException) {
                        Toast.makeText(ProfileActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("Big Problems", "conversion issue!");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts updates after onPause removed them; this also rechecks provider status, so the
        // dialog disappears after the user enables location.
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping updates here also stops new geocoding requests while the screen is not in the
        // foreground.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    //API Call to get Transactions summary of user
    private void getTransactionSummary() {
        final ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        final SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        // Fetched by the stored userID; the response fills the summary, leave and commission
        // views.
        apiInterface.getTransactionSummary(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""))
                .enqueue(new Callback<TransactionSummaryResponse>() {
                    @Override
                    public void onResponse(Call<TransactionSummaryResponse> call, Response<TransactionSummaryResponse> response) {
                        if (response.code() == 200) {
                            TransactionSummaryResponse transactionSummaryResponse = response.body();
                            tvReceived.setText(transactionSummaryResponse.getTotalUserPaymentsReceived().toString());
                            tvReturned.setText(transactionSummaryResponse.getTotalUserPaymentsReturned().toString());
                            tvSpent.setText(transactionSummaryResponse.getTotalExpenseAmount().toString());
                            tvLeaveDate.setText(transactionSummaryResponse.getLeaveDate());
                            tvLeaveStatus.setText(transactionSummaryResponse.getLeaveApprovalStatus());
                            tvLeaveRemarks.setText(transactionSummaryResponse.getLeaveApprovalRemarks());
                            // With no leave applications, only the apply button is shown.
                            // Otherwise the leave details are shown, and the apply button appears
                            // again only when the status is exactly "Rejected".
                            if (transactionSummaryResponse.getLeaveApplicationCount() == 0) {
                                leaveAppButton.setVisibility(View.VISIBLE);
                            } else {
                                leaveLayout.setVisibility(View.VISIBLE);
                                if (transactionSummaryResponse.getLeaveApprovalStatus().equals("Rejected")) {
                                    leaveAppButton.setVisibility(View.VISIBLE);
                                }
                            }
                            // The balance arrives as a string and is parsed only to pick the
                            // colour: "150.00" turns green, while "0" or "-20" turns red.
                            tvBalance.setText(transactionSummaryResponse.getTotalBalance());
                            if (Double.parseDouble(transactionSummaryResponse.getTotalBalance())>0) {
                                tvBalance.setTextColor(getResources().getColor(R.color.green_OnDuty));
                            } else {
                                tvBalance.setTextColor(getResources().getColor(R.color.red_OnLeave));
                            }
                            // The commission row is shown only when commShowStatus is 1.
                            if(transactionSummaryResponse.getCommShowStatus() == 1){
                                commLayout.setVisibility(View.VISIBLE);
                                commReceivedTv.setText(transactionSummaryResponse.getTotalCommission().toString());
                            }
                        } else {
                            // Any non-200 code makes the table INVISIBLE, which keeps its space,
                            // unlike the GONE used for HideSummary.
                            llTransactionSummaryTable.setVisibility(View.INVISIBLE);
                        }
                    }

                    // A failed request changes nothing, so the summary views keep their layout
                    // values.
                    @Override
                    public void onFailure(Call<TransactionSummaryResponse> call, Throwable t) {

                    }
                });
    }


}
