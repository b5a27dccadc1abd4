/*
 * Builds a form screen for creating a subcontract: a contractor picked from an autocomplete list,
 * a list of work items added and edited through dialogs, and a payable total derived from them. On
 * start it fetches work types, units and contractors from the server. Each fetched list gets a
 * trailing placeholder entry that the dialogs use as their "nothing chosen" selection. The shared
 * works list feeds the RecyclerView adapter, the totals in calculatePayable and the JSON body that
 * postSubContract sends. Any add, edit or delete ends in notifyDataSetChanged, whose observer
 * refreshes the header, the work count and the payable amount.
 */
package com.zallador.smartbuild.ui.subcontract;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.DropDownListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in fields shared by the dialogs, adapters and callbacks, so the lists are
 * created once in onCreate and later only cleared and refilled in place.
 */
public class AddSubcontractActivity extends AppCompatActivity {

    ArrayAdapter<DropDownListResponse.Units> adapterUnits;
    ArrayAdapter<DropDownListResponse.Contractors> adapterContractors;
    ArrayAdapter<DropDownListResponse.WorkType> adapterWorkTypes;
    /**
     * Filled by getSpinnerDataApiCall, which appends a placeholder as the last entry, as it does
     * for units.
     */
    List<DropDownListResponse.WorkType> workTypes;
    List<DropDownListResponse.Units> units;
    List<DropDownListResponse.Contractors> contractors;
    /**
     * The one list behind the RecyclerView, the totals and the submitted items; the adapter reads
     * it directly, so every change must be followed by a notify call.
     */
    List<Work> works;
    WorksAdapter worksAdapter;
    /**
     * Set while an edit dialog is open: to the unit whose name matches the work being edited, or
     * to null when none matches.
     */
    DropDownListResponse.Units selectedUnit=null;
    EditText workName,noOfWorks,contractEstAmt,desc,totalPayable,openingBalance;
    AutoCompleteTextView contractor;
    /**
     * Set only when the user taps a suggestion, and not cleared if the text is typed over
     * afterwards; postSubContract checks the name against the text for that reason.
     */
    DropDownListResponse.Contractors selectedContractor;
    SpinKitView contractorProgress;
    /**
     * Starts as FIXED, matching the default the rate radio group is assumed to show; it only
     * changes through the radio listener below.
     */
    WorkRateType rateType=WorkRateType.FIXED;

    /**
     * Decides which dialog fields are shown and checked, and which contract_type string is sent.
     */
    enum WorkRateType{
        FIXED,UNIT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subcontract);

        workTypes = new ArrayList<>();
        units=new ArrayList<>();
        works =new ArrayList<>();
        contractors=new ArrayList<>();

        Button addWorkBtn = findViewById(R.id.aas_add_work_btn);
        LinearLayout rvHeader = findViewById(R.id.rv_header);
        Toolbar toolbar = findViewById(R.id.toolbar);


        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        workName=findViewById(R.id.et_work_name);
        contractor=findViewById(R.id.contractor_dropdown);
        desc=findViewById(R.id.et_description);
        noOfWorks=findViewById(R.id.et_work_count);
        contractEstAmt=findViewById(R.id.et_est_amt);
        totalPayable=findViewById(R.id.et_total_payable);
        openingBalance=findViewById(R.id.et_open_balance);
        contractorProgress = findViewById(R.id.spin_kit_contractor);

        // Reports one fewer item than the list holds, so the trailing "Work Type" placeholder is
        // left out of the counted rows while the spinner can still be set to its index.
        adapterWorkTypes=new ArrayAdapter<DropDownListResponse.WorkType>(this,
                android.R.layout.simple_spinner_dropdown_item,workTypes) {
            @Override
            public int getCount() {
                return workTypes.size()-1;
            }
        };
        // Same trick as the work type adapter, for the trailing "Unit" placeholder.
        adapterUnits =new ArrayAdapter<DropDownListResponse.Units>(this,
                android.R.layout.simple_spinner_dropdown_item, units){
            @Override
            public int getCount() {
                return units.size()-1;
            }
        };
        // Plain adapter with no hidden entry; it is attached to the autocomplete field only once
        // the data has loaded.
        adapterContractors=new ArrayAdapter<DropDownListResponse.Contractors>(this,
                android.R.layout.simple_spinner_dropdown_item,contractors);

