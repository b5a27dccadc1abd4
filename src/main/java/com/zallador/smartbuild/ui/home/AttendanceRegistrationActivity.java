/*
 * Lets a signed-in user mark attendance as on duty or on leave, tagged with the device's current
 * location. On creation it checks the server for a newer app release, sends a changed Firebase
 * token, and may show a result message in place of the choice buttons. It then starts
 * high-accuracy location updates; each fix goes to GetAddressIntentService, whose reply through
 * the inner result receiver fills currentAddress, latitude and longitude. The on-duty path needs a
 * landmark in a bottom sheet and the on-leave path needs a confirmation; both reject mock
 * locations before apiCallRegisterAttendance posts the stored fields. A successful reply saves the
 * status in the login preferences and then opens the next screen or shows the on-leave message.
 */
package com.zallador.smartbuild.ui.home;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.GetAddressIntentService;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.AppUpdateResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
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
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceRegistrationActivity extends AppCompatActivity {
    /**
     * Attendance code sent to the server: 0 until a choice is made, 1 after llOnDutyOnClick, 2
     * after confirming leave. It also picks the branch taken after a successful registration.
     */
    private int  attendance = 0;
    private LinearLayout llRegisterAttendance, llBottomSheet;
    private TextView tvConfirmLocation;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Request code passed to requestPermissions when fine location has not been granted yet.
     */
    private  static final int LOCATION_PERMISSION_REQUEST_CODE  = 2;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    /**
     * First location of the most recent batch from locationCallback; null until the first fix
     * arrives. getAddress and both mock-location checks read it.
     */
    private Location currentLocation;
    /**
     * These three hold the geocoding service's last reply, not currentLocation itself. A
     * registration sent before any reply carries "" and 0.0.
     */
    private String currentAddress = "";
    private Double latitude = 0.0, longitude = 0.0;
    private LocationAddressResultReceiver addressResultReceiver;
    private TextInputEditText etInputLandmark;
    private TextView tvWelcomeUserName, messageTitle, messagesubtitle;
    private RelativeLayout rlmessageBox;
    private SharedPreferences sharedPreferences;
    private MaterialButton materialButtonConfirm;
    /**
     * Preference file and key names. The token-changed flag tells onCreate whether the stored
     * token still has to be sent.
     */
    private static final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    private static final String SHARED_PREF_FIRE_BASE = "SHARED_PREF_FIRE_BASE";
    private static final String FIRE_BASE_TOKEN = "fire_base_token";
    private static final String FIRE_BASE_TOKEN_CHANGED = "fire_base_token_changed";
    SharedPreferences firebaseSharedPreferences;
    private Button btnOK;
    /**
     * Compared with the server's updationStatus. The update dialog appears only when the server
     * value is strictly greater.
     */
    private final int versionCode = 56;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_registration);
        // The login preferences supply userName, userID, userType and allAccess to the rest of
        // this activity.
        sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        llRegisterAttendance = findViewById(R.id.ll_register_attendance);
        llBottomSheet = findViewById(R.id.ll_bottom_sheet);
        tvWelcomeUserName = findViewById(R.id.tv_welcome_username);
        messageTitle = findViewById(R.id.tv_title);
        messagesubtitle = findViewById(R.id.tv_sub_title);
        btnOK = findViewById(R.id.btn_Ok);
        rlmessageBox = findViewById(R.id.rl_messageBox);
        tvWelcomeUserName.setText(
                String.format(getResources().getString(R.string.welcome_user_name_), sharedPreferences.getString("userName", "")));
        Boolean isOnDuty = false;
        // Runs asynchronously, so the update dialog can appear over this screen at any later
        // point.
        apiUpdateCall();
        //firebase token to server
        SharedPreferences sharedPreferencesFireBase = getSharedPreferences(SHARED_PREF_FIRE_BASE, Context.MODE_PRIVATE);
        // The token is sent only when one is stored and the changed flag is true. A stored token
        // with the flag false is just logged.
        if (sharedPreferencesFireBase.contains(FIRE_BASE_TOKEN)) {
            String fireBaseToken = sharedPreferencesFireBase.getString(FIRE_BASE_TOKEN, "");
            boolean refreshedToken = sharedPreferencesFireBase.getBoolean(FIRE_BASE_TOKEN_CHANGED, false);
            Log.e("HOME_TOKEN", fireBaseToken);
            if (refreshedToken) {
                Log.e("Token", "send");
                sendFireBaseTokenToServer(fireBaseToken, sharedPreferencesFireBase);
            } else {
                Log.e("Token", "noChange");
            }
        }
        // Callers that pass userStatus must also pass a non-null context, because it is
        // dereferenced. "login" fills the box with the on-leave text and "signOff" with the
        // sign-out text. The box only becomes visible when userStatus is 1, which also hides the
        // attendance choices.
        if (getIntent().hasExtra("userStatus")) {
            int userStatus = getIntent().getIntExtra("userStatus", 0);
            String context = getIntent().getStringExtra("context");
            if (!context.isEmpty()) {
                if (context.equals("login")) {
                    setMessageBox("Attendance Marked", "On Leave", isOnDuty);
                } else if (context.equals("signOff")) {
                    setMessageBox("", "You have been Signed out", isOnDuty);
                }
            }
            if (userStatus == 1) {
                llRegisterAttendance.setVisibility(View.GONE);
                rlmessageBox.setVisibility(View.VISIBLE);
            }
        }
        // The sheet starts hidden. Both tvConfirmLocation and the on-duty click expand it.
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        tvConfirmLocation = findViewById(R.id.tv_confirm_location);
        tvConfirmLocation.setOnClickListener(view -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED));
        // The Handler is created on the main thread, so onReceiveResult runs there and can safely
        // show toasts and update fields read by the click handlers.
        addressResultReceiver = new LocationAddressResultReceiver(new Handler());
        //get location
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the first location of each batch is kept. Every batch starts a new
                // geocoding request, roughly every one to two seconds while updates run.
                currentLocation = locationResult.getLocations().get(0);
                getAddress();
            }
        };
        startLocationUpdates();
        etInputLandmark = findViewById(R.id.et_input_landmark);
        materialButtonConfirm = findViewById(R.id.mbtn_confirm);
        // Checks run in this order: a non-blank landmark after trimming, then the system
        // mock-location setting, then the fix's own mock flag. Only after all three does the
        // registration go out, with the trimmed landmark.
        materialButtonConfirm.setOnClickListener(view -> {
            if (etInputLandmark != null) {
                String myLandmarkInput = etInputLandmark.getText().toString().trim();
                if (!myLandmarkInput.isEmpty()) {
                    if (isMockSettingsON(AttendanceRegistrationActivity.this)) {
                        Toast.makeText(this, "GPS spoofing detected. Turn off to continue", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // currentLocation is null until the first fix. The resulting
                        // NullPointerException is caught and the flag stays false.
                        boolean isFromMockProvider = false;
                        try {
                            isFromMockProvider = currentLocation.isFromMockProvider();
                        }
                        catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        if (isFromMockProvider) {
                            Toast.makeText(this, "GPS spoofing detected. Turn off to continue", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "Please wait...", Toast.LENGTH_SHORT).show();
                            // Sends whichever attendance code was last set, together with the
                            // address and coordinates stored so far.
                            apiCallRegisterAttendance(myLandmarkInput);
                        }
                    }
                } else {
                    Toast.makeText(this, "Please enter a valid landmark", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills the message box texts and colours the subtitle green when isOnDuty is true and red
     * otherwise.
     */
    private void setMessageBox(String title, String subtitle, Boolean isOnDuty) {
        messageTitle.setText(title);
        messagesubtitle.setText(subtitle);
        btnOK.setOnClickListener(view -> {
            finish();
            // Ends the whole app process, not just this screen.
            System.exit(0);
        });
        if (isOnDuty) {
            messagesubtitle.setTextColor(getResources().getColor(R.color.green_OnDuty));
        } else {
            messagesubtitle.setTextColor(getResources().getColor(R.color.red_OnLeave));
        }
    }

    /**
     * Registration does not start here. It waits for the landmark confirm button in the sheet that
     * this opens.
     */
    public void llOnDutyOnClick(View view) {
        attendance = 1;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Leave needs no landmark. After "Yes", the same mock-location checks as the confirm button
     * run, then an empty landmark is sent.
     */
    public void llOnLeaveOnClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Attendance");
        builder.setMessage("you want to mark as leave?");
        builder.setPositiveButton("Yes", (dialogInterface, i) -> {
            // The code is set before the checks, so it stays 2 even when spoofing stops the
            // request.
            attendance = 2;
            if (isMockSettingsON(AttendanceRegistrationActivity.this)) {
                Toast.makeText(this, "GPS spoofing detected. Turn off to continue", Toast.LENGTH_SHORT).show();
            }
            else {
                boolean isFromMockProvider = false;
                try {
                    isFromMockProvider = currentLocation.isFromMockProvider();
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (isFromMockProvider) {
                    Toast.makeText(this, "GPS spoofing detected. Turn off to continue", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Please wait...", Toast.LENGTH_SHORT).show();
                    apiCallRegisterAttendance("");
                }
            }

        });
        builder.setNegativeButton("No", (dialogInterface, i) -> dialogInterface.dismiss());
        AlertDialog onLeaveAlertDialog = builder.create();
        onLeaveAlertDialog.show();
    }

    /**
     * Shows a dialog when neither the GPS nor the network provider is on. If the manager is null,
     * the caught exceptions leave both flags false, which counts as disabled.
     */
    private void checkLocationStatus() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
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
        if (!gps_enabled && !network_enabled) {
            // The dialog cannot be cancelled and has only the settings button. On return, onResume
            // calls startLocationUpdates again, which repeats this check.
            new AlertDialog.Builder(this)
                    .setMessage("GPS is not enabled")
                    .setPositiveButton("Open location settings", (dialogInterface, i) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .setCancelable(false)
                    .show();
        }
    }

    private void startLocationUpdates() {
        // Without permission this only asks for it. The permission dialog pauses this activity, so
        // onResume calls this method again once the permission is granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            checkLocationStatus();
            // Asks for high-accuracy fixes every 2000 ms, and accepts them as often as every 1000
            // ms. Updates continue until onPause removes the callback.
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(2000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    /**
     * Without a Geocoder a toast is shown and no request is made, so currentAddress keeps its last
     * value, or "" if none.
     */
    private void getAddress() {
        if (!Geocoder.isPresent()) {
            Toast.makeText(this,
                    "Can't find current address, ",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The service receives the receiver and the current fix, and answers through the
        // receiver's onReceiveResult.
        Intent intent = new Intent(this, GetAddressIntentService.class);
        intent.putExtra("add_receiver", addressResultReceiver);
        intent.putExtra("add_location", currentLocation);

        startService(intent);
    }

    /**
     * Handles the geocoding service's reply. A result code of 0 shows a toast and immediately asks
     * again with the same currentLocation. A code of 1 shows a toast only. Every reply, whatever
     * its code, overwrites all three stored fields.
     */
    private class LocationAddressResultReceiver extends ResultReceiver {
        private LocationAddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == 0) {
                Log.d("Address", "Location null retrying");
                Toast.makeText(AttendanceRegistrationActivity.this,
                        "Retry, " + resultData.getString("address_result"),
                        Toast.LENGTH_SHORT).show();
                getAddress();
            }

            if (resultCode == 1) {
                Toast.makeText(AttendanceRegistrationActivity.this,
                        "Retry, " + resultData.getString("address_result"),
                        Toast.LENGTH_SHORT).show();
            }
            // Bundle.getDouble returns 0.0 for a missing key. A reply without coordinates
            // therefore resets latitude and longitude to 0.0, and a missing address sets
            // currentAddress to null.
            currentAddress = resultData.getString("address_result");
            latitude = resultData.getDouble("latitude");
            longitude = resultData.getDouble("longitude");
            Log.e("CAddress", "" + currentAddress);
            Log.e("CLatitude", "" + latitude);
            Log.e("CLongitude", "" + longitude);
        }
    }

    //===========GPS SPOOFED LOCATION CHECK===========================
    private static boolean isMockSettingsON(Context context) {
        // Any value other than "0" counts as mock locations being allowed; no value (Android 6 and
        // newer) counts as not allowed.
        String mockLocation = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        return mockLocation != null && !mockLocation.equals("0");
    }

    /**
     * Returns true when at least one installed app other than this one requests
     * ACCESS_MOCK_LOCATION. An app whose package info cannot be read is logged and skipped.
     */
    public static boolean areThereMockPermissionApps(Context context) {
        int count = 0;

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName,
                        PackageManager.GET_PERMISSIONS);

                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;

                if(requestedPermissions != null) {
                    for (String requestedPermission : requestedPermissions) {
                        if (requestedPermission.equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !applicationInfo.packageName.equals(context.getPackageName())) {
                            // A package that lists the permission more than once is counted again,
                            // which only matters for the count > 0 test.
                            count++;
                        }
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                Log.e("Got exception " , e.getMessage());
            }
        }

        return count > 0;
    }

    //-------------------Api call-----Register for Attendance
    private void apiCallRegisterAttendance(String landMark) {
        // Builds a JSON body from the stored userID, the attendance code, the geocoded address,
        // the landmark and the coordinates. It is posted as a string with the shared API headers.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", sharedPreferences.getString("userID", ""));
            jsonObject.put("attendance", attendance);
            jsonObject.put("address", currentAddress);
            jsonObject.put("landmark", landMark);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            Call<ErrorResponse> call = apiInterface.postAttendanceResponseCall(Utils.getApiHeaders(), jsonObject.toString());
            call.enqueue(new Callback<ErrorResponse>() {

                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    Log.e("Response", "call");
                    // Only HTTP 201 with a true status counts as success. A false status is only
                    // logged, so the user sees nothing after "Please wait...".
                    if (response.code() == 201) {
                        ErrorResponse errorResponse = response.body();
                        if (errorResponse.getStatus().equals(Boolean.TRUE)) {
                            Toast.makeText(AttendanceRegistrationActivity.this,
                                    "Attendance has been marked successfully",
                                    Toast.LENGTH_SHORT).show();
                            // On duty: all three flags are saved as 1, then staff go to
                            // StaffActivity and every other user type goes to ProjectListActivity.
                            // finish() keeps Back from returning here.
                            if (attendance == 1) {
                                //save Attendance
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("attendanceMarked", 1);
                                editor.putInt("attendanceStatus", 1);
                                editor.putInt("signedInStatus", 1);
                                editor.apply();
                                Intent intent;
                                if (sharedPreferences.getString("userType", "").equals("staff")) {
                                    intent = new Intent(AttendanceRegistrationActivity.this, StaffActivity.class);
                                } else {
                                    intent = new Intent(AttendanceRegistrationActivity.this, ProjectListActivity.class);
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                // On leave: marked is 1 and status is 2, while signedInStatus is
                                // left untouched. Users with allAccess 1 go to
                                // ProjectListActivity; everyone else sees the on-leave message on
                                // this screen.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("attendanceMarked", 1);
                                editor.putInt("attendanceStatus", 2);
                                editor.apply();
                                if (sharedPreferences.getInt("allAccess", 0) == 1) {
                                    Intent intent = new Intent(AttendanceRegistrationActivity.this, ProjectListActivity.class);
                                    // NEW_TASK combined with CLEAR_TASK empties the task, so
                                    // ProjectListActivity becomes its only activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    setMessageBox("Attendance Marked", "On Leave", false);
                                    llRegisterAttendance.setVisibility(View.GONE);
                                    rlmessageBox.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {
                            Log.e("AttendanceMarking", "Failed");
                        }
                    } else if (response.code() == 400) {
                        Log.e("Response", "400");
                        Gson gson = new GsonBuilder().create();
                        ErrorResponse errorResponse ;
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
                    // An IOException means the request never completed, for example on a network
                    // failure. Any other throwable, such as a response conversion error, is only
                    // logged.
                    if (t instanceof IOException) {
                        Toast.makeText(AttendanceRegistrationActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("Big Problems", "conversion issue!");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //-------------------Api call----send firebase messagingToken to server
    private void sendFireBaseTokenToServer(String fireBaseToken, SharedPreferences sharedPrefFireBase) {
        // Posts the user id with the token. The changed flag is cleared only on HTTP 200, so the
        // next onCreate does not send the same token again.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", sharedPreferences.getString("userID", ""));
            jsonObject.put("firebase_token", fireBaseToken);
            Call<ErrorResponse> call = apiInterface.postFireBaseTokenResponseCall(Utils.getApiHeaders(), jsonObject.toString());
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    if (response.code() == 200) {
                        ErrorResponse errorResponse = response.body();
                        Log.e("ResponseStatus", "" + errorResponse.getStatus());
                        Log.e("ResponseMessage", "" + errorResponse.getMessage());
                        SharedPreferences.Editor editor = sharedPrefFireBase.edit();
                        editor.putBoolean(FIRE_BASE_TOKEN_CHANGED, false);
                        editor.apply();
                    } else if (response.code() == 400) {
                        // The changed flag stays true here, so the token is sent again on the next
                        // onCreate.
                        Log.e("Response400", "userID missing");
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    //the token stays marked as changed, so it is sent again next time
                    Log.e("TokenUpdate", "Failed");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only asks for the permission in onCreate, so a denial does not bring the request back.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Together with onPause, this keeps location updates, and with them geocoding
            // requests, running only while the activity is in the foreground.
            startLocationUpdates(); //start location update when activity resume
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback also stops new GetAddressIntentService starts, because only
        // locationCallback triggers them.
        fusedLocationClient.removeLocationUpdates(locationCallback); //stop location update when activity pauses
    }
    //------------APIcall-------App update check
    private void apiUpdateCall() {
        // Failures and non-200 replies are ignored silently. For example, an updationStatus of 57
        // against 56 opens the dialog, while 56 does not.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<AppUpdateResponse> call = apiInterface.getAppUpdateResponseCall(Utils.getApiHeaders());
        call.enqueue(new Callback<AppUpdateResponse>() {
            @Override
            public void onResponse(Call<AppUpdateResponse> call, Response<AppUpdateResponse> response) {
                if (response.code() == 200) {
                    AppUpdateResponse appUpdateResponse = response.body();
                    if (appUpdateResponse.getUpdationStatus() > versionCode) {
                        updateCheck(appUpdateResponse);
                    }
                }
            }

            @Override
            public void onFailure(Call<AppUpdateResponse> call, Throwable t) {
            }
        });
    }
    //--------------------------dialogue for update--------------------------
    private void updateCheck(AppUpdateResponse appUpdateResponse) {
        // This local variable shadows the field but opens the same login preference file, here to
        // read logoUrl.
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        Dialog dialog = new Dialog(AttendanceRegistrationActivity.this);
        dialog.setContentView(R.layout.app_update_check);
        dialog.setCanceledOnTouchOutside(false);
        ImageView logoDialogueImageView = dialog.findViewById(R.id.updateDialogueLogo);
        TextView updateDialogText = dialog.findViewById(R.id.tv_update);
        TextView laterDialogText = dialog.findViewById(R.id.tv_later);
        // When no logoUrl is stored, Picasso receives a null path and shows the placeholder
        // instead of loading anything.
        Picasso.get().load(sharedPreferences.getString("logoUrl", null)).placeholder(R.drawable.place_holder_image_).error(R.drawable.place_holder_image_).into(logoDialogueImageView);
        // A "major" update hides the Later option. INVISIBLE keeps its space in the layout, and
        // touches outside the dialog are already ignored.
        if (TextUtils.equals(appUpdateResponse.getUpdationType(), "major")) {
            laterDialogText.setVisibility(View.INVISIBLE);
        }
        updateDialogText.setOnClickListener((View view) -> {
            try {
                // Opens the server-given link with ACTION_VIEW. If no app can handle it, a toast
                // is shown and a general store web page is opened instead.
                Uri uri = Uri.parse(appUpdateResponse.getUpdationLink());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(AttendanceRegistrationActivity.this, "Couldn't launch play store", Toast.LENGTH_LONG).show();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps")));
            }
        });
        laterDialogText.setOnClickListener((View view) -> dialog.dismiss());
        dialog.show();
    }

}
