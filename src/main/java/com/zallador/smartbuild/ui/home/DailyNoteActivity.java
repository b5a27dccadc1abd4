/*
 * Lists a project's daily notes from the server and lets the user add, edit, view and delete them,
 * with up to three photos and the device's location attached to new notes. The note list comes
 * from an asynchronous call that fills the same list instance the RecyclerView adapter holds, and
 * each successful add, edit or delete rebuilds the adapter through startRefreshData. A bottom
 * sheet holds the new-note form. A photo slot is filled by a permission check, then a Camera or
 * Gallery choice, then onActivityResult and setPic, which stores the bitmap in the slot named by
 * selectedImagePosition. Fused location updates run between onResume and onPause, and each fix
 * starts an address lookup whose result receiver fills currentAddress, latitude and longitude for
 * the next post.
 */
package com.zallador.smartbuild.ui.home;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.DailyNoteListModel;
import com.zallador.smartbuild.other.GetAddressIntentService;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.DailyNoteListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.SettingsResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.zallador.smartbuild.other.Utils.getApiHeaders;
import static com.zallador.smartbuild.other.Utils.hideKeyboardFrom;
import static com.zallador.smartbuild.other.Utils.imageToString;
import static com.zallador.smartbuild.other.Utils.shortToast;

public class DailyNoteActivity extends AppCompatActivity {

    /**
     * The permission codes route results in onRequestPermissionsResult and the two intent codes
     * route them in onActivityResult. LOCATION_PERMISSION_REQUEST_CODE has no case there, so a
     * location grant takes effect at the next startLocationUpdates call, such as the one in
     * onResume.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 2;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1001;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1002;
    /**
     * Used when camera and storage are asked for together; the grant handler expects the results
     * in the order they are requested, camera first and storage second.
     */
    private static final int MULTIPLE_PERMISSIONS = 1000;
    private static final int CAMERA_INTENT_REQUEST_CODE = 2001;
    private static final int GALLERY_INTENT_REQUEST_CODE = 2002;

    private Toolbar toolbar;
    private LinearLayout llBottomSheet;

    private RecyclerView rvDailyNotes;

    private SpinKitView spinKitView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private BottomSheetBehavior bottomSheetBehavior;

    private MaterialButton mbtnSubmit;

    private TextView tvTitleAddDailyNote;

    private EditText etTitle;
    private EditText etDescription;

    /**
     * Photo slots one to three; each shows a placeholder until a bitmap is picked for it.
     */
    private ImageView ivImageOne, ivImageTwo, ivImageThree;

    /**
     * The slot the current photo action targets: 1, 2 or 3 for the tapped image view, 0 otherwise.
     * It is set before askPermissions and read later by showAddPhotoDialog, removeImage and
     * setPic, so it has to keep its value while the camera or picker is open.
     */
    private int selectedImagePosition;

    /**
     * The bitmap picked for each slot; null means the slot is empty and is left out of the post
     * body. All three go back to null after the server accepts a new note.
     */
    private Bitmap imageOne, imageTwo, imageThree;
    /**
     * Absolute path of the file the camera writes to. createImageFile sets it before the camera
     * starts, and setPic decodes it when the camera returns.
     */
    private String mCurrentPhotoPath;
    /**
     * Content Uri for that same file, handed to the camera app as EXTRA_OUTPUT.
     */
    private Uri photoURI;

    /**
     * Name of the preferences file that holds the logged-in "userID"; each API call reads it with
     * "" as the default.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";

    /**
     * Mirrors the bottom sheet state through its callback, so onBackPressed can collapse an open
     * sheet instead of leaving the screen.
     */
    private boolean isBottomSheetExpanded;

    private DailyNoteRVAdapter dailyNoteRVAdapter;

    private LocationCallback locationCallback;
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Latest fix from the location callback. It is null until the first fix arrives, and both the
     * submit handler and getAddress see that null.
     */
    private Location currentLocation;

