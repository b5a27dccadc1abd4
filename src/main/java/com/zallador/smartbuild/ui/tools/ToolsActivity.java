/*
 * Shows the current project's tools and a bottom-sheet form for adding one. Every resume fetches
 * the dropdown data; a 200 answer stores the tool categories in spinnerListData, loads the tool
 * list with them, and, when its status is true, fills the category spinner behind a "Select
 * Category" placeholder. Submitting runs validation, which maps the spinner position to a category
 * id and posts the tool. Every HTTP answer to that post reloads the list, clears the form and
 * collapses the sheet. isBottomSheetExpanded, kept current by the sheet callback, decides what the
 * add button and back do.
 */
package com.zallador.smartbuild.ui.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.adapters.ToolListAdapter;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.DropDownListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.ToolsListResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ToolsActivity extends AppCompatActivity {

    /**
     * Name of the preferences file whose "userID" entry is sent with the add, list and dropdown
     * requests.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    private SharedPreferences sharedPreferences;
    private RecyclerView rvToolList;
    private Toolbar toolbar;
    private SpinKitView spinKitView;
    private BottomSheetBehavior bottomSheetBehavior;
    private LinearLayout addToolsSheet;
    private Spinner toolsCategorySpinner;
    private Button addToolsSubmitBtn;
    private EditText etToolName;
    private EditText etQuantity;
    private EditText etPrice;
    private EditText etDescription;
    /**
     * Filled once in onCreate; every list and dropdown call and every ToolListAdapter gets this
     * value.
     */
    private String projectID = "";

    /**
     * True only while the sheet reports STATE_EXPANDED; it starts false and only the sheet
     * callback changes it.
     */
    private boolean isBottomSheetExpanded;

    /**
     * Categories from the last 200 dropdown answer, in spinner order shifted by one: spinner
     * position i holds the category at index i - 1, because position 0 is the placeholder.
     */
    private List<DropDownListResponse.ToolCategorydata> spinnerListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);

        // Kept in a field because getToolsApiCall reads the user id from it on every reload.
        sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        rvToolList = findViewById(R.id.rv_tool_listing);
        toolbar = findViewById(R.id.toolbar);
        addToolsSheet = findViewById(R.id.add_tools_bs_layout);
        toolsCategorySpinner = findViewById(R.id.tools_cat_spn_category);
        spinKitView = findViewById(R.id.tools_spin_kit);
        addToolsSubmitBtn = findViewById(R.id.submit_tool);
        etToolName = findViewById(R.id.et_tool_name);
        etDescription = findViewById(R.id.et_description);
        etQuantity = findViewById(R.id.et_quantity);
        etPrice = findViewById(R.id.et_price);

        // The behaviour wraps the form layout, so the form's visibility is driven only by setState
        // calls and user drags.
        bottomSheetBehavior = BottomSheetBehavior.from(addToolsSheet);

        // The button only expands; while the sheet is expanded a tap does nothing, and the sheet
        // closes through back, a drag or an answered submit.
        findViewById(R.id.add_tool_open_btn).setOnClickListener(v -> {
            if (!isBottomSheetExpanded) {
                Log.e("_TAG", "OPENED");
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        addToolsSubmitBtn.setOnClickListener(view -> {
            validation();
        });

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Read before any request goes out, since the first dropdown call is made in onResume,
        // after onCreate.
        projectID = SharedPrefRepo.getInstance(getApplicationContext()).getProjectId();

        // Every state change rewrites the flag, so a drag that collapses or hides the sheet clears
        // it as well.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                isBottomSheetExpanded = newState == BottomSheetBehavior.STATE_EXPANDED;
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first start and on every return to this screen, so categories and the
        // tool list (loaded from the dropdown answer) are refreshed each time.
        getSpinnerDataApiCall();
    }

    @Override
    public void onBackPressed() {
        // While the sheet is open, back only collapses it; a second back then leaves the screen.
        if (!isBottomSheetExpanded)
            super.onBackPressed();
        else
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }


    /**
     * Checks run in this order and stop at the first failure: name, description, empty quantity,
     * quantity above zero and within nine digits, category. Price is not checked, so an empty
     * price is sent as an empty string.
     */
    private void validation() {
        if (etToolName.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter Tool name", Toast.LENGTH_SHORT).show();
            etToolName.requestFocus();
        } else if (etDescription.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter Description", Toast.LENGTH_SHORT).show();
            etDescription.requestFocus();
        } else if (etQuantity.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter quantity", Toast.LENGTH_SHORT).show();
            etQuantity.requestFocus();
        } else if (etQuantity.getText().length() > 9 || Integer.parseInt(etQuantity.getText().toString()) <= 0) {
            Toast.makeText(this, "Enter Valid quantity", Toast.LENGTH_SHORT).show();
        } else if (toolsCategorySpinner.getSelectedItemPosition() <= 0) {
            Toast.makeText(this, "Select Category", Toast.LENGTH_SHORT).show();
        } else {
            // The position check above guarantees an index of 0 or more; e.g. the second category,
            // at spinner position 2, maps to spinnerListData.get(1).
            String catId = spinnerListData.get(toolsCategorySpinner.getSelectedItemPosition() - 1).getCatId();
            addToolsApiCall(etToolName.getText().toString(), catId, etDescription.getText().toString(), etQuantity.getText().toString(), etPrice.getText().toString());
        }
    }

    private void addToolsApiCall(String name, String categoryId, String description, String quantity, String price) {
        // The keyboard is hidden through the quantity field before the request starts.
        Utils.hideKeyboardFrom(this, etQuantity);
        // Same preferences file as the field; the user id sent is "" when none is stored.
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);

        // All values go in as typed strings, price included even when empty; if a put throws, the
        // trace is printed and the request is still sent with whatever was added.
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", sharedPreferences.getString("userID", ""));
            object.put("name", name);
            object.put("description", description);
            object.put("category", categoryId);
            object.put("owned_qty", quantity);
            object.put("price", price);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("###", "AddToolsApiCall: " + object.toString());
        // The body is the JSON text, sent with the headers from Utils.getApiHeaders.
        ApiClient.getClient().create(ApiInterface.class).postAddToolsApiCall(Utils.getApiHeaders(), object.toString()).enqueue(new Callback<ErrorResponse>() {
            @Override
            public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                Log.w("_RC", response.code() + " " + response.message());
                // This runs for any HTTP answer, not only 200: the list reloads with the stored
                // categories, the form is cleared and the sheet collapses; only 200 and 400 then
                // add a toast.
                getToolsApiCall(spinnerListData);
                etToolName.setText("");
                etQuantity.setText("");
                etDescription.setText("");
                // Back to the placeholder at position 0, so a new submit needs a category picked
                // again.
                toolsCategorySpinner.setSelection(0);
                etPrice.setText("");
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                if (response.code() == 200) {
                    Toast.makeText(ToolsActivity.this, "Tools Added Successfully", Toast.LENGTH_SHORT).show();
                } else if (response.code() == 400) {
                    Toast.makeText(ToolsActivity.this, "Tool Already Exists", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ErrorResponse> call, Throwable t) {
                // On a failed request the form keeps its input and the sheet keeps its state, so
                // the same entry can be sent again.
                Toast.makeText(ToolsActivity.this, "Oops! something Went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The parameter shadows the field. The categories passed in go to the adapter. A new adapter
     * is built on every 200 response; any answer or failure hides the loading spinner.
     */
    private void getToolsApiCall(List<DropDownListResponse.ToolCategorydata> spinnerListData) {
        ApiClient.getClient().create(ApiInterface.class)
                .getToolsListCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""), projectID)
                .enqueue(new Callback<ToolsListResponse>() {
                    @Override
                    public void onResponse(Call<ToolsListResponse> call, Response<ToolsListResponse> response) {
                        if (response.code() == 200) {
                            // A fresh layout manager goes with each fresh adapter.
                            rvToolList.setLayoutManager(new LinearLayoutManager(ToolsActivity.this));
                            // dataChanged reruns this request with the same categories, so a
                            // change reported by the adapter reloads the whole list.
                            rvToolList.setAdapter(new ToolListAdapter(ToolsActivity.this, response.body().getData(), projectID, spinnerListData) {
                                @Override
                                public void dataChanged() {
                                    getToolsApiCall(spinnerListData);
                                }
                            });
                            spinKitView.setVisibility(View.GONE);
                        } else {
                            spinKitView.setVisibility(View.GONE);
                            // Non-200 answers show the text built by Utils.errorResponseBuilder.
                            Utils.shortToast(ToolsActivity.this, Utils.errorResponseBuilder(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<ToolsListResponse> call, Throwable t) {
                        spinKitView.setVisibility(View.GONE);
                        Utils.shortToast(ToolsActivity.this, "Something went wrong");
                    }
                });
    }

    private void getSpinnerDataApiCall(String projectId) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiClient.getClient().create(ApiInterface.class)
                .getDropDownListResponseCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""), projectId)
                .enqueue(new Callback<DropDownListResponse>() {
                    @Override
                    public void onResponse(Call<DropDownListResponse> call, Response<DropDownListResponse> response) {
                        if (response.code() == 200) {
                            getToolsApiCall(response.body().getToolCategorieData());

                        }
                    }

                    @Override
                    public void onFailure(Call<DropDownListResponse> call, Throwable t) {
                    }
                });
    }

    /**
     * Uses the projectID field; its answer both loads the tool list and builds the category
     * spinner.
     */
    private void getSpinnerDataApiCall() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiClient.getClient().create(ApiInterface.class).getDropDownListResponseCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""), projectID).enqueue(new Callback<DropDownListResponse>() {
            @Override
            public void onResponse(Call<DropDownListResponse> call, Response<DropDownListResponse> response) {
                if (response.code() == 200) {
                    DropDownListResponse ddResponse = response.body();
                    // Stored before the spinner is built so validation can map positions to ids;
                    // the list loads even when status is not true, but the spinner is filled only
                    // when it is.
                    spinnerListData = response.body().getToolCategorieData();
                    getToolsApiCall(spinnerListData);
                    if (ddResponse.getStatus().equals(true)) {

                        List<String> spinnerList = new ArrayList<>();
                        // The placeholder takes position 0; e.g. categories A and B give "Select
                        // Category", "A", "B".
                        spinnerList.add("Select Category");
                        for (DropDownListResponse.ToolCategorydata data : ddResponse.getToolCategorieData()) {
                            spinnerList.add(data.getCatName());
                        }
                        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(ToolsActivity.this, android.R.layout.simple_spinner_dropdown_item, spinnerList);
                        toolsCategorySpinner.setAdapter(categoryAdapter);
                    }
                } else if (response.code() == 400) {
                    // The tool list is not loaded, so its spinner stops here.
                    spinKitView.setVisibility(View.GONE);
                    //showing the error message if present in json response
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse errorResponse;
                    try {
                        // The error body is read as JSON into ErrorResponse and its message shown;
                        // if reading the body fails, the trace is printed and no toast appears.
                        errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(ToolsActivity.this, "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    spinKitView.setVisibility(View.GONE);
                    // Any other status shows the text from Utils.errorResponseBuilder.
                    Utils.shortToast(ToolsActivity.this, Utils.errorResponseBuilder(response));
                }
            }

            @Override
            public void onFailure(Call<DropDownListResponse> call, Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // An IOException marks a network problem and gets a retry toast; any other
                // throwable is only logged.
                if (t instanceof IOException) {
                    Toast.makeText(ToolsActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
    }
}
