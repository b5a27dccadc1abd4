/*
 * Screen for adding a tool to a project. On creation it reads the project ID from the launching
 * Intent, fetches that user's and project's tool categories into the spinner, and on submit
 * validates the form and posts the new tool. The category objects live in spinnerListData, and the
 * spinner shows the same entries behind a leading placeholder, so spinner position p maps to list
 * index p-1. Both requests read the user ID from the SHARED_PREF_LOGIN preferences, with an empty
 * string when it is absent.
 */
package com.zallador.smartbuild.ui.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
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

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddToolsActivity extends AppCompatActivity {

    private MaterialButton mbtnSubmit;
    private EditText etToolName,etDescription,etQuantity;
    private Spinner spnCategory;
    /**
     * Stays empty when the launching Intent has no projectID extra, and the category request is
     * then sent with the empty string.
     */
    private String projectID = "";
    /**
     * Filled on any 200 reply and read by validation() to turn the chosen spinner row into a
     * category ID.
     */
    private List<DropDownListResponse.ToolCategorydata> spinnerListData;
    private SpinKitView spinKitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG",getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tools);
        // init() must run first, because the listener and both callbacks below use the view fields
        // it assigns.
        init();
        if(getIntent().hasExtra("projectID")){
            projectID = getIntent().getStringExtra("projectID");
        }else {
            Log.e("getIntent","Missing");
        }

        // Placed after the extra is read so the request carries the real projectID.
        getSpinnerDataApiCall();
        mbtnSubmit.setOnClickListener(view -> validation());
    }

    /**
     * Requests the category list asynchronously; Retrofit's enqueue delivers the callbacks on the
     * Android main thread, so they update views directly.
     */
    private void getSpinnerDataApiCall() {


        SharedPreferences sharedPreferences = getSharedPreferences("SHARED_PREF_LOGIN", Context.MODE_PRIVATE);

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<DropDownListResponse> responseCall = apiInterface.getDropDownListResponseCall(Utils.getApiHeaders(),sharedPreferences.getString("userID",""), projectID);

        responseCall.enqueue(new Callback<DropDownListResponse>() {
            @Override
            public void onResponse(Call<DropDownListResponse> call, Response<DropDownListResponse> response) {

                spinKitView.setVisibility(View.GONE);
                // Only 200 can fill the spinner and only 400 shows the server's message; any other
                // code just hides the progress view.
                if (response.code() == 200) {
                    DropDownListResponse dropDownListResponse = response.body();
                    // The list is kept even when status is false, but the spinner then gets no
                    // adapter, so its selected position stays -1 and validation() stops at the
                    // category check.
                    spinnerListData = response.body().getToolCategorieData();
                    if(dropDownListResponse.getStatus().equals(Boolean.TRUE)){
                        List<String> namedSpinnerList = new ArrayList<>();
                        // Placeholder at position 0: with categories [A, B] the spinner shows
                        // [Select Category, A, B], so choosing B gives position 2 and list index
                        // 1.
                        namedSpinnerList.add("Select Category");
                        for(DropDownListResponse.ToolCategorydata category : dropDownListResponse.getToolCategorieData()){
                            namedSpinnerList.add(category.getCatName());
                        }
                        ArrayAdapter adapter = new ArrayAdapter(AddToolsActivity.this, android.R.layout.simple_spinner_dropdown_item, namedSpinnerList);
                        spnCategory.setAdapter(adapter);
                    }
                } else  if (response.code() == 400){

                    Gson gson = new GsonBuilder().create();
                    ErrorResponse errorResponse;
                    try {
                        // The error body is a raw stream, read once into a string and parsed as
                        // ErrorResponse to get its message.
                        errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(AddToolsActivity.this,""+ errorResponse.getMessage(),Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        // handle failure to read error
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<DropDownListResponse> call, Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // IOException means the network failed and a retry may help; any other throwable,
                // such as a parse error, is only logged.
                if (t instanceof IOException) {
                    Toast.makeText(AddToolsActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });

    }

    /**
     * Builds the JSON body by hand and posts it as a string; the reply only produces a toast,
     * since the caller does not wait for it.
     */
    private void addToolsApiCall(String toolName,String category,String description,String quantity){

        SharedPreferences sharedPreferences = getSharedPreferences("SHARED_PREF_LOGIN", Context.MODE_PRIVATE);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("user_id",sharedPreferences.getString("userID",""));
            jsonObject.put("name",toolName);
            jsonObject.put("description",description);
            // category holds the category ID picked in validation(), not the display name.
            jsonObject.put("category",category);
            // Quantity is sent as the validated digit string, not as a number.
            jsonObject.put("owned_qty",quantity);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("###", "AddToolsApiCall: "+ jsonObject.toString());

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<ErrorResponse> responseCall = apiInterface.postAddToolsApiCall(Utils.getApiHeaders(),jsonObject.toString());
        responseCall.enqueue(new Callback<ErrorResponse>() {
            @Override
            public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                // Success here is 201 Created; any other code shows the HTTP reason phrase from
                // response.message().
                if(response.code() ==201){
                    Toast.makeText(AddToolsActivity.this, "Tools Added Successfully", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(AddToolsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ErrorResponse> call, Throwable t) {

                Toast.makeText(AddToolsActivity.this, "Oops! something Went wrong", Toast.LENGTH_SHORT).show();

            }
        });





    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast. Only when
     * all of them pass does it submit, clear the form and open ToolsActivity.
     */
    private void validation() {
        if (etToolName.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter Tool name", Toast.LENGTH_SHORT).show();
            etToolName.requestFocus();
        }else if (etDescription.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter Description", Toast.LENGTH_SHORT).show();
            etDescription.requestFocus();
        }else if (etQuantity.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter quantity", Toast.LENGTH_SHORT).show();
            etQuantity.requestFocus();
        }else if (etQuantity.getText().length() > 9 || Integer.parseInt(etQuantity.getText().toString()) <=0) {
            Toast.makeText(this, "Enter Valid quantity", Toast.LENGTH_SHORT).show();
        }else if (spnCategory.getSelectedItemPosition() <= 0) {
            Toast.makeText(this, "Select Category", Toast.LENGTH_SHORT).show();
        }else {
            // Subtracting one skips the placeholder, so position 3 reads spinnerListData index 2.
            String catId = spinnerListData.get(spnCategory.getSelectedItemPosition()-1).getCatId();

            // The request is only enqueued, so the form is cleared and ToolsActivity starts at
            // once; the success or error toast arrives later.
            addToolsApiCall(etToolName.getText().toString(), catId,etDescription.getText().toString(),etQuantity.getText().toString());
            etToolName.setText("");
            etDescription.setText("");
            etQuantity.setText("");
            spnCategory.setSelection(0);
            // Passes projectID on so the list screen opens for the same project.
            startActivity(new Intent(this,ToolsActivity.class).putExtra("projectID",projectID));
        }
    }

    /**
     * Binds the view fields from activity_add_tools; every other method relies on them being set.
     */
    private void init(){
        mbtnSubmit = findViewById(R.id.mbtn_submit);
        etToolName = findViewById(R.id.et_tool_name);
        etDescription = findViewById(R.id.et_description);
        etQuantity = findViewById(R.id.et_quantity);
        spnCategory = findViewById(R.id.spn_category);
        spinKitView = findViewById(R.id.spin_kit);
    }
}
