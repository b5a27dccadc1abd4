/*
 * Lists the user's projects from the server and, when project sign-in is enabled, tracks the
 * device location so a sign-in can carry an address and coordinates. `onCreate` starts three flows
 * at once: location updates (only when sign-in is enabled), the project list request and the app
 * update check. Location results go to `GetAddressIntentService`, whose answer comes back through
 * `LocationAddressResultReceiver` into `currentAddress`, `latitude` and `longitude`;
 * `postProjectSignIn` later sends those fields. The search box filters `modelArrayList`, which is
 * the same list object the adapter displays, using `tempProjectList` as the full copy. Tapping a
 * project either signs in first or opens `HomeActivity` directly.
 */
package com.zallador.smartbuild.ui.home;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.ProjectListModel;
import com.zallador.smartbuild.other.GetAddressIntentService;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.AppUpdateResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.ProjectListResponse;
import com.zallador.smartbuild.ui.expense.ExpenseActivity;
import com.zallador.smartbuild.ui.labour.LabourWageAndPaymentsActivity;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProjectListActivity extends AppCompatActivity {

    /**
     * Compared against the server's update status in `apiUpdateCall`; only a server value strictly
     * greater than this opens the update dialog.
     */
    private final int versionCode = 56;

    private final static int LOCATION_PERMISSION_REQUEST_CODE = 2;
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    SharedPrefRepo sharedPrefRepo;
    private EditText projectSearchEt;
    private RecyclerView rvProjects;
    private SpinKitView spinKitView;
    private ProjectRVAdapter projectRVAdapter;
    /**
     * Full copy of the fetched projects. It is filled once per response and never filtered, so
     * clearing the search restores every project from here.
     */
    private final ArrayList<ProjectListModel> tempProjectList = new ArrayList<>();
    /**
     * Backing list of the adapter; `getProjectsApiCall` returns this very object. Filtering and
     * loading both mutate it in place and then call `notifyDataSetChanged`.
     */
    private final ArrayList<ProjectListModel> modelArrayList = new ArrayList<>();
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationAddressResultReceiver addressResultReceiver;
    Intent locationServiceIntent;
    private Location currentLocation;
    /**
     * Until the first address result arrives, a sign-in posts an empty address and 0.0 for both
     * coordinates.
     */
    private String currentAddress = "";
    private Double latitude=0.0, longitude=0.0;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_list);

        // One intent is reused for every address lookup; each lookup overwrites its extras.
        // `onDestroy` also uses it to stop the service.
        locationServiceIntent = new Intent(this, GetAddressIntentService.class);
        sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());
        // The location client, callback and receiver are only created on this branch, so they stay
        // null when sign-in is disabled; `onDestroy` checks for that.
        if (sharedPrefRepo.getProjectSignInEnabled().equals("1")) {
            // The `Handler` is created on the main thread, so `onReceiveResult` runs there and can
            // update fields and show toasts directly.
            addressResultReceiver = new LocationAddressResultReceiver(new Handler());
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // Only the first location of each batch is used, and every update starts a new
                    // address lookup.
                    currentLocation = locationResult.getLocations().get(0);
                    getAddress();
                }
            };
            startLocationUpdates();
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        spinKitView = findViewById(R.id.spin_kit);

        projectSearchEt = findViewById(R.id.project_search_et);
        projectSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Rebuilds the displayed list from scratch on each keystroke. For example, typing
                // "tow" keeps a project named "Main Tower", because both sides are lowercased
                // before the substring test.
                modelArrayList.clear();
                Log.w("COUNT", "" + charSequence.length());
                if (charSequence.length() == 0) {
                    modelArrayList.addAll(tempProjectList);
                } else {
                    for (ProjectListModel pm : tempProjectList) {
                        if (pm.getWorkName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            modelArrayList.add(pm);
                        }
                    }
                }
                projectRVAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        rvProjects = findViewById(R.id.rv_projects);
        // The adapter is built around the list returned by the still-running request. It starts
        // empty and fills when the response arrives.
        projectRVAdapter = new ProjectRVAdapter(this, getProjectsApiCall());
        rvProjects.setAdapter(projectRVAdapter);
        rvProjects.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false));


        apiUpdateCall();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu item starts its screen; the call still falls through to the superclass result.
        switch (item.getItemId()) {
            case R.id.menu_item_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;

            case R.id.menu_item_notif:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.menu_item_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void llOfficeExpenseOnClick(View view) {
        Intent intent = new Intent(ProjectListActivity.this, ExpenseActivity.class);
        // Passes an empty `projectID` together with the "office" expense type.
        intent.putExtra("projectID", "");
        intent.putExtra("expenseType", "office");
        startActivity(intent);
    }

    public void llTravelExpenseOnClick(View view) {
        Intent intent = new Intent(ProjectListActivity.this, TravelExpenseActivity.class);
        startActivity(intent);
    }

    public void llDailyNoteOnClick(View view) {
        startActivity(new Intent(ProjectListActivity.this, DailyNoteActivity.class));
    }

    public void llLabourPaymentOnClick(View view) {
        Intent intent = new Intent(ProjectListActivity.this, LabourWageAndPaymentsActivity.class);
        // Opens the labour screen in "payment" context with an empty `projectID`.
        intent.putExtra("context", "payment");
        intent.putExtra("projectID", "");
        startActivity(intent);

    }

    /**
     * Enqueues the project list request for the stored `userID` and returns `modelArrayList` right
     * away, before any data arrives. The callback appends into that same list, so the adapter sees
     * the projects without being given a new list.
     */
    private ArrayList<ProjectListModel> getProjectsApiCall() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.getProjectListResponseCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", "")).enqueue(new Callback<ProjectListResponse>() {
            @Override
            public void onResponse(Call<ProjectListResponse> call, Response<ProjectListResponse> response) {
                // The spinner is hidden on every response and on every failure, whatever the
                // outcome.
                spinKitView.setVisibility(View.GONE);

                // Only 200 and 400 are handled. A 200 with a false status only logs, and any other
                // code just leaves the list empty.
                if (response.code() == 200) {
                    ProjectListResponse projectResponse = response.body();
                    if (projectResponse.getStatus().equals(true)) {
                        for (int i = 0; i < projectResponse.getData().size(); i++) {
                            ProjectListModel projectListModel = new ProjectListModel();
                            projectListModel.setWorkId(projectResponse.getData().get(i).getWorkId());
                            projectListModel.setWorkName(projectResponse.getData().get(i).getWorkName());
                            projectListModel.setWorkType(projectResponse.getData().get(i).getWorkType());
                            modelArrayList.add(projectListModel);
                        }
                        // Copies the freshly added projects into the full list that the search
                        // filter reads from.
                        tempProjectList.addAll(modelArrayList);
                        projectRVAdapter.notifyDataSetChanged();
                    } else {
                        Log.e("LogInStatus", "can't fetch");
                    }

                } else if (response.code() == 400) {

                    // For a 400, the error body is parsed into `ErrorResponse` and its message is
                    // shown to the user.
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse errorResponse;
                    try {
                        errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(getApplicationContext(), "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailure(Call<ProjectListResponse> call, Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // An `IOException` means the request never completed, so a retry toast is shown;
                // any other throwable only logs.
                if (t instanceof IOException) {
                    Toast.makeText(ProjectListActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
        return modelArrayList;
    }

    /**
     * Any ALLOW_MOCK_LOCATION value other than "0" counts as mock location being on, which blocks
     * sign-in; no value (Android 6 and newer) counts as off.
     */
    private boolean isMockSettingsON() {
        String mockLocation = Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        return mockLocation != null && !mockLocation.equals("0");
    }

    /**
     * Sends the sign-in for one project with the latest address and coordinates. `cancelButton`
     * comes from the confirmation dialog and is disabled by the caller; it is re-enabled whenever
     * the sign-in is refused or fails, so the user can back out.
     */
    private void postProjectSignIn(String workId, String workName, Button cancelButton, DialogInterface dialog) {
        if (isMockSettingsON()) {
            Utils.shortToast(ProjectListActivity.this, "Please disable mock location setting");
            cancelButton.setEnabled(true);
        } else {
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            JSONObject params = new JSONObject();

            try {
                params.put("user_id", sharedPrefRepo.getUserId());
                params.put("work_id", workId);
                // These values are whatever `LocationAddressResultReceiver` last stored, or the
                // defaults if no result has come yet.
                params.put("address", currentAddress);
                params.put("latitude", latitude);
                params.put("longitude", longitude);
                Call<ErrorResponse> call = apiInterface.postProjectSignIn(Utils.getApiHeaders(), params.toString());
                call.enqueue(new Callback<ErrorResponse>() {
                    @Override
                    public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                        // Only 201 counts as success. It closes the dialog and opens the project,
                        // clearing the task.
                        if (response.code() == 201) {
                            dialog.dismiss();
                            toProject(workName, workId, true);
                        } else {
                            cancelButton.setEnabled(true);
                            Utils.shortToast(ProjectListActivity.this, "Something went wrong");
                        }
                    }

                    @Override
                    public void onFailure(Call<ErrorResponse> call, Throwable t) {
                        cancelButton.setEnabled(true);
                        Utils.shortToast(ProjectListActivity.this, "Network failure");
                    }
                });
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stores the chosen project name and id, then opens `HomeActivity`. With `shouldFinish` true
     * (after a sign-in), the intent clears the top and `finishAffinity` closes this and the lower
     * activities of the task, so Back cannot return to the list. With false, the list stays on the
     * back stack.
     */
    void toProject(String workName, String workId, boolean shouldFinish) {
        sharedPrefRepo.setProjectName(workName);
        sharedPrefRepo.setProjectId(workId);
        Intent intent = new Intent(ProjectListActivity.this, HomeActivity.class);
        if (shouldFinish) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        if (shouldFinish) {
            finishAffinity();
        }
    }

    /**
     * When fine location permission is missing, this call only requests it and starts no updates;
     * onRequestPermissionsResult calls it again once it is granted.
     */
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //Ask for permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            checkLocationStatus();
            // Asks for high-accuracy fixes about every 2000 ms, accepting them as often as every
            // 1000 ms. Each fix triggers a new address lookup through `locationCallback`.
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(2000);
            mLocationRequest.setFastestInterval(1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the asked location permission is granted, the updates start.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    /**
     * Fires a one-off update check. Failures are ignored, as are non-200 responses.
     */
    private void apiUpdateCall() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<AppUpdateResponse> call = apiInterface.getAppUpdateResponseCall(Utils.getApiHeaders());
        call.enqueue(new Callback<AppUpdateResponse>() {
            @Override
            public void onResponse(Call<AppUpdateResponse> call, Response<AppUpdateResponse> response) {
                if (response.code() == 200) {
                    AppUpdateResponse updateResponse = response.body();
                    // For example, a server value of 57 against 56 shows the dialog, while 56 does
                    // not.
                    if (updateResponse.getUpdationStatus() > versionCode) {
                        updateCheck(updateResponse);
                    }

                }
            }

            @Override
            public void onFailure(Call<AppUpdateResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Builds the update dialog with the stored logo, which falls back to the placeholder image
     * while loading and on error. "Update" opens the server's link, and "Later" dismisses the
     * dialog.
     */
    private void updateCheck(AppUpdateResponse updateResponse) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        Dialog dialog = new Dialog(ProjectListActivity.this);
        dialog.setContentView(R.layout.app_update_check);
        dialog.setCanceledOnTouchOutside(false);
        ImageView ivDownloadImage = dialog.findViewById(R.id.updateDialogueLogo);
        TextView tvUpdate = dialog.findViewById(R.id.tv_update);
        TextView tvLater = dialog.findViewById(R.id.tv_later);

        Picasso.get()
                .load(sharedPreferences.getString("logoUrl", null))
                .placeholder(R.drawable.place_holder_image_)
                .error(R.drawable.place_holder_image_)
                .into(ivDownloadImage);

        // For a "major" update the Later button is hidden, so it cannot be used to close the
        // dialog; `INVISIBLE` still keeps its space in the layout.
        if (TextUtils.equals(updateResponse.getUpdationType(), "major"))
            tvLater.setVisibility(View.INVISIBLE);

        tvUpdate.setOnClickListener(v -> {
            try {
                // The link comes from the server as given. If no installed app can view it, the
                // catch shows a toast and opens a general store page instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateResponse.getUpdationLink()));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(ProjectListActivity.this, "Couldn't launch play store", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps"));
                startActivity(intent);
            }
        });
        tvLater.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Shows one card per project from the shared list. A tap re-reads the sign-in setting at click
     * time, not at bind time.
     */
    public class ProjectRVAdapter extends RecyclerView.Adapter<ProjectRVAdapter.ViewHolder> {

        private final ArrayList<ProjectListModel> resultArrayList;
        private final LayoutInflater layoutInflater;


        ProjectRVAdapter(Context context, ArrayList<ProjectListModel> resultArrayList) {
            this.resultArrayList = resultArrayList;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = layoutInflater.inflate(R.layout.card_project_list, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ProjectListModel model = resultArrayList.get(position);
            holder.tvProjectName.setText(model.getWorkName());
            holder.tvProjectType.setText(model.getWorkType());
            holder.itemView.setOnClickListener(view -> {
                if (SharedPrefRepo.getInstance(getApplicationContext())
                        .getProjectSignInEnabled().equals("1")) {
                    new AlertDialog.Builder(ProjectListActivity.this, R.style.AlertDialogTheme)
                            .setMessage("Do you want to sign in to \n" + model.getWorkName() + "?")
                            .setCancelable(false)
                            .setPositiveButton("Sign In", (dialogInterface, i) -> {
                                // The Cancel button is disabled while the sign-in request runs,
                                // and `postProjectSignIn` turns it back on if the request does not
                                // succeed.
                                Button negativeBtn = ((AlertDialog) dialogInterface)
                                        .getButton(DialogInterface.BUTTON_NEGATIVE);
                                negativeBtn.setEnabled(false);
                                postProjectSignIn(model.getWorkId(), model.getWorkName(), negativeBtn, dialogInterface);
                            })
                            .setNegativeButton("Cancel", (dialogInterface, i) ->
                                    dialogInterface.dismiss())
                            .show();
                } else {
                    // Without sign-in, the project opens directly and this list stays on the back
                    // stack.
                    toProject(model.getWorkName(), model.getWorkId(), false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return resultArrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvProjectName, tvProjectType;

            ViewHolder(View itemView) {
                super(itemView);
                tvProjectName = itemView.findViewById(R.id.tv_project_name);
                tvProjectType = itemView.findViewById(R.id.tv_project_type);
            }
        }
    }

    /**
     * Warns with a non-cancelable dialog when neither the GPS nor the network provider is enabled.
     * The only button opens the location settings, and location updates are still requested
     * afterwards.
     */
    private void checkLocationStatus() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // A null `LocationManager` only logs, and that provider is then treated as disabled.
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
            // notify user
            new AlertDialog.Builder(ProjectListActivity.this)
                    .setMessage("GPS is not enabled")
                    .setPositiveButton("Open location settings", (paramDialogInterface, paramInt) ->
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Starts the address lookup service for `currentLocation`, passing the receiver so the result
     * comes back to this activity. When no `Geocoder` is present, it only shows a toast and
     * nothing is stored.
     */
    private void getAddress() {
        if (!Geocoder.isPresent()) {
            Utils.shortToast(ProjectListActivity.this, "Can't find current address");
            return;
        } else {
            locationServiceIntent.putExtra("add_receiver", addressResultReceiver);
            locationServiceIntent.putExtra("add_location", currentLocation);
            startService(locationServiceIntent);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the location updates and the address lookup service so they do not outlive this
        // screen.
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        // Called even when sign-in is disabled and the service was never started.
        stopService(locationServiceIntent);
        super.onDestroy();
    }

    /**
     * Receives address lookups from `GetAddressIntentService`. Result code 0 starts another lookup
     * for the same `currentLocation`, and code 1 shows a toast.
     */
    private class LocationAddressResultReceiver extends ResultReceiver {
        LocationAddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            //Location null retry
            if (resultCode == 0) {
                // The retry starts a new service run but does not stop this method; the fields
                // below are still overwritten from this result.
                Log.d("Address", "Location null retrying");
                getAddress();
            }

            if (resultCode == 1) {
                Utils.shortToast(ProjectListActivity.this, "Address not found, ");
            }
            // These fields are overwritten on every result code. The next sign-in therefore sends
            // whatever the latest result carried.
            currentAddress = resultData.getString("address_result");
            latitude = resultData.getDouble("latitude");
            longitude = resultData.getDouble("longitude");
            Log.e("CAddress", "" + currentAddress);
            Log.e("CLatitude", "" + latitude);
            Log.e("CLongitude", "" + longitude);
        }
    }
}
