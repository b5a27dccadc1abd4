/*
 * Form for renting a tool into the current project. It shows the tool passed in the TOOL_DATA
 * extra and takes the project ID, project name and user ID from SharedPrefRepo. On submit it
 * validates the inputs and posts the rent record. After a confirmed success it goes back to
 * SingleToolActivity on tab index 2, the rent log. The launching screen must supply TOOL_DATA,
 * because onCreate reads the tool's name and price straight away.
 */
package com.zallador.smartbuild.ui.tools;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.ToolItemResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RentToolActivity extends AppCompatActivity {
    private Toolbar activityToolbar;
    private TextView toolNameTV, rentToTV, rentDateTV;
    private EditText rentedFromET, toolQtyET, priceET, remarksET;
    private ToolItemResponse.ToolItem currentTool;
    private String projectId, projectName, userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_tool);

        activityToolbar = findViewById(R.id.rt_toolbar);
        toolNameTV = findViewById(R.id.rt_tool_name);
        rentToTV = findViewById(R.id.rt_tool_to);
        rentDateTV = findViewById(R.id.rt_transfer_date);
        rentedFromET = findViewById(R.id.rt_tool_from);
        toolQtyET = findViewById(R.id.rt_tool_quantity);
        priceET = findViewById(R.id.rt_tool_amount);
        remarksET = findViewById(R.id.rt_remarks);

        // SingleToolActivity.openWithTool puts the loaded tool under this key before starting this
        // screen.
        currentTool = (ToolItemResponse.ToolItem) getIntent().getSerializableExtra("TOOL_DATA");
        projectId = SharedPrefRepo.getInstance(getApplicationContext()).getProjectId();
        projectName = SharedPrefRepo.getInstance(getApplicationContext()).getProjectName();
        userId = SharedPrefRepo.getInstance(getApplicationContext()).getUserId();

        // The rent target is always the current project, so it is shown as fixed text.
        rentToTV.setText(projectName);
        toolNameTV.setText(currentTool.getName());
        // Prefilled with the tool's stored price but left editable; postData() sends whatever the
        // field then holds.
        priceET.setText(currentTool.getPrice());

        activityToolbar.setNavigationOnClickListener(view -> onBackPressed());
        // The chosen date is written into rentDateTV as text, and validate() accepts it only if it
        // matches the date pattern.
        rentDateTV.setOnClickListener(view -> Utils.showDatePicker(this, rentDateTV));

        findViewById(R.id.rt_submit).setOnClickListener(view -> validate());
    }

    /**
     * Each check shows a toast and returns at the first failure, so postData() runs only after all
     * pass; remarks are not checked.
     */
    private void validate() {
        // Only emptiness is tested, so a lone space passes.
        if (rentedFromET.getText().length() < 1) {
            Utils.shortToast(this, "Rented from can't be empty");
            return;
        }

        // The length checks run first so parseInt never sees empty text or more than nine digits.
        if (toolQtyET.getText().length() == 0 || toolQtyET.getText().length() > 9 || Integer.parseInt(toolQtyET.getText().toString()) < 1) {
            Utils.shortToast(this, "Min qty 1");
            return;
        }

        // Accepts two groups of one or two digits, each starting 0-3 when two digits long, then a
        // two- or four-digit year: 5-3-24 and 05-03-2024 match, 2024-03-05 does not.
        Pattern dateP = Pattern.compile("^[0-3]?[0-9]-[0-3]?[0-9]-(?:[0-9]{2})?[0-9]{2}$");
        Matcher dateM = dateP.matcher(rentDateTV.getText().toString());

        if (!dateM.matches()) {
            Utils.shortToast(this, "Please select a date!");
            return;
        }

        postData();
    }

    /**
     * Builds and enqueues the JSON body. The try covers JSONObject.put, which can throw
     * JSONException, and any exception gives the same generic toast.
     */
    private void postData() {
        ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
        try {
            JSONObject object = new JSONObject();
            object.put("rented_from", rentedFromET.getText().toString());
            object.put("tool_id", currentTool.getToolId());
            object.put("quantity", toolQtyET.getText().toString());
            object.put("date", rentDateTV.getText().toString());
            object.put("price", priceET.getText().toString());
            object.put("remarks",remarksET.getText().toString());
            object.put("user_id", userId);
            // work_id carries the project ID read from SharedPrefRepo.
            object.put("work_id", projectId);

            ai.postToolRent(Utils.getApiHeaders(), object.toString()).enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    Log.e("_TAG", response.isSuccessful() + response.message() + " ");
                    // Success needs both code 200 and status true. Other codes are only logged
                    // above, and a false status is logged here.
                    if (response.code() == 200) {
                        if (response.body().getStatus().equals(Boolean.TRUE)) {
                            Utils.shortToast(RentToolActivity.this, "Tool rented successfully");
                            // TAB_POS 2 opens the Rented tab, TOOL_ID lets the screen load the
                            // tool, and CLEAR_TOP removes the screens stacked above an existing
                            // SingleToolActivity in the task.
                            runOnUiThread(() -> startActivity(new Intent(RentToolActivity.this, SingleToolActivity.class)
                                    .putExtra("TOOL_ID", currentTool.getToolId())
                                    .putExtra("TAB_POS", 2).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)));
                        } else {
                            Log.e("Transfer failed", "Failed");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    Utils.shortToast(RentToolActivity.this, "Something went wrong");
                }
            });
        } catch (Exception e) {
            Utils.shortToast(this, "Something went wrong");
        }
    }
}