    /**
     * Filled from the last address lookup, not from currentLocation directly. They stay 0.0, 0.0
     * and "" until the first result reaches LocationAddressResultReceiver, and they are posted
     * with each new note.
     */
    private Double latitude = 0.0, longitude = 0.0;
    private String currentAddress = "";
    /**
     * Taken from the "projectID" intent extra. getStringExtra gives null when the extra is absent;
     * postDailyNoteDataApiCall then sends "" for work_id instead.
     */
    private String projectID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_note);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The navigation icon goes through onBackPressed, so it also collapses an open sheet
        // before it leaves.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        projectID = getIntent().getStringExtra("projectID");

        spinKitView = findViewById(R.id.spin_kit);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);

        rvDailyNotes = findViewById(R.id.rv_daily_note);
        // getDailyNoteListApiCall returns an empty list at once and fills it when the response
        // arrives. The adapter keeps that same list, so the notifyDataSetChanged in the callback
        // is what makes the rows appear.
        dailyNoteRVAdapter = new DailyNoteRVAdapter(this, getDailyNoteListApiCall());
        rvDailyNotes.setAdapter(dailyNoteRVAdapter);
        // A grid with one span lays the cards out as a single vertical column.
        rvDailyNotes.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));

        // Pull-to-refresh rebuilds the adapter around a new request instead of reloading into the
        // current list.
        swipeRefreshLayout.setOnRefreshListener(this::startRefreshData);

        llBottomSheet = findViewById(R.id.ll_bottom_sheet);
        mbtnSubmit = findViewById(R.id.mbtn_submit);
        tvTitleAddDailyNote = findViewById(R.id.tv_add_note);

        etTitle = findViewById(R.id.et_title);
        etDescription = findViewById(R.id.et_description);

        ivImageOne = findViewById(R.id.img_one);
        ivImageTwo = findViewById(R.id.img_two);
        ivImageThree = findViewById(R.id.img_three);

        // Asks the server how many photo slots to show; until it answers, all three image views
        // keep their layout visibility.
        setImageCount();

        // Maps the tapped view to a slot number before the permission check, so the photo that
        // arrives later lands in that slot.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.img_three:
                    selectedImagePosition = 3;
                    break;
                case R.id.img_two:
                    selectedImagePosition = 2;
                    break;
                case R.id.img_one:
                    selectedImagePosition = 1;
                    break;
                default:
                    selectedImagePosition = 0;

            }
            // Each tap goes through askPermissions, which opens the photo dialog straight away
            // when access is already granted.
            askPermissions();
        };
        ivImageOne.setOnClickListener(onClickListener);
        ivImageTwo.setOnClickListener(onClickListener);
        ivImageThree.setOnClickListener(onClickListener);

        // Bottom Sheet

        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        //set states callback
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Any state other than expanded, including dragging, settling and collapsed,
                // counts as not expanded.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    isBottomSheetExpanded = true;
                } else {
                    isBottomSheetExpanded = false;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // this is where you can track the slide offset (whether or not the view is open or closed)
            }
        });



        // Tapping the sheet's heading toggles it between expanded and collapsed.
        tvTitleAddDailyNote.setOnClickListener(v -> {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });


        // The Handler is created on the main thread here, so address results reach onReceiveResult
        // on the main thread and may touch fields and show toasts directly.
        addressResultReceiver = new LocationAddressResultReceiver(new Handler());
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(DailyNoteActivity.this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // The first location of each batch becomes currentLocation. Each fix starts a new
                // address lookup, so lookups run about as often as the 1 to 2 second update
                // interval set in startLocationUpdates.
                List<Location> locationList = locationResult.getLocations();

                // update the current location
                currentLocation = locationList.get(0);

                getAddress();
            }
        };

        startLocationUpdates();

        // A new note is posted only when title and description are non-empty after trimming and
        // neither mock check fires.
        mbtnSubmit.setOnClickListener(v -> {
            String title = etTitle.getText().toString().trim();
            String description = etDescription.getText().toString().trim();

            if (!title.isEmpty() && !description.isEmpty()) {
                // The global mock-location setting is checked first; the flag on the latest fix is
                // checked second.
                if (isMockSettingsON(this)) {
                    Toast.makeText(this, "GPS spoofing detected. Turn off to continue", Toast.LENGTH_SHORT).show();
                } else {
                    // Before the first fix currentLocation is null, so the NullPointerException is
                    // caught and isMock stays false. The note is then posted with whatever address
                    // and coordinates the fields hold, which are "" and 0.0 if no lookup has
                    // finished yet.
                    boolean isMock = false;
                    try {
                        isMock = currentLocation.isFromMockProvider();
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }
                    if (isMock) {
                        Toast.makeText(this, "GPS spoofing detected. Turn off to continue", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Please wait...", Toast.LENGTH_SHORT).show();
                        // The add path passes no dialog and an empty note id; the text is read
                        // from the bottom-sheet fields.
                        postDailyNoteDataApiCall(etTitle.getText().toString().trim(), etDescription.getText().toString().trim(), null, "add", "");
                    }
                }
            } else {
                Toast.makeText(this, "Please enter all data", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // An expanded sheet is collapsed first; a later press, with the sheet no longer expanded,
        // leaves the activity.
        if (!isBottomSheetExpanded) {
            super.onBackPressed();
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }


    /**
     * Example: a stored "1" gives true and blocks posting, while "0" gives false.
     */
    private static boolean isMockSettingsON(Context context) {
        // returns true if mock location enabled, false if not enabled; no value (Android 6 and
        // newer) counts as off.
        String mockLocation = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        return mockLocation != null && !mockLocation.equals("0");
    }


    /**
     * Replaces the adapter with one bound to a new, still empty list, so the old rows disappear
     * until the response fills it. The pull indicator is cleared at once; the spinner stands for
     * the pending load and is hidden by either callback of the list request.
     */
    private void startRefreshData() {
        spinKitView.setVisibility(View.VISIBLE);
        dailyNoteRVAdapter = new DailyNoteRVAdapter(DailyNoteActivity.this, getDailyNoteListApiCall());
        rvDailyNotes.setAdapter(dailyNoteRVAdapter);
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Reads the "daily_note_image_upload" setting and hides photo slots from the end. The first
     * setting with that name ends the loop. A non-200 reply, or a reply without the setting,
     * leaves the views as they are.
     */
    private void setImageCount() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Call<SettingsResponse> call = apiInterface.getSettingsResponse(getApiHeaders());
        call.enqueue(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                if (response.code() == 200) {
                    for (SettingsResponse.SettingItem settingItem : response.body().getData()) {
                        if (settingItem.getName().equals("daily_note_image_upload")) {
                            // A non-numeric value makes Integer.parseInt throw inside this
                            // callback, and the views are not changed.
                            int imageCount = Integer.parseInt(settingItem.getValue());

                            // Example: "0" hides all three slots, "1" leaves only slot one, "2"
                            // hides only slot three, and 3 or more shows all three.
                            if (imageCount == 0) {
                                ivImageOne.setVisibility(View.GONE);
                                ivImageTwo.setVisibility(View.GONE);
                                ivImageThree.setVisibility(View.GONE);
                            } else if (imageCount == 1) {
                                ivImageTwo.setVisibility(View.GONE);
                                ivImageThree.setVisibility(View.GONE);
                            } else if (imageCount == 2) {
                                ivImageThree.setVisibility(View.GONE);
                            } else {
                                ivImageOne.setVisibility(View.VISIBLE);
                                ivImageTwo.setVisibility(View.VISIBLE);
                                ivImageThree.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                    }
                } else {
                    Log.d("_TAG", "No need for client");
                }
            }

            @Override
            public void onFailure(Call<SettingsResponse> call, Throwable t) {
                Log.d("_TAG", "Something went wrong");
            }
        });
    }


    /**
     * Reuses the add-note layout as a read-only view. The edit fields and the submit button are
     * hidden, the text views show the note, and only a Close button is offered.
     */
    private void viewDailyNotePopUp(String title, String description) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DailyNoteActivity.this);

        View view = getLayoutInflater().inflate(R.layout.pop_up_add_daily_notes, null, false);
        MaterialButton mbtnSubmit = view.findViewById(R.id.mbtn_submit);
        EditText etTitle = view.findViewById(R.id.et_title);
        EditText etDescription = view.findViewById(R.id.et_description);
        TextView tvTitleHeading = view.findViewById(R.id.tv_header);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvDescription = view.findViewById(R.id.tv_description);

            etTitle.setVisibility(View.GONE);
            etDescription.setVisibility(View.GONE);
            mbtnSubmit.setVisibility(View.GONE);

            tvTitle.setVisibility(View.VISIBLE);
            tvDescription.setVisibility(View.VISIBLE);

            tvTitleHeading.setText("Daily Note");
        tvTitle.setText(title);
        tvDescription.setText(description);



        dialogBuilder.setNegativeButton("Close", (dialog, which) -> {
            dialog.dismiss();
        });

        dialogBuilder.setView(view);

        AlertDialog alertDialog = dialogBuilder.create();

        //To make dialog view full screen
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The window's current attributes are copied, widened to fill the screen in both
        // directions, and applied before show.
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        //To disable dialog box dismiss on outside click
        alertDialog.getWindow().setAttributes(lp);
        // Touches outside the dialog no longer dismiss it; Close and the back key still do.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();
    }


    /**
     * Opens the same layout with the note's title and description filled in. Submit sends an edit
     * for this note's id and hands over the dialog, so a successful reply closes it and a failed
     * one leaves it open for another try.
     */
    private void editDailyNotePopUp(DailyNoteListModel dailyNoteListModel) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DailyNoteActivity.this);

        View view = getLayoutInflater().inflate(R.layout.pop_up_add_daily_notes, null, false);
        MaterialButton mbtnSubmit = view.findViewById(R.id.mbtn_submit);
        EditText etDescription = view.findViewById(R.id.et_description);
        EditText etTitle = view.findViewById(R.id.et_title);
        TextView tvHeader = view.findViewById(R.id.tv_header);

        tvHeader.setText("Edit daily Note");
        etTitle.setText(dailyNoteListModel.getTitle());
        etDescription.setText(dailyNoteListModel.getDescription());

        dialogBuilder.setNegativeButton("Close", (dialog, which) -> {
            dialog.dismiss();
        });

        dialogBuilder.setView(view);

        AlertDialog alertDialog = dialogBuilder.create();

        //To make dialog view full screen
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        //To disable dialog box dismiss on outside click
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.setCanceledOnTouchOutside(false);



        // The same trim and empty check as the bottom sheet, applied to this dialog's own fields.
        mbtnSubmit.setOnClickListener(v -> {
            String title = etTitle.getText().toString().trim();
            String description = etDescription.getText().toString().trim();

            if (!title.isEmpty() && !description.isEmpty()) {
                postDailyNoteDataApiCall(title, description, alertDialog, "edit", dailyNoteListModel.getNoteId());
            } else {
                Toast.makeText(DailyNoteActivity.this, "Please enter all data", Toast.LENGTH_SHORT).show();
            }
        });

        alertDialog.show();
    }

    /**
     * Asks for confirmation; only Yes sends the delete request, and the list reloads once the
     * server confirms.
     */
    private void deleteDailyNotePopUp(String noteId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DailyNoteActivity.this);


        dialogBuilder.setMessage("Are you sure you want to delete this note?");

        dialogBuilder.setPositiveButton("Yes", (dialog, which) -> {
            postDeleteDailyNoteDataApiCall(noteId);
            dialog.dismiss();
        });


        dialogBuilder.setNegativeButton("Close", (dialog, which) -> {
            dialog.dismiss();
        });


        AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.show();
    }


    /**
     * Starts the list request for the stored user and projectID and returns the list it will fill
     * later. Callers must keep this exact instance, as the adapter does, or the filled rows never
     * show.
     */
    private ArrayList<DailyNoteListModel> getDailyNoteListApiCall() {
        SharedPreferences sp = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        Log.d("###", "cardSubContractOnClick: " + projectID + "   " + sp.getString("userID", ""));

        final ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        final ArrayList<DailyNoteListModel> modelArrayList = new ArrayList<>();

        Call<DailyNoteListResponse> call = apiInterface.getDailyNoteListResponseCall(getApiHeaders(), sp.getString("userID",""), projectID);
        call.enqueue(new Callback<DailyNoteListResponse>() {
            @Override
            public void onResponse(Call<DailyNoteListResponse> call, Response<DailyNoteListResponse> response) {
                spinKitView.setVisibility(View.GONE);
                if (response.code() == 200) {
                    DailyNoteListResponse dailyNoteListResponse = response.body();

                    // Success needs both HTTP 200 and a true status. Each server item is copied
                    // field by field into a new DailyNoteListModel, in server order.
                    if (dailyNoteListResponse.getStatus().equals(true)) {
                        for (int i = 0; i < dailyNoteListResponse.getData().size(); i++) {

                            DailyNoteListModel dailyNoteListModel = new DailyNoteListModel();

                            dailyNoteListModel.setNoteId(dailyNoteListResponse.getData().get(i).getNoteId());
                            dailyNoteListModel.setTitle(dailyNoteListResponse.getData().get(i).getTitle());
                            dailyNoteListModel.setWorkName(dailyNoteListResponse.getData().get(i).getWorkName());
                            dailyNoteListModel.setNoteDate(dailyNoteListResponse.getData().get(i).getNoteDate());
                            dailyNoteListModel.setDescription(dailyNoteListResponse.getData().get(i).getDescription());
                            dailyNoteListModel.setCreatedBy(dailyNoteListResponse.getData().get(i).getCreatedBy());
                            dailyNoteListModel.setCreatedDate(dailyNoteListResponse.getData().get(i).getCreatedDate());

                            modelArrayList.add(dailyNoteListModel);
                        }
                        // The rows appear only after this notification, because they were added to
                        // the adapter's list after the adapter was bound.
                        dailyNoteRVAdapter.notifyDataSetChanged();
                    } else {
                        Log.e("LogInStatus", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse errorResponse;
                    try {
                        errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(DailyNoteActivity.this, "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<DailyNoteListResponse> call, Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // An IOException is treated as a network failure worth retrying; any other
                // throwable, such as a parse error, is only logged.
                if (t instanceof IOException) {
                    Toast.makeText(DailyNoteActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
        return modelArrayList;
    }


    /**
     * Binds each note's title and description to a card and sends the card's actions back to the
     * activity's dialogs. It reads from the list it was built with, so it shows whatever that list
     * holds when it is notified.
     */
    private class DailyNoteRVAdapter extends RecyclerView.Adapter<DailyNoteRVAdapter.ViewHolder> {
        private final ArrayList<DailyNoteListModel> resultArrayList;
        private final LayoutInflater layoutInflater;
        private final Context context;

        DailyNoteRVAdapter(Context context, ArrayList<DailyNoteListModel> resultAL) {
            this.resultArrayList = resultAL;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public DailyNoteRVAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.card_daily_notes_list, parent, false);
            return new DailyNoteRVAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DailyNoteRVAdapter.ViewHolder holder, int position) {
            holder.tvTitle.setText(resultArrayList.get(position).getTitle());
            holder.tvDescription.setText(resultArrayList.get(position).getDescription());

            // The click handlers look up the row with getAdapterPosition at click time, so they
            // act on the item the holder shows at that moment.
            holder.ivMore.setOnClickListener(v -> {
                PopupMenu popup = new PopupMenu(context, holder.ivMore);
                popup.inflate(R.menu.menu_more_option);
                // Delete passes only the note id; edit passes the whole model so the dialog can
                // prefill it. Any other menu item returns false and is left unhandled.
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.menu_item_delete:
                            deleteDailyNotePopUp(resultArrayList.get(holder.getAdapterPosition()).getNoteId());
                            return true;
                        case R.id.menu_item_edit:
                            editDailyNotePopUp(resultArrayList.get(holder.getAdapterPosition()));
                            return true;
                    }
                    return false;
                });
                popup.show();
            });

            // Tapping the card body opens the read-only view of that note.
            holder.itemView.setOnClickListener(v -> viewDailyNotePopUp(resultArrayList.get(holder.getAdapterPosition()).getTitle(), resultArrayList.get(holder.getAdapterPosition()).getDescription()));
        }

        @Override
        public int getItemCount() {
            return resultArrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            final TextView tvTitle;
            final TextView tvDescription;
            final ImageView ivMore;


            ViewHolder(View view) {
                super(view);

                tvTitle = view.findViewById(R.id.tv_title);
                tvDescription = view.findViewById(R.id.tv_description);
                ivMore = view.findViewById(R.id.iv_more);
            }

        }

    }


    /**
     * Builds one JSON body for both adding and editing. Every post carries work_id, user_id, title
     * and description. An edit adds note_id and nothing else. An add carries each filled image
     * slot as an encoded string, plus the address and coordinates. The type also picks the
     * endpoint.
     */
    private void postDailyNoteDataApiCall(String ttl, String desc, Dialog dialog, String type, String noteId) {
        hideKeyboardFrom(this, etDescription);
        // The progress dialog cannot be cancelled; either callback dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(DailyNoteActivity.this, "Uploading", "Please Wait", false, false);

        SharedPreferences sp = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);

        final ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<ErrorResponse> call;
        try {
            JSONObject jsonObject = new JSONObject();

            // work_id is the project id when the activity was started with that extra, and ""
            // otherwise.
            if (getIntent().hasExtra("projectID")) {
                jsonObject.put("work_id", projectID);
            } else {
                jsonObject.put("work_id", "");

            }
            jsonObject.put("user_id", sp.getString("userID",""));
            jsonObject.put("title", ttl);
            jsonObject.put("description", desc);


            if (type.equals("edit")) {
                jsonObject.put("note_id", noteId);
            } else {

                // Each slot is checked on its own, so gaps are allowed. Example: photos in slots
                // one and three send image and image3, with no image2 key.
                if (imageOne != null) {
                    jsonObject.put("image", imageToString(imageOne));
                }

                if (imageTwo != null) {
                    jsonObject.put("image2", imageToString(imageTwo));
                }

                if (imageThree != null) {
                    jsonObject.put("image3", imageToString(imageThree));
                }

                // These come from the address lookup, not from currentLocation. The Android
                // org.json put removes the key when the value is null, so a null address leaves
                // the address key out.
                jsonObject.put("address", currentAddress);
                jsonObject.put("latitude", latitude);
                jsonObject.put("longitude", longitude);

            }

            if (type.equals("edit")) {
                call = apiInterface.postEditDailyNoteResponseCall(getApiHeaders(), jsonObject.toString());
            } else {
                call = apiInterface.postDailyNoteResponseCall(getApiHeaders(), jsonObject.toString());
            }

            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    progressDialog.dismiss();
                    Log.e("Response", "call");

                    // Only a new note that the server accepted empties the bottom-sheet title,
                    // description and all three picked images. A rejected note or an edit of
                    // another note leaves the draft as it is.
                    if (type.equals("add") && response.code() == 201 && response.body().getStatus().equals(true)) {
                        etTitle.requestFocus();
                        etTitle.setText("");
                        etDescription.setText("");
                        imageOne = null;
                        imageTwo = null;
                        imageThree = null;
                        ivImageOne.setImageResource(R.drawable.image_plus);
                        ivImageOne.setScaleType(ImageView.ScaleType.CENTER);
                        ivImageTwo.setImageResource(R.drawable.image_plus);
                        ivImageTwo.setScaleType(ImageView.ScaleType.CENTER);
                        ivImageThree.setImageResource(R.drawable.image_plus);
                        ivImageThree.setScaleType(ImageView.ScaleType.CENTER);
                    }

                    // Success is HTTP 201 with a true status. It shows the server's message,
                    // collapses the sheet, closes the edit dialog if one was given, and reloads
                    // the list. A 400 shows the error body's message; any other code only
                    // dismisses the progress dialog.
                    if (response.code() == 201) {
                        ErrorResponse errorResponse = response.body();

                        if (errorResponse.getStatus().equals(true)) {
                            Toast.makeText(DailyNoteActivity.this, "" + errorResponse.getMessage(), Toast.LENGTH_SHORT).show();

                            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                            // dialog is null for adds from the bottom sheet and is the edit dialog
                            // for edits.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // startRefreshData clears this indicator again straight away, so the
                            // spinner is what shows the wait.
                            swipeRefreshLayout.setRefreshing(true);
                            startRefreshData();
                        } else {
                            Log.e("Posting", "Failed");
                        }
                    } else if (response.code() == 400) {
                        Log.e("Response", "400");
                        Gson gson = new GsonBuilder().create();
                        ErrorResponse errorResponse;
                        try {
                            errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                            Toast.makeText(getApplicationContext(), "" + errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    Log.e("Response", "fail");
                    // As with the list call, only an IOException gets a retry toast.
                    if (t instanceof IOException) {
                        Toast.makeText(DailyNoteActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("Big Problems", "conversion issue!");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends user_id and note_id to the delete endpoint and handles the reply as posting does: 201
     * with a true status reloads the list, and a 400 shows the error body's message.
     */
    private void postDeleteDailyNoteDataApiCall(String noteId) {
        final ProgressDialog progressDialog = ProgressDialog.show(DailyNoteActivity.this, "Deleting", "Please Wait", false, false);

        SharedPreferences sp = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);

        final ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<ErrorResponse> call;
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("user_id", sp.getString("userID",""));
            jsonObject.put("note_id", noteId);

            call = apiInterface.postDeleteDailyNoteResponseCall(getApiHeaders(), jsonObject.toString());
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    progressDialog.dismiss();
                    Log.e("Response", "call");

                    if (response.code() == 201) {
                        ErrorResponse errorResponse = response.body();

                        if (errorResponse.getStatus().equals(true)) {
                            Toast.makeText(DailyNoteActivity.this, "" + errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            swipeRefreshLayout.setRefreshing(true);
                            startRefreshData();
                        } else {
                            Log.e("Posting", "Failed");
                        }
                    } else if (response.code() == 400) {
                        Log.e("Response", "400");
                        Gson gson = new GsonBuilder().create();
                        ErrorResponse errorResponse;
                        try {
                            errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                            Toast.makeText(getApplicationContext(), "" + errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    Log.e("Response", "fail");
                    if (t instanceof IOException) {
                        Toast.makeText(DailyNoteActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("Big Problems", "conversion issue!");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: on Android 10 or newer with the camera granted, the photo dialog opens at once
     * whatever the storage state; on older versions both permissions must be granted.
     */
    private void askPermissions() {
        int permissionCheckWriteExternal = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        int permissionCheckCamera = ContextCompat.checkSelfPermission(this, CAMERA);

        // From Android 10 the photo goes to the app's own folder, and the camera alone is needed.
        if ((permissionCheckWriteExternal == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && permissionCheckCamera == PackageManager.PERMISSION_GRANTED) {
            showAddPhotoDialog();
        } else {
            // Both are requested together when both are missing, or when no rationale is due
            // for the missing one (never asked before). Otherwise the rationale helpers below
            // explain first and then ask for the one that is missing.
            if (permissionCheckWriteExternal != PackageManager.PERMISSION_GRANTED && permissionCheckCamera != PackageManager.PERMISSION_GRANTED
                    || !ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA) && !ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, WRITE_EXTERNAL_STORAGE}
                        , MULTIPLE_PERMISSIONS);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA)) {
                checkCameraPermission();
            } else {
                checkStoragePermission();
            }
        }
    }

    // Checking the request code of our request
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:
                // The arrays are read at indexes 0 and 1 in the order requested, camera and then
                // storage, so that request order must not change.
                if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)
                        && permissions[1].equals(WRITE_EXTERNAL_STORAGE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showAddPhotoDialog();
                }
                break;
            case CAMERA_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && permissions[0].equals(CAMERA)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAddPhotoDialog();
                }
                break;
            case STORAGE_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && permissions[0].equals(WRITE_EXTERNAL_STORAGE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAddPhotoDialog();
                }
                break;
        }
    }

    /**
     * Offers Camera and Gallery for the selected slot. When that slot already has a bitmap, the
     * message names the slot and a REMOVE button is added. Example: tapping slot two while
     * imageTwo is set shows "Image two" with REMOVE, and tapping an empty slot shows "Add photo
     * from" without it.
     */
    private void showAddPhotoDialog() {
        String message = "Add photo from";
        String removeLabel = null;

        if (imageOne != null && (selectedImagePosition == 1)) {
            message = "Image one";
            removeLabel = "REMOVE";
        } else if (imageTwo != null && (selectedImagePosition == 2)) {
            message = "Image two";
            removeLabel = "REMOVE";
        } else if (imageThree != null && (selectedImagePosition == 3)) {
            message = "Image three";
            removeLabel = "REMOVE";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);

        builder.setPositiveButton("Camera", (dialog, which) -> launchCamera());
        builder.setNegativeButton("Gallery", (dialog, which) -> launchGallery());

        if (selectedImagePosition != 0 && removeLabel != null) {
            builder.setNeutralButton(removeLabel, (dialog, which) -> removeImage((AlertDialog) dialog));
        }

        builder.show();
    }


    /**
     * Puts the centred placeholder back and drops the slot's bitmap, so the next post leaves that
     * slot out.
     */
    void removeImage(AlertDialog dialog) {
        switch (selectedImagePosition) {
            case 1:
                ivImageOne.setImageResource(R.drawable.image_plus);
                ivImageOne.setScaleType(ImageView.ScaleType.CENTER);
                imageOne = null;
                break;
            case 2:
                ivImageTwo.setImageResource(R.drawable.image_plus);
                ivImageTwo.setScaleType(ImageView.ScaleType.CENTER);
                imageTwo = null;
                break;
            case 3:
                ivImageThree.setImageResource(R.drawable.image_plus);
                ivImageThree.setScaleType(ImageView.ScaleType.CENTER);
                imageThree = null;
                break;
        }
        dialog.dismiss();
    }

    /**
     * Creates the output file first and passes its content Uri as EXTRA_OUTPUT, so the camera
     * writes the full photo to mCurrentPhotoPath and onActivityResult decodes it from there. The
     * two checks at the top only show a warning; the launch itself depends on resolveActivity
     * finding a handler and on the file being created.
     */
    private void launchCamera() {

        if (!hasCamera()) {
            Toast.makeText(DailyNoteActivity.this, "Camera not found", Toast.LENGTH_SHORT).show();
        }
        if (!hasDefaultCameraApp(MediaStore.ACTION_IMAGE_CAPTURE)) {
            Toast.makeText(DailyNoteActivity.this, "Camera app not found", Toast.LENGTH_SHORT).show();
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                Toast.makeText(this, "File cannot be created", Toast.LENGTH_SHORT).show();
            }

            if (photoFile != null) {
                // FileProvider turns the file into a content Uri the camera app can write to. The
                // authority string must match a provider declared for this app, or getUriForFile
                // throws IllegalArgumentException.
                photoURI = FileProvider.getUriForFile(this,
                        "com.example.android.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA_INTENT_REQUEST_CODE);
            }
        }
    }

    /**
     * True when the device reports the camera feature.
     */
    private boolean hasCamera() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * True when at least one activity can handle the action through an implicit intent, which is
     * what MATCH_DEFAULT_ONLY restricts the query to.
     */
    private boolean hasDefaultCameraApp(String action) {
        final PackageManager packageManager = getPackageManager();
        final Intent intent = new Intent(action);
        int flags = PackageManager.MATCH_DEFAULT_ONLY;
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, flags);
        return list.size() > 0;
    }

    /**
     * Makes a new empty .jpg in the app's external Pictures folder and records its path.
     * createTempFile puts a generated number between the prefix and the suffix, so two photos
     * taken in the same second still get different files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Asks an image picker for one item. onActivityResult reads only the returned content Uri, not
     * any bitmap the picker may place in the result extras.
     */
    private void launchGallery() {
        // Create intent to Open Image applications like Gallery, Google Photos
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        galleryIntent.putExtra("scale", true);
        galleryIntent.putExtra("outputX", 256);
        galleryIntent.putExtra("outputY", 256);
        galleryIntent.putExtra("aspectX", 1);
        galleryIntent.putExtra("aspectY", 1);
        galleryIntent.putExtra("return-data", true);
        // Start the Intent
        startActivityForResult(galleryIntent, GALLERY_INTENT_REQUEST_CODE);
    }

    /**
     * Both successful paths end in setPic, which places the bitmap in the selected slot. When it
     * returns null a failure toast is shown, and setPic has already stored null in that slot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        String picturePath;

        if (requestCode == GALLERY_INTENT_REQUEST_CODE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                // setPic decodes from a file path, so the picked content Uri is resolved to its
                // DATA column path first. An item without a row or a path there gives "", which
                // setPic turns into the failure toast.
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                picturePath = "";
                if (c != null) {
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    if (c.moveToFirst() && columnIndex != -1 && !c.isNull(columnIndex)) {
                        picturePath = c.getString(columnIndex);
                    }
                    c.close();
                }
            } else {
                Toast.makeText(this, "Error fetching failed", Toast.LENGTH_SHORT).show();
                picturePath = "";
            }

            Bitmap bitmap = setPic(picturePath);

            if (bitmap == null) {
                Toast.makeText(this, "Image fetching failed", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == CAMERA_INTENT_REQUEST_CODE && resultCode == RESULT_OK) {
            Bitmap bitmap = setPic(mCurrentPhotoPath);

            if (bitmap == null) {
                Toast.makeText(this, "Error capturing image", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode != RESULT_OK) {
            Log.e("ActivityResult", "Failed");
            Toast.makeText(DailyNoteActivity.this, "Cancelled", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Decodes in two passes: first only the bounds, then the pixels, with a sample size taken from
     * the first slot's size and used for all three slots. Example: a 4000x3000 photo for a 300x300
     * view gives min(13, 10) = 10, which BitmapFactory rounds down to the power of two 8, decoding
     * about 500x375.
     */
    private Bitmap setPic(String imagePath) {
        // Get the dimensions of the View
        int targetW = ivImageOne.getWidth();
        int targetH = ivImageOne.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Decode the image file into a Bitmap
        bmOptions.inJustDecodeBounds = false;
        if (targetW > 0 && targetH > 0) {
            bmOptions.inSampleSize = Math.min(photoW / targetW, photoH / targetH);
        }
        bmOptions.inPurgeable = true;

        Log.w("_TAG_SCA", bmOptions.inSampleSize + " ");


        // A photo many times the slot's size is read at a fraction of its pixels. Values of 1 or
        // less, for photos smaller than the slot or a slot not yet laid out, decode at full
        // resolution.
        Bitmap tempBitmap = BitmapFactory.decodeFile(imagePath, bmOptions);

        // Rotate image if required
        try {
            // The EXIF orientation tag is applied by rotating the decoded bitmap, so a photo
            // stored sideways shows upright. Flips and undefined orientations are left as decoded.
            ExifInterface ei = new ExifInterface(imagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    tempBitmap = rotateImage(tempBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    tempBitmap = rotateImage(tempBitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    tempBitmap = rotateImage(tempBitmap, 270);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // If the EXIF data cannot be read, the whole result becomes null even when decoding
            // worked, and the caller shows its failure toast.
            tempBitmap = null;
        }

        // The bitmap, or null, goes into the slot chosen before the camera or picker opened. With
        // no slot selected it is only returned, and a toast appears.
        switch (selectedImagePosition) {
            case 1:
                ivImageOne.setImageBitmap(tempBitmap);
                ivImageOne.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageOne = tempBitmap;
                break;
            case 2:
                ivImageTwo.setImageBitmap(tempBitmap);
                ivImageTwo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageTwo = tempBitmap;
                break;
            case 3:
                ivImageThree.setImageBitmap(tempBitmap);
                ivImageThree.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageThree = tempBitmap;
                break;
            default:
                shortToast(this, "Something went wrong");
        }
        return tempBitmap;
    }

    /**
     * Shows an explanation only while Android says a rationale is due, then requests the camera
     * alone under its own code. When no rationale is due it does nothing.
     */
    private void checkCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            Log.e("PERMISSION", "shouldShowRequestPermissionRationale ? YES");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("You need to give permission to take pictures in order to work this feature.");
            builder.setNegativeButton("CANCEL", (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton("GIVE PERMISSION", (dialog, which) -> {
                dialog.dismiss();
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}
                        , CAMERA_PERMISSION_REQUEST_CODE);
            });
            builder.show();
        }
    }

    /**
     * The same as checkCameraPermission, for storage under STORAGE_PERMISSION_REQUEST_CODE.
     */
    private void checkStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.e("PERMISSION", "shouldShowRequestPermissionRationale ? YES");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("You need to give permission to access storage in order to work this feature.");
            builder.setNegativeButton("CANCEL", (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton("GIVE PERMISSION", (dialog, which) -> {
                dialog.dismiss();
                ActivityCompat.requestPermissions(this,
                        new String[]{WRITE_EXTERNAL_STORAGE}
                        , STORAGE_PERMISSION_REQUEST_CODE);
            });
            builder.show();
        }
    }

    /**
     * Rotates with filtering, and createBitmap recomputes the bounds. Example: a 90 or 270 degree
     * turn of a 4000x3000 bitmap gives 3000x4000.
     */
    private static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }


    /**
     * Receives address lookup results through the main thread's Handler. Result code 0 is handled
     * by asking again with the current location, and code 1 by a toast. In every case the address
     * and coordinates are then read from the bundle, where a missing double reads as 0.0 and a
     * missing string as null.
     */
    private class LocationAddressResultReceiver extends ResultReceiver {
        LocationAddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            if (resultCode == 0) {
                Log.d("Address", "Location null retrying");
                getAddress();
            }

            if (resultCode == 1) {
                Toast.makeText(DailyNoteActivity.this, "Address not found, ", Toast.LENGTH_SHORT).show();
            }

            currentAddress = resultData.getString("address_result");
            latitude = resultData.getDouble("latitude");
            longitude = resultData.getDouble("longitude");


            Log.e("CAddress", "" + currentAddress);
            Log.e("CLatitude", "" + String.valueOf(latitude));
            Log.e("CLongitude", "" + String.valueOf(longitude));

        }
    }

    /**
     * Warns when neither GPS nor network location is on, using a dialog that closes only through
     * its settings button. A null LocationManager makes each isProviderEnabled call throw; the
     * catches leave both flags false, so the dialog shows.
     */
    private void checkLocationStatus() {
        boolean gpsEnabled = false, networkEnabled = false;

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (NullPointerException e) {
            Log.e("GpsEnabled", "Null");
        }

        try {
            networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (NullPointerException e) {
            Log.e("NetworkEnabled", "Null");
        }

        if (!gpsEnabled && !networkEnabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("GPS is not enabled");
            dialog.setPositiveButton("Open location settings", (paramDialogInterface, paramInt) -> this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
            dialog.setCancelable(false);
            dialog.show();
        }
    }


    /**
     * Without fine-location permission this only asks for it and returns; the next call after a
     * grant, such as the one from onResume, registers the updates. With permission it checks the
     * providers, then asks for high-accuracy fixes every 2000 ms, taking them as often as every
     * 1000 ms. A null looper delivers the callbacks on the calling thread's looper, here the main
     * thread.
     */
    private void startLocationUpdates() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        } else {

            checkLocationStatus();

            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(2000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);

        }
    }

    /**
     * Created in onCreate and passed to every lookup, so results come back to this activity
     * instance.
     */
    private LocationAddressResultReceiver addressResultReceiver;
    /**
     * Needs a Geocoder on the device; without one it shows a toast and returns. Otherwise it hands
     * the receiver and the current fix to the address service, which answers through
     * LocationAddressResultReceiver. A retry after code 0 sends whatever currentLocation holds at
     * that moment.
     */
    private void getAddress() {

        //Check if geocoder is available
        if (!Geocoder.isPresent()) {
            Toast.makeText(DailyNoteActivity.this, "Can't find current address, ", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, GetAddressIntentService.class);
        intent.putExtra("add_receiver", addressResultReceiver);
        intent.putExtra("add_location", currentLocation);
        startService(intent);

    }

    /**
     * Pairs with onPause: location callbacks stop while the activity is paused and are registered
     * again when it resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

}
