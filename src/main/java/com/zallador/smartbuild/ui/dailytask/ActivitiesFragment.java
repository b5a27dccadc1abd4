/*
 * Shows the activities recorded against one task and lets the user add an activity or change the
 * task's status, posting each change to the server. onCreate reads a parcelled task from the
 * arguments and copies its activities into the list that the horizontal RecyclerView adapter
 * reads. When that task has an ID, onCreate also starts fused location updates. Each location fix
 * is handed to an address service, and its reply through the nested result receiver fills the
 * address, latitude and longitude fields that the add-activity request sends. Location updates are
 * requested again in onResume and removed in onPause, but only once onCreate has created the
 * location client.
 */
package com.zallador.smartbuild.ui.dailytask;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.ActivityListModel;
import com.zallador.smartbuild.other.GetAddressIntentService;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.TaskDetailsResponse;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitiesFragment extends Fragment {

    /**
     * Request code sent with the fine-location permission request made in startLocationUpdates.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 2;
    /**
     * Name of the preferences file both API calls read the logged-in user ID from.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";

    //RecyclerView
    private String taskID = "", taskName = "", taskStatus = "";
    /**
     * Filled once in onCreate and handed by reference to the adapter, so the list shows exactly
     * the entries added here.
     */
    private final ArrayList<ActivityListModel> activityListModelArrayList;

    //Geolocation and Geocoder
    private Location currentLocation;
    /**
     * Starts empty and is overwritten by each address result; sent as "address" when an activity
     * is added.
     */
    private String currentAddress;
    /**
     * Both start at 0 in the constructor, so an activity submitted before the first address result
     * is posted with coordinates 0, 0.
     */
    private Double latitude, longitude;
    /**
     * Host activity captured in onCreate and used as the Context for toasts, dialogs, preferences,
     * services and the location client.
     */
    private Activity activity;
    private LocationCallback locationCallback;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Passed to the address service with each location, so its results come back to this fragment.
     */
    private LocationAddressResultReceiver addressResultReceiver;

    //Alert Dialog Views
    AlertDialog statusDialog;

    //Blank Constructor
    public ActivitiesFragment() {
        activityListModelArrayList = new ArrayList<>();
        latitude = longitude = 0d;
        currentAddress = "";
    }

    //Set arguments to the fragment
    public static ActivitiesFragment newInstance(Bundle args) {
        ActivitiesFragment fragment = new ActivitiesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.w("FRAGMENT_TAG", getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        // Captured before the arguments are read because the toasts below and the location client
        // both need it.
        activity = getActivity();
        //Get Arguments
        if (getArguments() != null) {
            // Key "object" is the one DailyTaskActivity uses for the parcelled task details; a
            // missing parcel leaves this null and the next call throws the NullPointerException
            // handled below.
            TaskDetailsResponse taskDetails = getArguments().getParcelable("object");
            try {
                //Fetch data from Arguments
                if (taskDetails.getTaskId() != null) {
                    taskID = taskDetails.getTaskId();
                    taskName = taskDetails.getTitle();
                    taskStatus = taskDetails.getTaskStatus();
                    //Prepare arrayList data
                    addActivities(taskDetails.getActivities());
                    //Initialize Geocoder and Geolocation
                    addressResultReceiver = new LocationAddressResultReceiver(new Handler());
                    // Location objects are only created when the arguments carry a task ID;
                    // onResume and onPause skip location updates without them.
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
                    locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(@NonNull LocationResult locationResult) {
                            // Only the first location of each batch is kept, and every delivered
                            // batch starts a new address lookup.
                            currentLocation = locationResult.getLocations().get(0);
                            getAddress();
                        }
                    };
                    //Check for location
                    startLocationUpdates();
                }
            } catch (NullPointerException e) {
                // Reached when the parcel is missing or its activity list is null, since iterating
                // a null list in addActivities also throws.
                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "NULL Bundle data", Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activities, container, false);

        //Recent activities Recycler view
        RecyclerView rvActivities = view.findViewById(R.id.rv_activities);
        // The adapter gets the same list instance that addActivities filled, not a copy.
        rvActivities.setAdapter(new ActivityRVAdapter(activity, activityListModelArrayList));
        // A single-row horizontal grid, so activity cards scroll sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity,
                1, GridLayoutManager.HORIZONTAL, false);
        rvActivities.setLayoutManager(gridLayoutManager);

        view.findViewById(R.id.mbtn_add_activity).setOnClickListener(v -> {
            //Add Activity
            showAddActivityDialog();
        });
        view.findViewById(R.id.mbtn_change_status).setOnClickListener(v -> {
            //Change task status
            showChangeStatusDialog();
        });
        return view;
    }

    //Fetch and store details in ArrayList
    private void addActivities(List<TaskDetailsResponse.Activity> activities) {
        // A null list throws here; onCreate catches it and shows a toast.
        for (TaskDetailsResponse.Activity details : activities) {
            ActivityListModel activityListModel = new ActivityListModel();
            activityListModel.setActivityId(details.getActivityId());
            activityListModel.setActivityDate(details.getActivityDate());
            activityListModel.setDescription(details.getDescription());
            activityListModel.setTaskId(details.getTaskId());
            activityListModel.setCreatedBy(details.getCreatedBy());
            activityListModel.setCreatedDate(details.getCreatedDate());
            activityListModelArrayList.add(activityListModel);
        }
    }

    //Add task Activity Dialogue
    @SuppressLint("SetTextI18n")
    private void showAddActivityDialog() {
        //Creating the instance of AlertDialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //set custom layout
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated with no parent because the dialog supplies its own container when the view is
        // set.
        View dialogView = layoutInflater.inflate(R.layout.pop_up_add_activity, null, false);
        //Add dialog views
        EditText editTextActivity = dialogView.findViewById(R.id.et_task_activity);
        TextView textViewActivityDate = dialogView.findViewById(R.id.tv_activity_date);
        //Date picker
        final Calendar c = Calendar.getInstance();
        // Today's year, month and day are read once when the dialog is built and used as the
        // picker's starting date.
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        textViewActivityDate.setOnClickListener(view -> new DatePickerDialog(activity, (view1, year, month, dayOfMonth) -> {
            // The picker reports months from 0, so one is added before formatting; choosing March
            // gives month 2, which is written as 3.
            textViewActivityDate.setText(String.format(getResources().getString(R.string.set_text_date_format),
                    dayOfMonth, (month + 1), year));
        }, mYear, mMonth, mDay).show());
        MaterialButton materialButton = dialogView.findViewById(R.id.mbtn_submit);
        materialButton.setOnClickListener(view -> {
            // This local name hides the activity field, which is why the host is reached as
            // this.activity below.
            String activity = Utils.getString(editTextActivity);
            String date = Utils.getString(textViewActivityDate);
            // Both the text and the date must be non-empty; the same message is shown when either
            // is missing.
            if (!activity.isEmpty() && !date.isEmpty()) {
                // The system mock-location setting is checked first, then the mock flag of the
                // latest fix itself.
                if (isMockSettingsON(this.activity)) Toast.makeText(this.activity, "GPS spoofing detected. Turn off to continue", Toast.LENGTH_SHORT).show();
                else {
                    boolean mock;
                    try {
                        // Before the first fix currentLocation is null, the exception is caught
                        // and the fix counts as real, so the request still goes out with the
                        // address and coordinates as they stand.
                        mock = currentLocation.isFromMockProvider();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        mock = false;
                    }
                    if (mock) Toast.makeText(this.activity, "GPS spoofing detected. Turn off to continue", Toast.LENGTH_SHORT).show();
                    else {
                        Toast.makeText(this.activity, "Please wait...", Toast.LENGTH_SHORT).show();
                        // The dialog stays open while the request runs; a successful reply
                        // triggers the host's back action.
                        apiCallAddActivity(activity, date);
                    }
                }
            } else {
                Toast.makeText(this.activity, "Please enter corresponding date", Toast.LENGTH_SHORT).show();
            }
        });
        //setting negative button to alert dialog
        builder.setNegativeButton("Close",
                (dialog, which) -> dialog.dismiss());
        //Adding view to alert dialog
        builder.setView(dialogView);
        //Creating instance for alert dialog
        AlertDialog alertDialog = builder.create();

        // Window attributes are copied from the created dialog and widened to fill the screen in
        // both directions before it is shown.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        alertDialog.getWindow().setAttributes(lp);
        //Showing dialog
        alertDialog.show();
    }

    //Check mock location is ON
    private static boolean isMockSettingsON(Context context) {
        // Any stored value other than "0" counts as mock locations being allowed; no value
        // (Android 6 and newer) counts as off.
        String mockLocation = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        return mockLocation != null && !mockLocation.equals("0");
    }

    //Change Task Status
    private void showChangeStatusDialog() {
        //Creating the instance of AlertDialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //set custom layout
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.pop_up_change_task_status, null, false);
        //Add dialog views
        TextView textViewTaskName = dialogView.findViewById(R.id.tv_task_name);
        Spinner spinnerStatus = dialogView.findViewById(R.id.spn_task_status);
        MaterialButton buttonSubmit = dialogView.findViewById(R.id.mbtn_submit);
        //Set current status
        String[] arrayStatus = getResources().getStringArray(R.array.status_array);
        if (taskStatus.equals(arrayStatus[0])) spinnerStatus.setSelection(0);
        else if (taskStatus.equals(arrayStatus[1])) spinnerStatus.setSelection(1);
        else spinnerStatus.setSelection(2);
        //Set text
        textViewTaskName.setText(taskName);
        buttonSubmit.setOnClickListener(view -> {
            // String.valueOf turns a missing selection into the text "null", so only an item whose
            // own text is empty fails the check below.
            String status = String.valueOf(spinnerStatus.getSelectedItem());
            // The spinner position, not the status text, is what gets sent as the new status.
            if (!status.isEmpty()) apiCallChangeTaskStatus(spinnerStatus.getSelectedItemPosition());
            else Toast.makeText(activity, "Please select task status", Toast.LENGTH_SHORT).show();
        });
        //setting negative button to alert dialog
        builder.setNegativeButton("Close",
                (dialog, which) -> dialog.dismiss());
        //Adding view to alert dialog
        builder.setView(dialogView);
        //Creating instance for alert dialog
        AlertDialog alertDialog = builder.create();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        alertDialog.getWindow().setAttributes(lp);
        //Showing dialog
        alertDialog.show();
        // Replaced each time the dialog is opened, so the success callback dismisses the most
        // recent one.
        this.statusDialog = alertDialog;
    }


    //Geocoder starts getting the address
    private void getAddress() {
        // Without a geocoder no service is started and the address and coordinates keep their
        // previous values.
        if (!Geocoder.isPresent()) {
            //If Geocoder not present
            Toast.makeText(activity, "Can't find current address, ", Toast.LENGTH_SHORT).show();
            return;
        }
        // The service gets the receiver and the latest fix; its answer arrives in
        // LocationAddressResultReceiver on the handler created in onCreate.
        Intent intent = new Intent(activity, GetAddressIntentService.class);
        intent.putExtra("add_receiver", addressResultReceiver);
        intent.putExtra("add_location", currentLocation);
        activity.startService(intent);
    }

    //Start location updates
    private void startLocationUpdates() {
        //If permission is not granted
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // When permission is missing only the request is made and no updates start here; a
            // later onResume calls this method again.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        } else {//If permission is already granted
            //Check location status
            checkLocationStatus();
            // Updates about every 2 seconds, never faster than every second, at high accuracy; the
            // null looper delivers callbacks on the calling thread's looper.
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(2000);
            mLocationRequest.setFastestInterval(1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // The same callback object is later passed to removeLocationUpdates in onPause.
            fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, null);
        }
    }

    //check location provider is available or not
    private void checkLocationStatus() {
        // Each provider is checked on its own; a null manager makes its check throw and leaves
        // that flag false.
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false, networkEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (NullPointerException ex) {
            Log.e("GpsEnabled", "Null");
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (NullPointerException ex) {
            Log.e("NetworkEnabled", "Null");
        }
        // Only when both the GPS and network providers are off is a non-cancellable dialog shown,
        // whose single button opens the location settings.
        if (!gpsEnabled && !networkEnabled) {
            //If no provider is enabled ask the user to open the settings
            new AlertDialog.Builder(activity)
                    .setMessage("GPS is not enabled")
                    .setPositiveButton("Open location settings", (dialog, which) ->
                            //on pressing the button redirect to location settings
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    )
                    .setCancelable(false)
                    .show();
        }
    }

    //Add an Activity API
    private void apiCallAddActivity(String activity, String date) {
        //Shared Preferences
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        // A new service interface is built from the shared client for every request.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            JSONObject postParams = new JSONObject();
            // An empty user ID is sent when no login was stored.
            postParams.put("user_id", sharedPreferences.getString("userID", ""));
            postParams.put("description", activity);
            postParams.put("activity_date", date);
            postParams.put("task_id", taskID);
            postParams.put("address", currentAddress);
            // Coordinates come from the last address result, not from currentLocation, so they are
            // 0 until the first result arrives.
            postParams.put("latitude", latitude);
            postParams.put("longitude", longitude);
            // The parameters are sent as one JSON string with the common API headers.
            Call<ErrorResponse> call = apiInterface.postAddActivityResponseCall(Utils.getApiHeaders(), postParams.toString());
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(@NotNull Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    Log.e("Response", "call");
                    // Only a 201 reply whose status is true counts as success; a 201 with a false
                    // status is only logged.
                    if (response.code() == 201) {
                        ErrorResponse mainResult = response.body();
                        if (mainResult.getStatus().equals(Boolean.TRUE)) {
                            Toast.makeText(ActivitiesFragment.this.activity, "Activity added successfully", Toast.LENGTH_SHORT).show();
                            ActivitiesFragment.this.activity.onBackPressed();
                        } else Log.e("AttendanceMarking", "Failed");
                    } else {
                        // A 400 reply's error body is parsed as an ErrorResponse and its message
                        // shown; any other code ends without a message.
                        if (response.code() == 400) {
                            Log.e("Response", "400");
                            Gson gson = new GsonBuilder().create();
                            ErrorResponse errorResponse;
                            try {
                                errorResponse = gson.fromJson(Objects.requireNonNull(response.errorBody()).string(), ErrorResponse.class);
                                Toast.makeText(ActivitiesFragment.this.activity.getApplicationContext(), "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    Log.e("Response", "fail");
                    // IOException means the request never got a reply; any other throwable is
                    // taken as a response conversion problem and only logged.
                    if (t instanceof IOException)
                        Toast.makeText(ActivitiesFragment.this.activity, "Network failure , retry", Toast.LENGTH_SHORT).show();
                    else Log.e("Big Problems", "conversion issue!");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Update Task status API
    private void apiCallChangeTaskStatus(int position) {
        //Shared Preferences
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            JSONObject postParams = new JSONObject();
            postParams.put("user_id", sharedPreferences.getString("userID", ""));
            postParams.put("task_id", taskID);
            // Status is the spinner index chosen in showChangeStatusDialog.
            postParams.put("status", position);
            Call<ErrorResponse> call = apiInterface.postTaskStatusResponseCall(Utils.getApiHeaders(), postParams.toString());
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(@NotNull Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    Log.e("Response", "call");
                    // Same success rule as adding an activity: a 201 reply with a true status.
                    if (response.code() == 201) {
                        ErrorResponse mainResult = response.body();
                        if (mainResult.getStatus().equals(Boolean.TRUE)) {
                            Utils.shortToast(ActivitiesFragment.this.activity, "Activity status changed successfully");
                            // Dismisses the dialog saved in showChangeStatusDialog before leaving
                            // the screen.
                            statusDialog.dismiss();
                            // CLEAR_TOP with NEW_TASK brings back the task list and removes the
                            // activities above it if it is already in the stack; a user who has
                            // already left this screen is not taken anywhere.
                            if (isAdded()) startActivity(new Intent(requireActivity(), DailyTaskListActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else Log.e("AttendanceMarking", "Failed");
                    } else {
                        if (response.code() == 400) {
                            Log.e("Response", "400");
                            Gson gson = new GsonBuilder().create();
                            ErrorResponse errorResponse;
                            try {
                                // The assertion only takes effect when Java assertions are
                                // enabled; otherwise a null error body throws on the next line.
                                assert response.errorBody() != null;
                                errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                                Toast.makeText(ActivitiesFragment.this.activity.getApplicationContext(), "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    Log.e("Response", "fail");
                    if (t instanceof IOException)
                        Toast.makeText(ActivitiesFragment.this.activity, "Network failure , retry", Toast.LENGTH_SHORT).show();
                    else Log.e("Big Problems", "conversion issue!");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //To get the current address
    private class LocationAddressResultReceiver extends ResultReceiver {
        /**
         * The handler decides the thread onReceiveResult runs on; here it belongs to the thread
         * that ran onCreate.
         */
        private LocationAddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A fresh lookup is started with the same currentLocation, and execution continues to
            // read the bundle below.
            if (resultCode == 0) {
                //Last location not found
                Log.d("Address", "Location null retrying");
                getAddress();
            }
            if (resultCode == 1) {
                //Address not found
                Toast.makeText(activity, "Address not found, ", Toast.LENGTH_SHORT).show();
            }
            // Runs for every result code, so the fields always take the bundle's values; a missing
            // latitude or longitude reads as 0.0.
            currentAddress = resultData.getString("address_result");
            latitude = resultData.getDouble("latitude");
            longitude = resultData.getDouble("longitude");
            Log.e("CAddress", "" + currentAddress);
            Log.e("CLatitude", "" + String.valueOf(latitude));
            Log.e("CLongitude", "" + String.valueOf(longitude));
        }
    }

    //Adapter
    class ActivityRVAdapter extends RecyclerView.Adapter<ActivityRVAdapter.ViewHolder> {
        /**
         * Shares the fragment's list, so getItemCount reflects whatever that list holds.
         */
        private final ArrayList<ActivityListModel> resultArrayList;
        private final LayoutInflater layoutInflater;

        ActivityRVAdapter(Context context, ArrayList<ActivityListModel> resultArrayList) {
            this.resultArrayList = resultArrayList;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.card_recent_task_activities, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each card shows only the activity date and description of its entry.
            holder.tvActivityDate.setText(resultArrayList.get(position).getActivityDate());
            holder.tvActivityDescription.setText(resultArrayList.get(position).getDescription());
        }

        @Override
        public int getItemCount() {
            return resultArrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvActivityDate, tvActivityDescription;

            ViewHolder(View itemView) {
                super(itemView);
                tvActivityDate = itemView.findViewById(R.id.tv_activity_date);
                tvActivityDescription = itemView.findViewById(R.id.tv_activity_description);
            }
        }
    }

    //Start location updates when the app is open
    @Override
    public void onResume() {
        super.onResume();
        // The client exists only when onCreate found a task ID, so fragments without one never
        // request location.
        if (fusedLocationClient != null) startLocationUpdates();
    }

    //Stop location updates when the user leaves the app.
    @Override
    public void onPause() {
        super.onPause();
        // Removes the same callback that startLocationUpdates registered, stopping updates while
        // the fragment is paused.
        if (fusedLocationClient != null) fusedLocationClient.removeLocationUpdates(locationCallback);
    }
}
