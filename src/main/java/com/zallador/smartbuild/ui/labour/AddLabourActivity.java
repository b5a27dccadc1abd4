/*
 * Form that adds a labourer to a project or edits an existing one, with the mode chosen by the
 * activityFor intent extra alongside a required projectID. In edit mode the fields are prefilled
 * from a bundle extra. Work types load asynchronously into the spinner, and once loaded the stored
 * type is preselected. On submit, validate checks the inputs and copies them into string fields.
 * postAddLabourApiCall then sends those fields as JSON to the add or edit endpoint. A 201 reply
 * with status true returns to LabourListActivity for the same project.
 */
package com.zallador.smartbuild.ui.labour;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.DropDownSpnListModels;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.DropDownListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddLabourActivity extends AppCompatActivity {

    /**
     * The activityFor value that switches the screen to edit mode; postAddLabourApiCall compares
     * against the same literal.
     */
    private final String CONTEXT_EDIT = "editLabour";
    /**
     * Work types in spinner order; spinner positions index straight into it, so the spinner
     * adapter must be built from this list in the same order.
     */
    private final ArrayList<DropDownSpnListModels> workTypeSpnListModels = new ArrayList<>();
    String activityContext = "";
    private String projectID = "";
    private String activityFor = "";
    private String labourId;
    private String labourName;
    private String contactNo;
    /**
     * Holds the id from the edit bundle until the spinner is preselected; validate later
     * overwrites it with the id at the chosen spinner position.
     */
    private String selectedWorkTypeID;
    private String wagePerDay = "";
    private String balance;
    private Bundle bundle;
    /**
     * "1" or "0" from the edit bundle, mapped onto the radio group and fixedWage.
     */
    private String fixedWageStatus;
    /**
     * Decides whether validate requires a wage and whether fixed_wage is sent as "1" or "0". It
     * stays true unless the bundle or the radio group changes it.
     */
    private boolean fixedWage = true;

    private Toolbar toolbar;
    private MaterialButton mbtnAddTeamMember, mbtnSubmit;
    private LinearLayout llAddedMemberList, llTop;
    private EditText etLabourName, etContactNo, etWagePerDay, etBalance;
    private RadioGroup radioGroupWage;
    private Spinner spnWorkType;
    private SpinKitView spinKitView;

    Intent mainIntent;

    static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_labour);

        // get toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });

        // get UI views
        mbtnAddTeamMember = findViewById(R.id.mbtn_add_team_member);
        mbtnSubmit = findViewById(R.id.mbtn_submit);
        llAddedMemberList = findViewById(R.id.ll_member_list);
        llTop = findViewById(R.id.ll_top);
        etLabourName = findViewById(R.id.et_labour_name);
        etContactNo = findViewById(R.id.et_contact_no);
        etWagePerDay = findViewById(R.id.et_wage_per_day);
        etBalance = findViewById(R.id.et_balance);
        radioGroupWage = findViewById(R.id.radio_group_wage);
        spnWorkType = findViewById(R.id.spn_work_type);
        spinKitView = findViewById(R.id.spin_kit);
        mbtnAddTeamMember.setVisibility(View.GONE);
        llAddedMemberList.setVisibility(View.GONE);

        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());

        // Only the label and hint change for hourly wages; the value is still sent under the
        // daily_wage key.
        if(sharedPrefRepo.getLabourWageType().equals("hour")){
            ((TextView)findViewById(R.id.wage_title)).setText("Fixed Hourly Basic Wage");
            etWagePerDay.setHint("Wage Per Hour");
        }

        // check intent
        if (getIntent().hasExtra("projectID")) {
            projectID = getIntent().getStringExtra("projectID");
            activityFor = getIntent().getStringExtra("activityFor");
            // activityFor is dereferenced here, so it must accompany projectID.
            if(activityFor.equals(CONTEXT_EDIT)){
                bundle = getIntent().getBundleExtra("bundle");
                labourId = bundle.getString("labourId");
                labourName = bundle.getString("labourName");
                contactNo = bundle.getString("contact_no");
                selectedWorkTypeID = bundle.getString("work_type_id");
                fixedWageStatus = bundle.getString("fixed_wage");
                wagePerDay = bundle.getString("daily_wage");
                balance = bundle.getString("op_balance");

                Log.e("id", labourId);
                Log.e("id", labourId);

                etLabourName.setText(labourName);
                etContactNo.setText(contactNo);
                etBalance.setText(balance);
                // Any value other than "1" or "0" leaves the radio group untouched and fixedWage
                // at its default true.
                if(fixedWageStatus.equals("1")){
                    fixedWage = true;
                    radioGroupWage.check(R.id.radio_button_yes);
                    etWagePerDay.setText(wagePerDay);

                } else if(fixedWageStatus.equals("0")){
                    fixedWage = false;
                    radioGroupWage.check(R.id.radio_button_no);
                    etWagePerDay.setVisibility(View.GONE);
                }
            }

            // get spinner data from server
            getSpinnerDataApiCall(spnWorkType);

            // radio btn OnCheckedChangeListener
            radioGroupWage.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                if (checkedId == R.id.radio_button_no) {
                    fixedWage = false;
                    etWagePerDay.getText().clear();
                    etWagePerDay.setVisibility(View.GONE);
                } else if (checkedId == R.id.radio_button_yes) {
                    fixedWage = true;
                    etWagePerDay.setVisibility(View.VISIBLE);
                } else {
                    Log.e("Error", "Radio button ID");
                }
            });

            mbtnSubmit.setOnClickListener(view -> {
                // Name, contact and balance are always required; the wage field is checked
                // separately inside validate, only when fixedWage is set.
                boolean fieldsOk = validate(
                        new EditText[]{
                                etLabourName,
                                etContactNo,
                                etBalance
                        }
                );
                if (fieldsOk) {
                    // Runs only after validate has copied the trimmed inputs into the fields this
                    // request reads.
                    postAddLabourApiCall();
                } else {
                    Log.e("fieldsOK", "false");
                }
            });
        } else {
            Log.e("getIntent", "Missing");
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the spinner first, then each field in order, stopping at the first empty one and
     * marking only that one "Required". The wage is checked last, only for fixed wages. The member
     * fields are overwritten only when every check passes.
     */
    private boolean validate(EditText[] fields) {
        // check if any selection done
        if (spnWorkType.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
            Toast.makeText(this, "Selection Required", Toast.LENGTH_SHORT).show();
            return false;
        }

        for (EditText currentField : fields) {
            if (currentField.getText().toString().trim().isEmpty()) {
                currentField.setError("Required");
                return false;
            }
        }

        if(fixedWage){
            if(etWagePerDay.getText().toString().trim().isEmpty()){
                etWagePerDay.setError("Required");
                return false;
            }
        }

        // The position was checked against INVALID_POSITION above, so it maps onto
        // workTypeSpnListModels.
        int spinnerPosIndex = spnWorkType.getSelectedItemPosition();
        selectedWorkTypeID = workTypeSpnListModels.get(spinnerPosIndex).getId();

        labourName = etLabourName.getText().toString().trim();
        contactNo = etContactNo.getText().toString().trim();
        // For a non-fixed wage the field was cleared by the radio listener, so this is "".
        wagePerDay = etWagePerDay.getText().toString().trim();
        balance = etBalance.getText().toString().trim();

        return true;
    }

    // get spinner data
    private void getSpinnerDataApiCall(Spinner spinner) {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "SHARED_PREF_LOGIN", MODE_PRIVATE);

        // create retrofit object
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Call<DropDownListResponse> call = apiInterface.getDropDownListResponseCall(Utils.getApiHeaders(),
                sharedPreferences.getString("userID", ""), projectID);

        // start api call
        call.enqueue(new Callback<DropDownListResponse>() {
            @Override
            public void onResponse(@NonNull Call<DropDownListResponse> call, @NonNull Response<DropDownListResponse> response) {
                // The progress view is hidden for every response code before any branching.
                spinKitView.setVisibility(View.GONE);
                if (response.code() == 200) {
                    // get body
                    DropDownListResponse workTypeResponse = response.body();
                    // update spinner
                    if (workTypeResponse.getStatus().equals(true)) {
                        // add spinner data to spinnerListModels
                        for (int i = 0; i < workTypeResponse.getWorkTypes().size(); i++) {
                            DropDownSpnListModels spnListModels = new DropDownSpnListModels();
                            spnListModels.setId(workTypeResponse.getWorkTypes().get(i).getTypeId());
                            spnListModels.setName(workTypeResponse.getWorkTypes().get(i).getTypeName());
                            // add data to actual list
                            workTypeSpnListModels.add(spnListModels);
                        }

                        // populate spinner
                        List<String> spnDataList = new ArrayList<>();
                        for (DropDownSpnListModels models : workTypeSpnListModels) {
                            spnDataList.add(models.getName());
                        }
                        // The names list is built from workTypeSpnListModels in order, keeping
                        // spinner positions aligned with model indices.
                        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(AddLabourActivity.this,
                                android.R.layout.simple_spinner_dropdown_item, spnDataList);
                        spinner.setAdapter(stringArrayAdapter);

                        // If several entries match, the last one wins; with no match the spinner
                        // keeps its default first item.
                        if (activityFor.equals(CONTEXT_EDIT) && (selectedWorkTypeID != null && !selectedWorkTypeID.isEmpty())) {
                            // set the prev selected data in spinner view
                            for (int i = 0; i < workTypeSpnListModels.size(); i++){
                                if (selectedWorkTypeID.equals(workTypeSpnListModels.get(i).getId())) {
                                    spinner.setSelection(i);
                                }
                            }
                        }

                    } else {
                        // if response failed
                        Log.e("WorkTypeSpn", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    //handle error response of api
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse errorResponse;
                    try {
                        // The error body is read as a string and parsed into ErrorResponse; an
                        // IOException while reading is only printed.
                        errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(AddLabourActivity.this, errorResponse.getMessage() + "", Toast.LENGTH_LONG).show();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<DropDownListResponse> call, @NonNull Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // An IOException means the request did not complete over the network; other
                // throwables are only logged.
                if (t instanceof IOException) {
                    Toast.makeText(AddLabourActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
    }

    // add labour
    private void postAddLabourApiCall() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "SHARED_PREF_LOGIN", MODE_PRIVATE);
        // Retrofit Object
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            // add json objects
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", sharedPreferences.getString("userID", ""));
            jsonObject.put("work_id", projectID);
            jsonObject.put("name", labourName);
            jsonObject.put("contact_no", contactNo);
            jsonObject.put("work_type", selectedWorkTypeID);
            // Sent even for non-fixed wages, where it is "".
            jsonObject.put("daily_wage", wagePerDay);
            jsonObject.put("op_balance", balance);

            // The flag is sent as the string "1" or "0", matching the values read back from the
            // edit bundle.
            if(fixedWage)
                jsonObject.put("fixed_wage", "1");
            else
                jsonObject.put("fixed_wage", "0");

            Call<ErrorResponse> call;

            // "addLabour" selects the add endpoint. "editLabour" selects the edit endpoint and
            // adds the labour_id taken from the bundle.
            if (activityFor.equals("addLabour")) {
                call = apiInterface.postAddLabourResponseCall(Utils.getApiHeaders(),jsonObject.toString());
            } else if (activityFor.equals("editLabour")) {
                jsonObject.put("labour_id", labourId);
                call = apiInterface.postEditLabourResponseCall(Utils.getApiHeaders(),jsonObject.toString());
            } else {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
                call = null;
            }
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(@NonNull Call<ErrorResponse> call, @NonNull Response<ErrorResponse> response) {
                    Log.e("Response", "call");
                    // Success needs both a 201 code and status true in the body. Otherwise the
                    // failure is only logged and the form stays open.
                    if (response.code() == 201) {
                        // get response body
                        ErrorResponse errorResponse = response.body();

                        if (errorResponse.getStatus().equals(true)) {
                            Toast.makeText(AddLabourActivity.this, errorResponse.getMessage() + "", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(AddLabourActivity.this, LabourListActivity.class);
                            // CLEAR_TOP removes activities above an existing LabourListActivity
                            // instance. The projectID extra lets the list reload the same project.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("projectID", projectID);
                            startActivity(intent);
                            finish();
                        } else {
                            // Failed Response
                            Log.e("PurchaseSlipAddition", "Failed");
                        }
                    } else if (response.code() == 400) {
                        // A 400 reply's error body is parsed into ErrorResponse and its message
                        // shown; other codes are ignored.
                        Log.e("Response", "400");
                        //handle error response of api
                        Gson gson = new GsonBuilder().create();
                        ErrorResponse errorResponse;
                        try {
                            errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                            Toast.makeText
                                    (getApplicationContext(), errorResponse.getMessage()
                                                    + "",
                                            Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ErrorResponse> call, @NonNull Throwable t) {
                    Log.e("Response", "fail");
                    if (t instanceof IOException) {
                        Toast.makeText(AddLabourActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("Big Problems", "conversion issue!");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