        // The clicked object is kept rather than the typed text, so its id can be sent on submit.
        contractor.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof DropDownListResponse.Contractors){

                selectedContractor= (DropDownListResponse.Contractors)item;
            }
        });

        addWorkBtn.setOnClickListener(view -> {
            addNewWork();
        });

        findViewById(R.id.submit_btn).setOnClickListener(view -> {
            postSubContract();
        });

        // Runs asynchronously; until it answers, the lists are empty and the contractor field has
        // no adapter.
        getSpinnerDataApiCall();

        // The observer is the one place that reacts to changes in the works list: it shows the
        // column header only when there is at least one row, writes the row count into the work
        // count field and recomputes the payable total.
        worksAdapter=new WorksAdapter();
        worksAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (worksAdapter.getItemCount()>0)
                    rvHeader.setVisibility(View.VISIBLE);
                else
                    rvHeader.setVisibility(View.GONE);

                noOfWorks.setText(String.valueOf(worksAdapter.getItemCount()));
                calculatePayable();
            }
        });
        RecyclerView rvWorks = findViewById(R.id.rv_sc_works);
        rvWorks.setAdapter(worksAdapter);
        rvWorks.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,false));

        RadioGroup rgRate = findViewById(R.id.rg_rate);
        // Changing the rate type does not alter works already added; it only affects dialogs
        // opened later and the contract_type sent on submit.
        rgRate.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId){
                case R.id.rb_fixed: rateType=WorkRateType.FIXED; break;
                case R.id.rb_unit: rateType=WorkRateType.UNIT; break;
            }
        });

        // Recomputes the payable on every edit of the balance, so the total follows each
        // keystroke.
        openingBalance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calculatePayable();
            }
        });
    }

    private void postSubContract() {

        // The checks run in order and stop at the first failure, so only one toast is shown per
        // tap.
        if (workName.getText().length()<1){
            Utils.shortToast(this,"Work name required");
            return;
        }
        if (selectedContractor==null){
            Utils.shortToast(this,"Please select a contractor");
            return;
        }else if (!selectedContractor.getName().equals(contractor.getText().toString())){
            Utils.shortToast(this,"Contractor not found!");
            return;
        }
        if (works.isEmpty()){
            Utils.shortToast(this,"Need at least one work");
            return;
        }

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            SharedPrefRepo pref = SharedPrefRepo.getInstance(getApplicationContext());
            Gson gson = new GsonBuilder().create();
            // Gson names the JSON keys after the Work fields, so work_type, unit, unit_rate,
            // quantity, est_amount and remarks are the item keys the server receives.
            JsonArray items = gson.toJsonTree(works).getAsJsonArray();

            JSONObject data=new JSONObject();
            data.put("user_id",pref.getUserId());
            data.put("work_id",pref.getProjectId());
            data.put("work_name",workName.getText().toString());
            data.put("contractor",selectedContractor.getId());
            data.put("description",desc.getText().toString());
            // An empty balance is sent as "0"; any other text is sent as typed.
            data.put("op_balance",openingBalance.getText().length()<1?"0":openingBalance.getText().toString());
            String contractType="";
            if (rateType==WorkRateType.FIXED)
                contractType="fixed_rate";
            else if (rateType==WorkRateType.UNIT)
                contractType="unit_rate";
            data.put("contract_type",contractType);
            // Converted from Gson's tree to an org.json array, so that it nests inside the
            // JSONObject body instead of being added as a string.
            data.put("items",new JSONArray(items.toString()));

            // The body is sent as one JSON string; the reply is read only for its status code and
            // message.
            apiInterface.postSubContract(Utils.getApiHeaders(),data.toString()).enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    // Only 201 counts as success; any other code shows the HTTP reason phrase from
                    // the response.
                    if (response.code()==201){
                        Utils.shortToast(AddSubcontractActivity.this,"Subcontract added successfully");

                        Intent i = new Intent(AddSubcontractActivity.this,SubContractActivity.class);
                        // CLEAR_TOP brings back an existing subcontract list screen, if one is in
                        // the task, and closes the screens above it, including this form.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                    else
                        Utils.shortToast(AddSubcontractActivity.this,response.message());
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    Utils.shortToast(AddSubcontractActivity.this,"Something went wrong");
                }
            });
        }catch (Exception e){}
    }

    /**
     * Sums the estimates of all works and subtracts the opening balance; for works of 1000 and 500
     * with a balance of 300 this shows 1500.0 and 1200.0. An empty or half-typed balance ("-",
     * ".") counts as 0.
     */
    void calculatePayable(){
        // Uses the stored est_amount of each work, not quantity times rate, so estimates typed in
        // fixed mode are counted as entered.
        float estTotal=0;
        for (Work w:works){
            estTotal+=w.est_amount;
        }
        contractEstAmt.setText(String.valueOf(estTotal));
        float balance=0;
        try {
            balance=Float.parseFloat(openingBalance.getText().toString());
        } catch (NumberFormatException e) {
        }
        float payable =estTotal-balance;
        totalPayable.setText(String.valueOf(payable));
    }

    void addNewWork(){
        // Each tap builds a new dialog view, but the spinners share the activity adapters, so both
        // show the latest fetched lists.
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_add_sc_work, null, false);
        Spinner workSpinner = v.findViewById(R.id.dasw_dropdown);
        workSpinner.setAdapter(adapterWorkTypes);
        // The last index is the hidden placeholder, so a new dialog starts with no real work type
        // chosen.
        workSpinner.setSelection(workTypes.size()-1);
        Spinner unitSpinner = v.findViewById(R.id.dasw_unit_dropdown);
        unitSpinner.setAdapter(adapterUnits);
        unitSpinner.setSelection(units.size()-1);
        EditText et_est_amt = v.findViewById(R.id.dasw_est_amt);
        EditText et_rem = v.findViewById(R.id.dasw_remarks);

        EditText et_rpu = v.findViewById(R.id.dasw_rpu);
        EditText et_qty = v.findViewById(R.id.dasw_qty);

        // One watcher serves both fields. Whichever of the two changes, the estimate is recomputed
        // from both.
        EstAmountCalculator cal = new EstAmountCalculator(et_qty,et_rpu,et_est_amt);

        et_rpu.addTextChangedListener(cal);
        et_qty.addTextChangedListener(cal);

        // Fixed mode hides the unit row and leaves the estimate typed by hand. Unit mode keeps the
        // estimate disabled, so its only source is the calculator.
        if (rateType==WorkRateType.FIXED)
            v.findViewById(R.id.unit_layout).setVisibility(View.GONE);
        else if (rateType==WorkRateType.UNIT)
            et_est_amt.setEnabled(false);

        AlertDialog dialog = new AlertDialog.Builder(this).setView(v).show();

        v.findViewById(R.id.aas_add_work_btn).setOnClickListener(view -> {

            // Matches the placeholder label set in getSpinnerDataApiCall; both strings must change
            // together. Before that call has filled the list nothing is selected.
            if (workSpinner.getSelectedItem() == null || workSpinner.getSelectedItem().toString().equals("Work Type")){
                Utils.shortToast(this,"Select a work type");
            }else if (et_est_amt.getText().toString().replace(".","").isEmpty()){
                Utils.shortToast(this,"Est Amount needed");
            }else{
                if (rateType==WorkRateType.UNIT) {
                    // Compared by label, so this relies on Units.toString returning the name set
                    // on the placeholder.
                    if (unitSpinner.getSelectedItem().toString().equals("Unit")) {
                        Utils.shortToast(this, "Select a unit");
                        return;
                    }else if (et_rpu.getText().toString().replace(".","").isEmpty()){
                        // A rate typed as "." alone is no rate yet.
                        Utils.shortToast(this,"Rate per unit needed");
                        return;
                    }else if (et_qty.getText().length()<1 || et_qty.getText().length()>9){
                        // More than nine digits is no whole number the form can hold.
                        Utils.shortToast(this,"Quantity needed");
                        return;
                    } else {
                        // The unit is stored as its label text, which is how the edit dialog later
                        // finds it again by name. With quantity 4 and rate 2.5, the calculator has
                        // already written 10.0 into the estimate field that is parsed here.
                        works.add(new Work(workSpinner.getSelectedItem().toString(),
                                unitSpinner.getSelectedItem().toString(),
                                Float.parseFloat(et_rpu.getText().toString()),
                                Integer.parseInt(et_qty.getText().toString()),
                                Float.parseFloat(et_est_amt.getText().toString()),
                                et_rem.getText().toString()));
                    }
                }else if (rateType==WorkRateType.FIXED){
                    works.add(new Work(workSpinner.getSelectedItem().toString(),
                            Float.parseFloat(et_est_amt.getText().toString()),
                            et_rem.getText().toString()));
                }
                // Fires the observer set up in onCreate, which updates the header, count and
                // payable total.
                worksAdapter.notifyDataSetChanged();
                Utils.hideKeyboardFrom(this,et_qty);
                dialog.dismiss();
            }


        });
    }

    /**
     * Binds each row to the current works list and opens an edit or delete dialog for it.
     */
    class WorksAdapter extends RecyclerView.Adapter<WorksAdapter.VH>{

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(AddSubcontractActivity.this)
                    .inflate(R.layout.rv_item_sc_work,parent,false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {

            holder.workType.setText(works.get(position).work_type);
            holder.estCost.setText(String.valueOf(works.get(position).est_amount));


            // The dialog reads and writes the work at the position captured at bind time. The full
            // notify after every change rebinds all rows, so the captured positions stay in step
            // with the list after a delete.
            holder.editIcon.setOnClickListener(view -> {
                View v = LayoutInflater.from(AddSubcontractActivity.this).inflate(R.layout.dialog_delete_sc_work, null, false);
                if (rateType==WorkRateType.FIXED)
                    v.findViewById(R.id.unit_layout).setVisibility(View.GONE);
                EditText et_est_amt = v.findViewById(R.id.dasw_est_amt);
                EditText et_rem = v.findViewById(R.id.dasw_remarks);
                EditText et_rpu = v.findViewById(R.id.dasw_rpu);
                EditText et_qty = v.findViewById(R.id.dasw_qty);

                // Reset first so a match left over from an earlier dialog is not reused.
                selectedUnit=null;
                for (DropDownListResponse.Units u:units){
                    // Matched by name because works store only the unit label. Fixed-mode works
                    // have an empty unit, find no match and open on the placeholder.
                    if (u.getName().equals(works.get(position).unit)){
                        selectedUnit=u;
                        break;
                    }
                }

                Spinner unitSpinner = v.findViewById(R.id.dasw_unit_dropdown);
                unitSpinner.setAdapter(adapterUnits);
                if (selectedUnit!=null)
                    unitSpinner.setSelection(units.indexOf(selectedUnit));
                else
                    unitSpinner.setSelection(units.size()-1);

                et_est_amt.setText(String.valueOf(works.get(position).est_amount));
                et_rem.setText(works.get(position).remarks);
                // Fixed-mode works show 0.0 and 0 here, from the zeros set by their constructor.
                et_rpu.setText(String.valueOf(works.get(position).unit_rate));
                et_qty.setText(String.valueOf(works.get(position).quantity));

                // The calculator is attached only after the fields are filled, so the stored
                // estimate shows unchanged until the rate or quantity is edited.
                if (rateType==WorkRateType.UNIT){
                    et_est_amt.setEnabled(false);
                    EstAmountCalculator cal = new EstAmountCalculator(et_qty,et_rpu,et_est_amt);
                    et_rpu.addTextChangedListener(cal);
                    et_qty.addTextChangedListener(cal);
                }



                AlertDialog dialog = new AlertDialog.Builder(AddSubcontractActivity.this).setView(v).show();

                v.findViewById(R.id.aas_edit_work_btn).setOnClickListener(view1 -> {

                    // Same validation as addNewWork, minus the work type check, since the type of
                    // an existing work cannot be changed.
                    if (et_est_amt.getText().toString().replace(".","").isEmpty()){
                        Utils.shortToast(AddSubcontractActivity.this,"Est Amount needed");
                    }else{
                        if (rateType==WorkRateType.UNIT) {
                            if (unitSpinner.getSelectedItem().toString().equals("Unit")) {
                                Utils.shortToast(AddSubcontractActivity.this, "Unit needed");
                                return;
                            } else if (et_rpu.getText().toString().replace(".", "").isEmpty()) {
                                // As in addNewWork, a lone point is no rate and more than nine
                                // digits no quantity.
                                Utils.shortToast(AddSubcontractActivity.this, "Rate per unit needed");
                                return;
                            } else if (et_qty.getText().length() < 1 || et_qty.getText().length() > 9) {
                                Utils.shortToast(AddSubcontractActivity.this, "Quantity needed");
                                return;
                            } else {
                                // The unit spinner is backed by the Units list, so its selected
                                // item can be cast here.
                                selectedUnit= (DropDownListResponse.Units) unitSpinner.getSelectedItem();
                                works.get(position).unit=unitSpinner.getSelectedItem().toString();
                                works.get(position).unit_rate=Float.parseFloat(et_rpu.getText().toString());
                                works.get(position).quantity=Integer.parseInt(et_qty.getText().toString());
                            }
                        }
                        // In fixed mode only the estimate and remarks change; the unit fields keep
                        // their values.
                        works.get(position).est_amount=Float.parseFloat(et_est_amt.getText().toString());
                        works.get(position).remarks=et_rem.getText().toString();

                        dialog.dismiss();
                        // This notify reaches the activity observer too, so totals follow the
                        // edit.
                        notifyDataSetChanged();
                    }
                });

                v.findViewById(R.id.aas_delete_work_btn).setOnClickListener(view1 -> {
                    dialog.dismiss();
                    // After the removal, the notify call rebinds the remaining rows and updates
                    // the count and payable total.
                    works.remove(position);
                    notifyDataSetChanged();
                });
            });
        }

        @Override
        public int getItemCount() {
            return works.size();
        }

        class VH extends RecyclerView.ViewHolder{
            TextView workType,estCost;
            ImageView editIcon;
            VH(View itemView) {
                super(itemView);
                workType=itemView.findViewById(R.id.rv_work_type);
                estCost=itemView.findViewById(R.id.rv_work_est);
                editIcon=itemView.findViewById(R.id.edit_work);
            }
        }
    }

    /**
     * Keeps the estimate equal to quantity times rate. For example, quantity 3 and rate 12.5 give
     * 37.5.
     */
    class EstAmountCalculator implements TextWatcher{

        EditText qty,rpu,estAmount;

        EstAmountCalculator(EditText qty, EditText rpu, EditText estAmount) {
            this.qty = qty;
            this.rpu = rpu;
            this.estAmount = estAmount;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Leaves the estimate untouched until both fields have text that parses; a rate
            // typed as "." stays as it is until its digits follow.
            if (qty.getText().length()>0 && rpu.getText().length()>0){
                try {
                    estAmount.setText(String.valueOf(
                            Integer.parseInt(qty.getText().toString())
                            * Float.parseFloat(rpu.getText().toString())
                    ));
                } catch (NumberFormatException e) {
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Row model for one work item. Both constructors set every field, and the fixed-rate one
     * stores an empty unit with zero rate and quantity.
     */
    class Work {

        /**
         * Final, so an edit dialog can change everything but the type.
         */
        private final String work_type;
        private String unit;
        private float unit_rate;
        private int quantity;
        private float est_amount;
        private String remarks;

        /**
         * Used in fixed-rate mode, where only the estimate and remarks are entered.
         */
        Work(String work_type, float est_amount, String remarks) {
            this.work_type = work_type;
            this.est_amount = est_amount;
            this.remarks = remarks;
            this.unit="";
            this.unit_rate=0;
            this.quantity=0;
        }

        /**
         * Used in unit-rate mode; est_amount is the value already computed in the dialog, not
         * recomputed here.
         */
        Work(String work_type, String unit, float unit_rate, int quantity,
             float est_amount, String remarks) {
            this.work_type = work_type;
            this.unit = unit;
            this.unit_rate = unit_rate;
            this.quantity = quantity;
            this.est_amount = est_amount;
            this.remarks = remarks;
        }

        public String getWork_type() {
            return work_type;
        }

        public String getUnit() {
            return unit;
        }

        public float getUnit_rate() {
            return unit_rate;
        }

        public int getQuantity() {
            return quantity;
        }

        public float getEst_amount() {
            return est_amount;
        }

        public String getRemarks() {
            return remarks;
        }
    }

    /**
     * Fetches the lists for the current user and project, as read from SharedPrefRepo.
     */
    private void getSpinnerDataApiCall() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.getDropDownListResponseCall(
                Utils.getApiHeaders(),
                SharedPrefRepo.getInstance(getApplicationContext()).getUserId(),
                SharedPrefRepo.getInstance(getApplicationContext()).getProjectId()
        )
                .enqueue(new Callback<DropDownListResponse>() {
                    @Override
                    public void onResponse(Call<DropDownListResponse> call, Response<DropDownListResponse> response) {
                        if (response.code() == 200) {
                            // Each list is cleared and refilled in place because the adapters hold
                            // these same list objects.
                            workTypes.clear();
                            workTypes.addAll(response.body().getWorkTypes());
                            DropDownListResponse.WorkType workTypePlaceholder = new DropDownListResponse.WorkType();
                            workTypePlaceholder.setTypeName("Work Type");
                            workTypePlaceholder.setTypeId("-1");
                            // Appended last so its index is size minus one: the index addNewWork
                            // selects and the one the overridden getCount leaves out. The "Work
                            // Type" label must match the check in addNewWork.
                            workTypes.add(workTypePlaceholder);
                            adapterWorkTypes.notifyDataSetChanged();

                            units.clear();
                            units.addAll(response.body().getUnits());
                            DropDownListResponse.Units unitPlaceholder = new DropDownListResponse.Units();
                            unitPlaceholder.setId("-1");
                            // The "Unit" label must match the unit checks in both dialogs.
                            unitPlaceholder.setName("Unit");
                            units.add(unitPlaceholder);
                            adapterUnits.notifyDataSetChanged();

                            contractors.clear();
                            contractors.addAll(response.body().getContractors());
                            adapterContractors.notifyDataSetChanged();
                            // Attached only now, so the autocomplete offers no suggestions until
                            // the fetch succeeds.
                            contractor.setAdapter(adapterContractors);
                            // The progress indicator is hidden on success, on an error code and on
                            // failure alike, so it never stays visible once the call has returned.
                            contractorProgress.setVisibility(View.GONE);
                        } else {
                            // Non-200 replies keep the lists as they were, and
                            // Utils.errorResponseBuilder turns the reply into the toast text.
                            Utils.shortToast(AddSubcontractActivity.this,Utils.errorResponseBuilder(response));
                            contractorProgress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<DropDownListResponse> call, Throwable t) {
                        Utils.shortToast(AddSubcontractActivity.this,"Something went wrong");
                        contractorProgress.setVisibility(View.GONE);
                    }
                });
    }
}
