/*
 * Shows a project's labour records in two tabs, Individual and Group, and lets the user add a new
 * entry through a full-screen dialog. onCreate reads projectID from the intent and builds the
 * pager. The toolbar's add action opens the dialog for the current tab, and the dialog starts a
 * network load that fills a spinner and a matching model list kept in a field. On submit, the
 * selected model's id and the description are posted as JSON. On a 201 response with a true status
 * the pager gets a new adapter and the dialog closes; projectID is shared by the pager, the sub
 * contractor lookup and the post.
 */
package com.zallador.smartbuild.ui.labour;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.LabourSpnListModel;
import com.zallador.smartbuild.model.SubContractorSpnListModel;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.LabourSpnListResponse;
import com.zallador.smartbuild.retrofitResponse.SubContractorSpnListResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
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

public class LabourManagementActivity extends AppCompatActivity {

    /**
     * Name of the preferences file whose "userID" value is sent by both loaders and by the post.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    private Toolbar toolbar;
    private SharedPreferences sharedPreferences;
    /**
     * Stays empty when the intent has no "projectID" extra; in that case no pager adapter is set.
     */
    private String projectID = "";
    /**
     * Filled by getLabourSpinnerData in the order the server returns items, and indexed by spinner
     * position when the dialog is submitted.
     */
    private final ArrayList<LabourSpnListModel> labourSpnListModels = new ArrayList<>();
    /**
     * Filled by getSubContractorSpinnerData the same way, for sub contractor submissions.
     */
    private final ArrayList<SubContractorSpnListModel> subContractorSpnListModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labour_management);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((view) -> onBackPressed());

        // The pager is built only when the extra is present, so the tabs depend on projectID being
        // passed in.
        if (getIntent().hasExtra("projectID")) {
            projectID = getIntent().getStringExtra("projectID");
            setViewPager(projectID);
        } else {
            Log.e("getIntent", "Missing");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_labour_management, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.add_report) {
            // The Individual tab adds a labour report, the Group tab a sub contractor one.
            ViewPager viewPager = findViewById(R.id.view_pager_labour_management);
            // Page 0 maps to "labour" and any other page to "subContract"; this string selects the
            // loader, the dialog texts, the model list used on submit and the labour_type that is
            // posted.
            addLabourDialogPopUp(viewPager.getCurrentItem() == 0 ? "labour" : "subContract");
            return true;
        }
        // Returning false leaves unhandled menu items to the default handling.
        return false;
    }

    /**
     * Gives the pager exactly two pages, and each fragment is created with the project id passed
     * to the constructor.
     */
    class LabourManagementViewVPAdapter extends FragmentStatePagerAdapter {
        String projectID = "";

        LabourManagementViewVPAdapter(FragmentManager fragmentManager, String projectID) {
            super(fragmentManager);
            this.projectID = projectID;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions above 1 are never requested, because getCount returns 2; the null fallback
            // only satisfies the compiler.
            switch (position) {
                case 0:
                    return LabourFragment.newInstance(projectID);
                case 1:
                    return GroupLabourFragment.newInstance(projectID);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle, or the pager would ask for a page
            // that has no fragment.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Individual";
                case 1:
                    return "Group";
            }
            return super.getPageTitle(position);
        }
    }

    /**
     * Runs from onCreate and again after a successful post; the new adapter makes the pager create
     * its fragments through it, and setupWithViewPager rebuilds the tabs from that adapter.
     */
    private void setViewPager(String projectID) {
        ViewPager viewPager = findViewById(R.id.view_pager_labour_management);
        viewPager.setAdapter(new LabourManagementViewVPAdapter(getSupportFragmentManager(), projectID));
        TabLayout tabLayout = findViewById(R.id.tab_labour_management);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Clears the list first, so opening the dialog again does not add a second copy of the items.
     * The request sends the stored userID and the project id held by SharedPrefRepo, not the
     * projectID field.
     */
    private void getLabourSpinnerData(SpinKitView spinKitView, Spinner spinner) {
        labourSpnListModels.clear();
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<LabourSpnListResponse> call = apiInterface.getLabourSpnListResponseCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""), SharedPrefRepo.getInstance(getApplicationContext()).getProjectId());
        call.enqueue(new Callback<LabourSpnListResponse>() {
            @Override
            public void onResponse(Call<LabourSpnListResponse> call, Response<LabourSpnListResponse> response) {
                // The loading indicator is hidden for every response code, before the result is
                // checked.
                spinKitView.setVisibility(View.GONE);
                if (response.code() == 200) {
                    LabourSpnListResponse apiResponses = response.body();

                    // Status is compared with equals(true), so only a true status fills the
                    // spinner; a false status is only logged and leaves the spinner empty.
                    if (apiResponses.getStatus().equals(true)) {
                        for (int i = 0; i < apiResponses.getData().size(); i++) {
                            LabourSpnListModel labourSpnListModel = new LabourSpnListModel();
                            labourSpnListModel.setLabourId(apiResponses.getData().get(i).getLabourId());
                            labourSpnListModel.setLabourName(apiResponses.getData().get(i).getLabourName());
                            labourSpnListModel.setWorkType(apiResponses.getData().get(i).getWorkType());
                            labourSpnListModels.add(labourSpnListModel);
                        }
                        List<String> list = new ArrayList<>();
                        for (LabourSpnListModel labour : labourSpnListModels) {
                            // Each label is the name followed by the work type in brackets; for
                            // example, name "A" and work type "Painting" give "A(Painting)".
                            list.add(labour.getLabourName() + "(" + labour.getWorkType() + ")");
                        }

                        // The labels are built in the same order as labourSpnListModels, so
                        // spinner position i refers to model i.
                        ArrayAdapter arrayAdapter = new ArrayAdapter(LabourManagementActivity.this, android.R.layout.simple_spinner_dropdown_item, list);
                        spinner.setAdapter(arrayAdapter);

                    } else {
                        Log.e("LogInStatus", "can't fetch");
                    }
                } else {

                    // Only a 400 response has its error body parsed as ErrorResponse and its
                    // message shown; other codes give the user no feedback.
                    if (response.code() == 400) {
                        Gson gson = new GsonBuilder().create();
                        try {
                            ErrorResponse mError = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                            Toast.makeText(getApplicationContext(), mError.getMessage() + "", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<LabourSpnListResponse> call, Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // An IOException means the request could not reach the server, so the user is
                // asked to retry; any other throwable, such as a body that fails to parse, is only
                // logged.
                if (t instanceof IOException) {
                    Toast.makeText(LabourManagementActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();

                } else {
                    Log.e("Big Problems", "conversion issue!");
                }

            }
        });
    }

    /**
     * Builds one dialog for both tabs from a shared layout; only the sub contractor path changes
     * the title and the selection label. title is expected to be "labour" or "subContract".
     */
    private void addLabourDialogPopUp(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.pop_up_add_labour_sub_contractor, null, false);
        Spinner spinWorkType = view.findViewById(R.id.spn_work_type);
        MaterialButton materialButton = view.findViewById(R.id.mbtn_submit);
        SpinKitView spinKitView = view.findViewById(R.id.spin_kit);
        EditText etDescription = view.findViewById(R.id.et_description);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvSelection = view.findViewById(R.id.tv_selection);

        builder.setNegativeButton("Close", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        // Copies the created dialog's window attributes and changes only the size, so the dialog
        // fills the screen and keeps its other window settings.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(layoutParams);
        // Touching outside does not close the dialog, so it closes only through the Close button
        // or a successful post.
        alertDialog.setCanceledOnTouchOutside(false);

        // The loader runs asynchronously, so the spinner may still be empty when the dialog is
        // first shown.
        if(title.equals("labour")){
            getLabourSpinnerData(spinKitView, spinWorkType);
        }else if(title.equals("subContract")){
            tvTitle.setText("Sub Contractor Management");
            tvSelection.setText("Select Sub Contractor");
            getSubContractorSpinnerData(spinKitView,spinWorkType);
        }else{
            Log.e("Click","Empty");
        }

        materialButton.setOnClickListener((vw ->{
            // Trimming means a description made only of spaces counts as empty.
            String description = etDescription.getText().toString().trim();
            String selectedId = "";
            // Spinner returns -1 when nothing is selected, for example before the list has loaded
            // or when it came back empty.
            if(spinWorkType.getSelectedItemPosition() != -1){
                int position = spinWorkType.getSelectedItemPosition();

                if(title.equals("labour")){
                    // The position indexes the model list filled by the matching loader. The two
                    // stay aligned only because both are built in the same order.
                    selectedId = labourSpnListModels.get(position).getLabourId();
                }else if(title.equals("subContract")){
                    selectedId = subContractorSpnListModels.get(position).getContractId();
                }else{
                    Log.e("Click","Empty");
                }

                // A null id from the model ends the click without a message. Otherwise an empty
                // description is caught before any request is made.
                if(selectedId != null){
                    if(!description.isEmpty()){
                        // The dialog is passed on so that it is closed only after the server
                        // confirms the post.
                        postLabourDataApiCall(selectedId,description,title,alertDialog);
                    }else{
                        Toast.makeText(this, "Please enter description", Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                Toast.makeText(this, "Please select an item", Toast.LENGTH_SHORT).show();
            }
        }));

        alertDialog.show();
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then posts JSON with work_id, user_id, id,
     * description and labour_type. Both callbacks dismiss the progress dialog.
     */
    private void postLabourDataApiCall(String selectedId, String description, String title, Dialog alertDialog) {
        ProgressDialog progressDialog = ProgressDialog.show(this, "Uploading", "Please Wait", false, false);
        // Stores the preferences in the field, unlike the loaders, which use a local variable.
        sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            JSONObject json = new JSONObject();
            json.put("work_id", projectID);
            json.put("user_id", sharedPreferences.getString("userID", ""));
            json.put("id", selectedId);
            json.put("description", description);
            if (title.equals("labour")) {
                json.put("labour_type", "labour");
            } else if (title.equals("subContract")) {
                json.put("labour_type", "subcontract");
            }
            // The JSON is sent as a string built by JSONObject.toString.
            Call<ErrorResponse> call = apiInterface.postLabourDataResponseCall(Utils.getApiHeaders(), json.toString());
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    progressDialog.dismiss();
                    Log.e("Response", "call");
                    // Success requires exactly 201 and a true status; a 200 or any other 2xx code
                    // falls to the else branch and is not reported.
                    if (response.code() == 201) {
                        ErrorResponse apiResponses = response.body();
                        if (apiResponses.getStatus().equals(true)) {
                            Toast.makeText(LabourManagementActivity.this, apiResponses.getMessage() + "", Toast.LENGTH_SHORT).show();
                            // Replacing the adapter makes the pager build its fragments again
                            // before the dialog is closed.
                            setViewPager(projectID);
                            alertDialog.dismiss();
                        } else {
                            Log.e("Posting", "Failed");
                        }
                    } else {
                        // As in the loaders, only a 400 body is parsed and its message shown to
                        // the user.
                        if (response.code() == 400) {
                            Log.e("Response", "400");
                            Gson gson = new GsonBuilder().create();

                            try {
                                ErrorResponse mError = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                                Toast.makeText(getApplicationContext(), mError.getMessage() + "", Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    Log.e("Response", "fail");
                    // An IOException is reported as a network failure; other errors are only
                    // logged, and the dialog stays open for another try.
                    if (t instanceof IOException) {
                        Toast.makeText(LabourManagementActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();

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
     * Works the same way as getLabourSpinnerData, but the request uses the projectID field from
     * the intent.
     */
    private void getSubContractorSpinnerData(SpinKitView spinKitView, Spinner spinner) {
        subContractorSpnListModels.clear();
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<SubContractorSpnListResponse> call = apiInterface.getSubContractorSpnListResponseCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""), projectID);
        call.enqueue(new Callback<SubContractorSpnListResponse>() {
            @Override
            public void onResponse(Call<SubContractorSpnListResponse> call, Response<SubContractorSpnListResponse> response) {
                spinKitView.setVisibility(View.GONE);
                if (response.code() == 200) {
                    SubContractorSpnListResponse apiResponses = response.body();

                    if (apiResponses.getStatus().equals(true)) {
                        for (int i = 0; i < apiResponses.getData().size(); i++) {
                            SubContractorSpnListModel subContractorSpnListModel = new SubContractorSpnListModel();
                            subContractorSpnListModel.setContractId(apiResponses.getData().get(i).getContractId());
                            subContractorSpnListModel.setContractor(apiResponses.getData().get(i).getContractor());
                            // Work type is also set from the sub work name, so a contractor "B" on
                            // sub work "Piping" is labelled "B(Piping)".
                            subContractorSpnListModel.setWorkType(apiResponses.getData().get(i).getSubWorkName());
                            subContractorSpnListModel.setSubWorkName(apiResponses.getData().get(i).getSubWorkName());
                            subContractorSpnListModels.add(subContractorSpnListModel);
                        }
                        List<String> list = new ArrayList<>();
                        for (SubContractorSpnListModel subContractor : subContractorSpnListModels) {
                            list.add(subContractor.getContractor() + "(" + subContractor.getWorkType() + ")");
                        }

                        // The labels follow the order of subContractorSpnListModels, which keeps
                        // position-based lookup on submit correct.
                        ArrayAdapter arrayAdapter = new ArrayAdapter(LabourManagementActivity.this, android.R.layout.simple_spinner_dropdown_item, list);
                        spinner.setAdapter(arrayAdapter);

                    } else {
                        Log.e("LogInStatus", "can't fetch");
                    }
                } else {

                    if (response.code() == 400) {
                        Gson gson = new GsonBuilder().create();
                        try {
                            ErrorResponse mError = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                            Toast.makeText(getApplicationContext(), mError.getMessage() + "", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SubContractorSpnListResponse> call, Throwable t) {
                spinKitView.setVisibility(View.GONE);
                if (t instanceof IOException) {
                    Toast.makeText(LabourManagementActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();

                } else {
                    Log.e("Big Problems", "conversion issue!");
                }

            }
        });
    }
}
