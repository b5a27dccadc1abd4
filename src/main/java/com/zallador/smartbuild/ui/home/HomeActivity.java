/*
 * Runs the project home screen. It shows the project name, loads the menu icons for the current
 * user and project into a three-column grid, and offers a sign-out that posts the device's
 * location and address. Project name, ID and the sign-in flag come from SharedPrefRepo in
 * onCreate, and userID comes from the SHARED_PREF_LOGIN preferences. The logout item (shown unless
 * the flag is "0") and back press (when the flag is "1") lead to postProjectSignOut.
 * postProjectSignOut checks the mock-location setting and the permission, waits for one location
 * fix, geocodes it, posts the result and, on a 201 reply, opens ProjectListActivity.
 * signOutCallback holds the one pending location request; a repeat sign-out replaces it and
 * onDestroy removes it.
 */
package com.zallador.smartbuild.ui.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.adapters.HomeMenuRvAdapter;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.HomeIconData;
import com.zallador.smartbuild.retrofitResponse.HomeIconsResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity {

    /**
     * The same request code is used both for the start-up permission request and for the request
     * made when sign-out finds the permission missing.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 2;

    private Toolbar toolbar;
    private RecyclerView rvHomeMenu;
    private SpinKitView spinKitView;
    /**
     * Created at the end of onCreate. postProjectSignOut and onDestroy use it only after a
     * sign-out has begun.
     */
    private FusedLocationProviderClient locationProviderClient;
    /**
     * The location callback of the sign-out now waiting for a fix. It is null until the first
     * sign-out gets past the permission check.
     */
    private LocationCallback signOutCallback;

    private String projectID = "", projectName = "";

    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";

    /**
     * Maps menu titles to local drawables and is handed, with the server's menu data, to
     * HomeMenuRvAdapter. It is filled in onCreate before the menu request is started.
     */
    private final Map<String, Integer> iconMap = new HashMap<>();

    /**
     * Replaced on each sign-out with the values of the geocoded address, just before they are
     * posted.
     */
    private Double latitude = 0.0, longitude = 0.0;
    private String currentAddress = "";


    SharedPrefRepo sharedPrefRepo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);


        sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());

        // Asks for fine location if it is not yet granted. Only when the permission is already
        // held does it check whether a location provider is switched on.
        if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(HomeActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE
            );
        } else {
            checkLocationStatus();
        }


        toolbar = findViewById(R.id.toolbar);
        rvHomeMenu = findViewById(R.id.rv_home_menu);
        spinKitView = findViewById(R.id.spin_kit);

        // Read before getHomeMenuItemsCall so that projectID is set when the menu request is
        // built.
        projectName = sharedPrefRepo.getProjectName();
        projectID = sharedPrefRepo.getProjectId();

        toolbar.setTitle(projectName);

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        MenuItem logout = toolbar.getMenu().findItem(R.id.menu_item_logout);

        // A flag of "0" hides the sign-out item, and any other value attaches the sign-out dialog.
        // That dialog passes a null button, so the failure paths in postProjectSignOut have no
        // button to re-enable.
        if(sharedPrefRepo.getProjectSignInEnabled().equals("0")){
            logout.setVisible(false);
        }else{
            logout.setOnMenuItemClickListener(menuItem -> {
                new AlertDialog.Builder(HomeActivity.this, R.style.AlertDialogTheme)
                        .setMessage("Do you want to sign out from "+sharedPrefRepo.getProjectName())
                        .setPositiveButton("SIGN OUT", (dialogInterface, i) -> postProjectSignOut(dialogInterface,null)).show();
                return true;
            });
        }

        iconMap.put("CLIENT PAYMENT", R.drawable.main_menu_client_payment_icon_);
        iconMap.put("DAILY TASK", R.drawable.main_menu_daily_task_icon_);
        iconMap.put("DAILY NOTE", R.drawable.main_menu_daily_note_icon_);
        iconMap.put("PURCHASE SLIP", R.drawable.main_menu_purchase_bill_icon_);
        iconMap.put("EXPENSE", R.drawable.main_menu_expence_icon_);
        iconMap.put("SUBCONTRACT", R.drawable.main_menu_subcontract_icon_);
        iconMap.put("STOCK TRANSFER", R.drawable.main_menu_stock_transfer_icon_);
        iconMap.put("DAILY CONSUMPTION", R.drawable.main_menu_consumption_icon_);
        iconMap.put("STOCK REPORT", R.drawable.main_menu_report_icon_);
        iconMap.put("LABOUR", R.drawable.main_menu_labours_icon_);
        iconMap.put("VEHICLE", R.drawable.main_menu_vehicle_icon_);
        iconMap.put("TOOLS", R.drawable.main_menu_tools_icon_);
        iconMap.put("DOCUMENTS", R.drawable.main_menu_document_icon);
        iconMap.put("PROJECT TASK", R.drawable.chart_line);

        iconMap.put("HR", R.drawable.hr_icon);

        getHomeMenuItemsCall();

        // Needed before any sign-out can run, since postProjectSignOut requests updates through
        // it.
        locationProviderClient = LocationServices.getFusedLocationProviderClient(HomeActivity.this);

    }
    /**
     * Checks both the GPS and the network provider. Only when both are off does it show a dialog
     * that back cannot dismiss, which sends the user to location settings. A null LocationManager
     * is caught as a NullPointerException and counted as disabled.
     */
    private void checkLocationStatus() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (NullPointerException e) {
            Log.e("GpsEnabled", "Null");
        }

        try {
            network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (NullPointerException e) {
            Log.e("NetworkEnabled", "Null");
        }

        if (!gps_enabled && !network_enabled) {
            new AlertDialog.Builder(HomeActivity.this)
                    .setMessage("GPS is not enabled")
                    .setPositiveButton("Open location settings", (dialogInterface, i) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .setCancelable(false)
                    .show();
        }
    }
    /**
     * userID defaults to an empty string when it is not stored. Only a 200 reply fills the grid,
     * three icons per row. Any other code, or a failed call, just hides the loader and leaves the
     * grid empty.
     */
    private void getHomeMenuItemsCall() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, MODE_PRIVATE);
        ApiClient.getClient()
                .create(ApiInterface.class)
                .getHomeMenuItemCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""), projectID)
                .enqueue(new Callback<HomeIconsResponse>() {
                    @Override
                    public void onResponse(@NotNull Call<HomeIconsResponse> call, @NotNull Response<HomeIconsResponse> response) {
                        spinKitView.setVisibility(View.GONE);
                        if (response.code() == 200) {
                            for (HomeIconData homeIconData : response.body().getData())
                                Log.e("_TAG_ICON", homeIconData.getIconTitle());
                            rvHomeMenu.setLayoutManager(new GridLayoutManager(HomeActivity.this, 3));
                            // The adapter gets iconMap together with the returned items, so the
                            // icons and titles come from both.
                            rvHomeMenu.setAdapter(new HomeMenuRvAdapter(HomeActivity.this, iconMap,response.body().getData()));
                        }
                    }
                    @Override
                    public void onFailure(@NotNull Call<HomeIconsResponse> call, @NotNull Throwable t) {
                        spinKitView.setVisibility(View.GONE);
                    }
                });
    }

    public void llMyProfileOnClick(View view) {
        startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
    }
    public void llSettingsOnClick(View view) {
        startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
    }
    public void llNotificationsOnClick(View view) {
        Intent intent = new Intent(this, NotificationActivity.class);
        // The current projectID is passed under the "projectID" extra.
        intent.putExtra("projectID", projectID);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Only a flag of "1" asks before leaving. SIGN OUT starts the sign-out with the EXIT
        // button disabled, and EXIT finishes without signing out. Any other flag value falls
        // through to the normal back behaviour.
        if(sharedPrefRepo.getProjectSignInEnabled().equals("1")) {
            new AlertDialog.Builder(HomeActivity.this, R.style.AlertDialogTheme)
                    .setMessage("Do you want to sign out from " + sharedPrefRepo.getProjectName())
                    .setPositiveButton("SIGN OUT", (dialogInterface, i) -> {
                        // EXIT is disabled before the sign-out starts, and each failure path in
                        // postProjectSignOut turns it back on.
                        Button exitBtn = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE);
                        exitBtn.setEnabled(false);
                        postProjectSignOut(dialogInterface,exitBtn);
                    }).setNegativeButton("EXIT", (dialogInterface, i) -> finish()).show();
        }else{
            super.onBackPressed();
        }
    }
    private boolean isMockSettingsON() {
        // No value (Android 6 and newer) counts as off.
        String mockLocation = Settings.Secure.getString(getContentResolver(), "mock_location");
        return mockLocation != null && !mockLocation.equals("0");
    }
    @SuppressLint("MissingPermission")
    void postProjectSignOut(DialogInterface dialog,Button exitBtn) {

        if (isMockSettingsON()) {
            Utils.shortToast(this, "Please disable mock location setting");
            if (exitBtn != null) {
                exitBtn.setEnabled(true);
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Utils.shortToast(this, "Please allow location access");
            // Asks for the permission again, but nothing here retries, so the user must tap sign
            // out once more after granting it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            if (exitBtn != null) {
                exitBtn.setEnabled(true);
            }
        } else{
            // High-accuracy updates every 2000 ms, 1000 ms at the fastest. The callback removes
            // itself after its first result, so one fix is used per attempt.
            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(2000);
            mLocationRequest.setFastestInterval(1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // A sign out tapped again replaces the one still waiting for a fix.
            if (signOutCallback != null) {
                locationProviderClient.removeLocationUpdates(signOutCallback);
            }
            signOutCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    Location location = null;
                    if (locationResult != null) {
                        // Uses the first location in the delivered batch.
                        location = locationResult.getLocations().get(0);
                        if (!Geocoder.isPresent()) {
                            Utils.shortToast(HomeActivity.this, "Can\'t be able to get address");
                        } else {

                            // Uses the device locale, and getFromLocation is asked for at most one
                            // address.
                            Geocoder gCoder = new Geocoder(HomeActivity.this, Locale.getDefault());
                            List<Address> addresses;
                            try {
                                addresses = gCoder.getFromLocation(location.getLatitude(),
                                        location.getLongitude(), 1);

                                // The latitude and longitude posted are those of the geocoded
                                // address, not of the raw fix. An empty address list, a geocoder
                                // IOException or a JSONException all end in the catch below.
                                currentAddress = addresses.get(0).getAddressLine(0);
                                latitude = addresses.get(0).getLatitude();
                                longitude = addresses.get(0).getLongitude();
                                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                                // The body is sent as a JSON string, with the user and project IDs
                                // taken from SharedPrefRepo.
                                JSONObject object = new JSONObject();
                                object.put("user_id", sharedPrefRepo.getUserId());
                                object.put("work_id", sharedPrefRepo.getProjectId());
                                object.put("address", currentAddress);
                                object.put("latitude", latitude);
                                object.put("longitude", longitude);

                                apiInterface.postProjectSignOut(Utils.getApiHeaders(), object.toString()).enqueue(new Callback<ErrorResponse>() {
                                    @Override
                                    public void onResponse(@NotNull Call<ErrorResponse> call, @NotNull Response<ErrorResponse> response) {
                                        // Only a 201 reply counts as success, and the passed
                                        // dialog is closed when there is one. finishAffinity
                                        // closes this activity and those below it in the task, so
                                        // back from ProjectListActivity does not return here.
                                        if (response.code() == 201) {

                                            if(dialog !=null){
                                                dialog.dismiss();
                                            }
                                            Intent intent = new Intent(HomeActivity.this, ProjectListActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finishAffinity();

                                        } else {
                                            Utils.shortToast(HomeActivity.this, "Something went wrong");
                                            if (exitBtn != null) {
                                                exitBtn.setEnabled(true);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NotNull Call<ErrorResponse> call, @NotNull Throwable t) {
                                        Utils.shortToast(HomeActivity.this, "Network failure, retry");
                                        if (exitBtn != null) {
                                            exitBtn.setEnabled(true);
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                // The shared catch also re-enables EXIT, so a failed geocode or
                                // body build leaves the user able to leave.
                                Utils.shortToast(HomeActivity.this, "Something went wrong");
                                if (exitBtn != null) {
                                    exitBtn.setEnabled(true);
                                }
                                e.printStackTrace();
                            }
                        }
                        // Removed after the first result, whatever its outcome, so later fixes
                        // from the same request cannot post a second sign-out.
                        locationProviderClient.removeLocationUpdates(this);
                    }
                }
            };
            // A null Looper delivers results on the calling thread's looper, here the main thread,
            // so the toasts and the geocoding above run there.
            locationProviderClient.requestLocationUpdates(mLocationRequest, signOutCallback, null);
        }
    }

    @Override
    protected void onDestroy() {
        // A sign out still waiting for a fix ends with the screen.
        if (signOutCallback != null) {
            locationProviderClient.removeLocationUpdates(signOutCallback);
        }
        super.onDestroy();
    }
}
