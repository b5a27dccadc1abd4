/*
 * Loads the labour list for the stored user and project, shows one row per labour with a checkbox,
 * and posts wage slips for the checked rows in a single request. Each row is a QuickSlipModel in
 * labourList. The adapter reads it when binding, and the row's text watchers write typed wages
 * back into it. Submitting needs a date that passes Utils.dateMatcher and at least one checked
 * row. The checked rows become SendSlipModel objects, which Gson turns into the "labours" array of
 * the body, and a 201 reply closes the screen.
 */
package com.zallador.smartbuild.ui.labour;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.LabourSpnListResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuickWSActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private ConstraintLayout subLayout;

    private SpinKitView spinKitView;

    private TextView workDateTv;

    private RecyclerView quickSlipRv;
    private EditText remarksEt;
    private MaterialButton submitBtn;


    /**
     * Shared by the adapter and postQuickSlip, and filled once by the list request in onCreate.
     */
    private final List<QuickSlipModel> labourList = new ArrayList<>();

    /**
     * Built at field initialisation; it reads labourList directly instead of holding its own copy.
     */
    private QuickSlipRvAdapter rvAdapter = new QuickSlipRvAdapter();

    ApiInterface apiInterface;
    SharedPrefRepo sharedPrefRepo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_w_s);

        toolbar = findViewById(R.id.toolbar);
        spinKitView = findViewById(R.id.spin_kit);
        subLayout = findViewById(R.id.sub_layout);
        workDateTv = findViewById(R.id.tv_work_date);
        quickSlipRv = findViewById(R.id.labour_list);
        remarksEt = findViewById(R.id.et_wage_slip_remarks);
        submitBtn = findViewById(R.id.btn_submit);

        submitBtn.setOnClickListener(view -> postQuickSlip());

        quickSlipRv.setAdapter(rvAdapter);
        quickSlipRv.setLayoutManager(new LinearLayoutManager(this));


        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // The picker writes into workDateTv, and that text is both what postQuickSlip validates
        // and the work_date it sends.
        workDateTv.setOnClickListener(view -> Utils.showDatePicker(this, workDateTv));

        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());

        apiInterface.getLabourSpnListResponseCall(Utils.getApiHeaders(), sharedPrefRepo.getUserId(),
                sharedPrefRepo.getProjectId()).enqueue(new Callback<LabourSpnListResponse>() {
            @Override
            public void onResponse(Call<LabourSpnListResponse> call, Response<LabourSpnListResponse> response) {
                // The spinner is hidden and the form shown for any HTTP status, including error
                // replies.
                spinKitView.setVisibility(View.GONE);
                subLayout.setVisibility(View.VISIBLE);

                if (response.code() == 200) {
                    LabourSpnListResponse labourResponse = response.body();

                    // Compared with Boolean.TRUE through equals, so a false or missing status both
                    // take the logging branch.
                    if (labourResponse.getStatus().equals(Boolean.TRUE)) {

                        for (LabourSpnListResponse.Datum labour : labourResponse.getData()) {
                            // Every row starts unchecked with overtime "0". The basic wage depends
                            // on the fixed wage status. For example, status "1" with daily wage
                            // "500" gives basicWage "500", which is locked for editing at bind
                            // time. Status "0" gives "0" and leaves the field editable.
                            QuickSlipModel row =
                                    new QuickSlipModel(labour.getLabourId(), labour.getLabourName(), false,
                                            labour.getFixedWageStatus(), labour.getFixedWageStatus().equals("0") ?
                                            "0" : labour.getDailyWage(), "0");
                            labourList.add(row);
                        }
                        rvAdapter.notifyDataSetChanged();
                    } else Log.e("_TAG", "can't fetch");

                } else if (response.code() == 400) {
                    // Only a 400 reply is parsed for a message; other non-200 codes show nothing.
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
            public void onFailure(Call<LabourSpnListResponse> call, Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // An IOException means the request did not complete; any other throwable is logged
                // as a conversion problem. In both cases the form stays hidden.
                if (t instanceof IOException) {
                    Toast.makeText(QuickWSActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
    }

    class QuickSlipRvAdapter extends RecyclerView.Adapter<QuickSlipRvAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(QuickWSActivity.this).inflate(R.layout.rv_item_quick_slip, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {

            // Holders are reused, so every view state is set again from the row model.
            QuickSlipModel row = labourList.get(position);

            holder.labourName.setText(row.labourName);
            // Setting the text fires the watchers added in VH, which write the same value back
            // into the row at this holder's position.
            holder.basicWage.setText(row.basicWage);
            holder.overtimeWage.setText(row.overtimeWage);
            // The basic wage can be edited only for rows whose fixed wage status is "0".
            holder.basicWage.setEnabled(row.fixedWageStatus.equals("0"));

            // The listener is replaced before setChecked, so the recycled box cannot write into
            // the previous row's model. setChecked then shows or hides expandLayout for this row;
            // if the box already has that state no event fires, and its layout already matches.
            holder.cb.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                row.workStatus = isChecked;
                if (isChecked) {
                    holder.expandLayout.setVisibility(View.VISIBLE);
                    // Layout requests made inside the row while the list laid it out hidden were
                    // dropped; a new one makes the ConstraintLayout measure its content instead
                    // of keeping its empty size.
                    holder.expandLayout.getChildAt(0).requestLayout();
                } else holder.expandLayout.setVisibility(View.GONE);
            });
            holder.cb.setChecked(row.workStatus);
        }

        @Override
        public int getItemCount() {
            return labourList.size();
        }

        /**
         * The watchers are attached once per holder. They look up the row through
         * getAdapterPosition on each change, so they follow the holder as it is rebound.
         */
        class VH extends RecyclerView.ViewHolder {
            EditText basicWage, overtimeWage;
            TextView labourName;
            CheckBox cb;
            ConstraintLayout expandLayout;

            public VH(View itemView) {
                super(itemView);
                labourName = itemView.findViewById(R.id.labour_name);
                cb = itemView.findViewById(R.id.work_status);
                expandLayout = itemView.findViewById(R.id.expand_layout);
                basicWage = itemView.findViewById(R.id.et_basic_wage);
                overtimeWage = itemView.findViewById(R.id.et_overtime);

                basicWage.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The wage is stored as typed text, without any parsing or range check.
                        labourList.get(getAdapterPosition()).basicWage = s.toString();
                    }
                });

                overtimeWage.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        labourList.get(getAdapterPosition()).overtimeWage = s.toString();
                    }
                });
            }
        }
    }

    /**
     * Validates the date and the selection, then posts every checked row in one request.
     */
    void postQuickSlip() {
        // checking input for error
        if (!Utils.dateMatcher(workDateTv.getText().toString())) {
            Utils.shortToast(this, "Please provide work date");
            return;
        }
        // This first pass only proves that at least one row is checked; the loop below collects
        // them.
        boolean workStatus = false;
        for (QuickSlipModel row : labourList) {
            if (row.workStatus) {
                workStatus = true;
                break;
            }
        }
        if (!workStatus) {
            Utils.shortToast(this, "At least select one worker");
            return;
        }
        Utils.hideKeyboardFrom(this, remarksEt);

        ArrayList<SendSlipModel> slips = new ArrayList<>();

        // filter the selected item
        for (QuickSlipModel row : labourList) {
            if (row.workStatus) {
                // Wages go out as the strings in the model. For example, a checked row with basic
                // "500" and overtime "0" becomes
                // {"labour_id":…,"basic_wage":"500","overtime_wage":"0"}.
                slips.add(new SendSlipModel(row.labourId, row.basicWage, row.overtimeWage));
            }
        }

        // converting arrayList to JsonArray
        Gson gson = new GsonBuilder().create();
        // The Gson tree is turned into a string and then into an org.json JSONArray so it can nest
        // inside sendObj.
        JsonArray labours = gson.toJsonTree(slips).getAsJsonArray();

        JSONObject sendObj = new JSONObject();
        try {
            sendObj.put("work_date", workDateTv.getText().toString());
            sendObj.put("work_id", sharedPrefRepo.getProjectId());
            sendObj.put("user_id", sharedPrefRepo.getUserId());
            sendObj.put("remarks", remarksEt.getText());
            sendObj.put("labours", new JSONArray(labours.toString()));
        } catch (Exception e) {

        }


        apiInterface.postQuickSlip(Utils.getApiHeaders(), sendObj.toString()).enqueue(new Callback<ErrorResponse>() {
            @Override
            public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {

                // A 201 reply closes the screen. Any other code is read as an ErrorResponse, and
                // its message is shown.
                if (response.code() == 201) {
                    Utils.shortToast(QuickWSActivity.this, "Wage slips created successfully");
                    onBackPressed();
                } else {

                    Gson gson = new GsonBuilder().create();

                    ErrorResponse errorResponse;

                    try {
                        errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Utils.shortToast(QuickWSActivity.this, errorResponse.getMessage());

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<ErrorResponse> call, Throwable t) {
                Utils.shortToast(QuickWSActivity.this, "Something went wrong");
            }
        });
    }

    /**
     * Mutable state for one row, kept as strings as entered. workStatus mirrors the checkbox and
     * decides whether the row is sent.
     */
    class QuickSlipModel {
        String labourId, labourName, basicWage, overtimeWage, fixedWageStatus;
        boolean workStatus;

        public QuickSlipModel(String labourId, String labourName, boolean workStatus,
                              String fixedWageStatus, String basicWage, String overtimeWage) {
            this.labourId = labourId;
            this.labourName = labourName;
            this.workStatus = workStatus;
            this.fixedWageStatus = fixedWageStatus;
            this.basicWage = basicWage;
            this.overtimeWage = overtimeWage;
        }
    }


}
