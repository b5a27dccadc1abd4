/*
 * Screen for editing one purchase slip's material lines and then either submitting the whole list
 * or rejecting the request. onCreate reads the slip's identity from Intent extras, wires the
 * buttons and starts getPurchaseSlipMaterialsApiCall, which fills modelArrayList and binds it to
 * SlipMaterialRVAdapter. The add dialog loads the material catalogue into materialSpnListModels
 * and spnList and appends new lines to that same modelArrayList. The adapter edits and deletes
 * entries in place, so the approve button's postPurchaseSlipDataApiCall sends whatever the shared
 * list holds at click time. A successful submit or reject returns to PurchaseSlipActivity on its
 * requests tab, passing the icons list back.
 */
package com.zallador.smartbuild.ui.purchaseslip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.MaterialListModel;
import com.zallador.smartbuild.model.MaterialSpnListModel;
import com.zallador.smartbuild.model.SupplierSpnListModel;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.MaterialSpnListResponse;
import com.zallador.smartbuild.retrofitResponse.PurchaseSlipMaterialListResponse;
import com.zallador.smartbuild.retrofitResponse.SupplierSpnListResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditSlipActivity extends AppCompatActivity {
    /**
     * Slip identity copied from the launching Intent. submitType picks the payload shape in
     * postPurchaseSlipDataApiCall: "order" adds the order fields, anything else sends request_id.
     */
    String slipId, date, status, submitType;
    /**
     * supplier and vehicleNo come from the Intent. invoiceNo starts as an empty string. All three
     * reach the payload only when submitType is "order".
     */
    String supplier, invoiceNo = "", vehicleNo;
    /**
     * Rebuilt from modelArrayList on every submit and cleared first, so a second tap does not send
     * the lines twice.
     */
    private final ArrayList<SendItems> sendItems = new ArrayList<>();
    /**
     * One list shared by the loaded lines, the add dialog and the adapter, which keeps this same
     * reference. Changes made anywhere show up in the next submit.
     */
    private final ArrayList<MaterialListModel> modelArrayList = new ArrayList<>();
    /**
     * Material catalogue fetched each time the add dialog opens, and used to resolve a chosen name
     * to its ids and unit.
     */
    private final ArrayList<MaterialSpnListModel> materialSpnListModels = new ArrayList<>();
    /**
     * Names parallel to materialSpnListModels. This list backs the dropdown and is the set a typed
     * name must exactly match before an item can be added.
     */
    private final List<String> spnList = new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * Becomes true only after a catalogue load with status true. A selection made before that
     * shows "Not Initialised" and records nothing.
     */
    private boolean materialSpinnerInitialized = false;
    /**
     * Last dropdown selection. Opening a new dialog does not reset these, so they keep the values
     * from an earlier dialog until the next selection.
     */
    private String selectedMaterialID, selectedMaterialName, selectedUnitID, selectedUnitName;
    /**
     * Stays null until slip lines load or the first item is added in the dialog, which creates it
     * if needed.
     */
    private SlipMaterialRVAdapter rvAdapter = null;
    /**
     * Carried through unchanged to PurchaseSlipActivity on success.
     */
    private ArrayList<String> icons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_slip);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Extras are read once here. The two text views below show date and status as received.
        slipId = getIntent().getStringExtra("SLIP_ID");
        date = getIntent().getStringExtra("SLIP_DATE");
        status = getIntent().getStringExtra("SLIP_STATUS");
        submitType = getIntent().getStringExtra("SLIP_TYPE");
        supplier = getIntent().getStringExtra("SUPPLIER");
        vehicleNo = getIntent().getStringExtra("VEHICLE_NO");
        icons = getIntent().getStringArrayListExtra("ICONS");


        ((TextView) findViewById(R.id.slip_date)).setText(date);
        ((TextView) findViewById(R.id.slip_status)).setText(status);

        findViewById(R.id.es_add_material).setOnClickListener(view -> addMaterialDialogPopUp());
        // The lambda reads the fields when clicked, so the submit uses the current list and field
        // values, not those at setup time.
        findViewById(R.id.slip_approve_btn).setOnClickListener(view -> postPurchaseSlipDataApiCall(supplier, invoiceNo, vehicleNo));

        // Reject always sends approval 2 for slipId through postRequestApproval, whatever
        // submitType is.
        findViewById(R.id.slip_reject_btn).setOnClickListener(view -> postRequestApproval(slipId, 2));

        // The layout is passed to the load call, which makes it visible only when the response
        // code is 200.
        ConstraintLayout container = findViewById(R.id.slip_layout);
        recyclerView = findViewById(R.id.materials_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Asynchronous: lines arrive later and are appended to modelArrayList, so items added
        // before the response comes back stay ahead of them in the list.
        getPurchaseSlipMaterialsApiCall(container);
    }


    /**
     * Builds the full-screen add dialog, loads the catalogue into it, and on submit appends one
     * validated line to modelArrayList. The new line gets no item id, unlike lines loaded from the
     * server.
     */
    private void addMaterialDialogPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.pop_up_add_material, null, false);

        AutoCompleteTextView materialDropdown = view.findViewById(R.id.material_dropdown);
        EditText qtyEt = view.findViewById(R.id.et_qty);
        TextView unit = view.findViewById(R.id.tv_unit);
        EditText desEt = view.findViewById(R.id.am_description_et);
        MaterialButton materialSubmitBtn = view.findViewById(R.id.mbtn_submit);
        SpinKitView loader = view.findViewById(R.id.spin_kit);

        builder.setNegativeButton("Close", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.setView(view);
        AlertDialog dialog = builder.create();

        // Copies the dialog window's current attributes and widens both dimensions to MATCH_PARENT
        // before show(), so the dialog fills the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        // Only the Close button or a successful add closes it; tapping outside does not.
        dialog.setCanceledOnTouchOutside(false);


        // Every opening refetches the catalogue and rebuilds spnList. The loader is hidden on any
        // response or failure.
        getMaterialSpinnerData(materialDropdown, loader);

        // A tap opens the full suggestion list without typing a prefix first.
        materialDropdown.setOnClickListener(v -> materialDropdown.showDropDown());

        // The tapped text is matched against catalogue names. With duplicate names the first match
        // wins, so its ids and unit are used.
        materialDropdown.setOnItemClickListener((adapterView, view1, i, l) -> {
            MaterialSpnListModel materialSpnItem = null;
            String materialName = materialDropdown.getText().toString();
            for (MaterialSpnListModel matItem : materialSpnListModels) {
                if (matItem.getMaterialName().equals(materialName)) {
                    materialSpnItem = matItem;
                    Log.w("_XXX", matItem.getMaterialName());
                    break;
                }

            }
            // Guards against a tap that comes before the catalogue has loaded. In that case the
            // earlier selection fields stay as they were.
            if (materialSpinnerInitialized) {
                if (materialSpnItem != null) {
                    Log.w("PSS", "ITEM SELECTED " + materialSpnItem.getMaterialName());
                    selectedMaterialID = materialSpnItem.getMaterialId();
                    selectedMaterialName = materialSpnItem.getMaterialName();
                    selectedUnitID = materialSpnItem.getUnitId();
                    selectedUnitName = materialSpnItem.getUnitName();
                    // The unit label shows the chosen material's unit. Quantity is entered in that
                    // unit.
                    unit.setText(selectedUnitName);
                }
            } else Utils.shortToast(EditSlipActivity.this, "Not Initialised");
        });

        materialSubmitBtn.setOnClickListener(v -> {
            Log.i("_XXX", "Button Clicked");
            // The text must equal a loaded name exactly, and the one last selected, so free text
            // typed into the dropdown, or a name typed over a selection, is rejected.
            if (spnList.contains(materialDropdown.getText().toString()) && materialDropdown.getText().toString().equals(selectedMaterialName)) {
                // Protects against a name that matches but was never resolved to an id, such as
                // one selected in an earlier dialog before any catalogue had loaded.
                if (selectedMaterialID != null) {
                    String qty = qtyEt.getText().toString().trim();
                    // Quantity is only checked for emptiness after trimming and is stored as text.
                    // For example, "  5 " becomes "5", while "   " shows the prompt and keeps the
                    // dialog open.
                    if (qty.isEmpty()) {
                        Toast.makeText(this, "Please enter quantity", Toast.LENGTH_SHORT).show();
                    } else {
                        MaterialListModel model = new MaterialListModel();
                        model.setMaterialId(selectedMaterialID);
                        model.setMaterialName(selectedMaterialName);
                        model.setUnitId(selectedUnitID);
                        model.setUnitName(selectedUnitName);
                        model.setQty(qty);
                        model.setDescription(desEt.getText().toString());
                        modelArrayList.add(model);
                        // the adapter is only created when the slip had loaded items
                        if (rvAdapter == null) {
                            rvAdapter = new SlipMaterialRVAdapter(modelArrayList);
                            recyclerView.setAdapter(rvAdapter);
                        }
                        // The list was changed directly, so a full refresh is needed for the new
                        // row to appear.
                        rvAdapter.notifyDataSetChanged();
                        Toast.makeText(EditSlipActivity.this, "Item added successfully", Toast.LENGTH_SHORT).show();
                        // The dialog closes only after a successful add. Any validation failure
                        // leaves it open so the input can be corrected.
                        dialog.dismiss();
                    }
                }
            } else
                Toast.makeText(EditSlipActivity.this, "Please select a proper material", Toast.LENGTH_SHORT).show();

        });

        dialog.show();
    }

    /**
     * Fetches the catalogue for the current user and fills materialSpnListModels, spnList and the
     * dropdown adapter. The catalogue is cleared at once, before the request, so a failed load
     * leaves it empty.
     */
    private void getMaterialSpinnerData(AutoCompleteTextView materialDropdown, SpinKitView sk) {
        materialSpnListModels.clear();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.getMaterialSpnListResponseCall(Utils.getApiHeaders(), SharedPrefRepo.getInstance(getApplicationContext()).getUserId()).enqueue(new Callback<MaterialSpnListResponse>() {
            @Override
            public void onResponse(@NonNull Call<MaterialSpnListResponse> call, @NonNull Response<MaterialSpnListResponse> response) {
                sk.setVisibility(View.GONE);
                // Only codes 200 and 400 are handled. Any other code just hides the loader.
                if (response.code() == 200) {
                    MaterialSpnListResponse mslr = response.body();
                    // A 200 with status false logs the problem, leaves the catalogue empty and
                    // keeps materialSpinnerInitialized as it was.
                    if (mslr.getStatus().equals(true)) {
                        // Each server row is copied into a new model. For example, three rows give
                        // three catalogue entries in server order.
                        for (int i = 0; i < mslr.getData().size(); i++) {
                            MaterialSpnListModel materialSpnListModel = new MaterialSpnListModel();
                            materialSpnListModel.setMaterialId(mslr.getData().get(i).getMaterialId());
                            materialSpnListModel.setMaterialName(mslr.getData().get(i).getMaterialName());
                            materialSpnListModel.setUnitId(mslr.getData().get(i).getUnitId());
                            materialSpnListModel.setUnitName(mslr.getData().get(i).getUnitName());
                            materialSpnListModels.add(materialSpnListModel);
                        }
                        Log.i("_XXX", materialSpnListModels.size() + "");
                        // spnList is rebuilt from the fresh catalogue, so its names stay in the
                        // same order as materialSpnListModels.
                        spnList.clear();
                        for (MaterialSpnListModel item : materialSpnListModels) {
                            spnList.add(item.getMaterialName());
                        }

                        // The adapter wraps spnList directly, so the dropdown shows exactly the
                        // names the submit check accepts.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(EditSlipActivity.this, android.R.layout.simple_spinner_dropdown_item, spnList);
                        materialDropdown.setAdapter(adapter);
                        materialSpinnerInitialized = true;
                    } else {
                        Log.e("MaterialSpn", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse mError;
                    try {
                        mError = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(EditSlipActivity.this, "" + mError.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        // handle failure to read error
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<MaterialSpnListResponse> call, @NonNull Throwable t) {
                sk.setVisibility(View.GONE);
                if (t instanceof IOException) {
                    Toast.makeText(EditSlipActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
    }

    /**
     * Loads the supplier list for the current user into a local list and binds it to the given
     * dropdown. ArrayAdapter displays each SupplierSpnListModel through its toString.
     */
    private void getSupplierSpinnerData(AutoCompleteTextView supplierDropdown) {
        ArrayList<SupplierSpnListModel> supplierSpnListModels = new ArrayList<>();
        supplierSpnListModels.clear();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.getSupplierSpnListResponseCall(Utils.getApiHeaders(), SharedPrefRepo.getInstance(getApplicationContext()).getUserId()).enqueue(new Callback<SupplierSpnListResponse>() {
            @Override
            public void onResponse(@NonNull Call<SupplierSpnListResponse> call, @NonNull Response<SupplierSpnListResponse> response) {
                if (response.code() == 200) {
                    SupplierSpnListResponse slr = response.body();
                    if (slr.getStatus().equals(true)) {
                        // Cleared again just before filling, so only this response's rows are
                        // shown.
                        supplierSpnListModels.clear();
                        for (int i = 0; i < slr.getData().size(); i++) {
                            SupplierSpnListModel supplierSpnListModel = new SupplierSpnListModel();
                            supplierSpnListModel.setId(slr.getData().get(i).getId());
                            supplierSpnListModel.setName(slr.getData().get(i).getName());
                            supplierSpnListModels.add(supplierSpnListModel);
                        }

                        ArrayAdapter<SupplierSpnListModel> adapter = new ArrayAdapter<>(EditSlipActivity.this, android.R.layout.simple_spinner_dropdown_item, supplierSpnListModels);

                        supplierDropdown.setAdapter(adapter);

                    } else {
                        Log.e("SupplierSpn", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse mError;
                    try {
                        mError = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(EditSlipActivity.this, "" + mError.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        // handle failure to read error
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<SupplierSpnListResponse> call, @NonNull Throwable t) {
                if (t instanceof IOException) {
                    Toast.makeText(EditSlipActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
    }

    /**
     * Builds the update payload from every current line and posts it. A "request" submit with two
     * lines sends user_id, work_id, approval_status 1, request_id, items (two objects) and type.
     * An "order" submit replaces request_id with supplier, invoice_number, vehicle_number and
     * order_id.
     */
    private void postPurchaseSlipDataApiCall(String supplier, String invoiceNo, String vehicle) {
        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        sendItems.clear();
        // Each line keeps its server item id when it was loaded, which lets the server tell
        // existing lines from added ones.
        for (MaterialListModel item : modelArrayList) {
            sendItems.add(new SendItems(item.getItemId(), item.getMaterialId(), item.getQty(), item.getDescription()));
            Log.i("_XXX", item.getMaterialName() + " " + item.getDescription() + "  " + item.getQty());
        }
        try {
            Gson gson = new GsonBuilder().create();
            // Gson serialises SendItems by field name, so the item keys are item_id, material_id,
            // quantity and description.
            JsonArray itemsJson = gson.toJsonTree(sendItems).getAsJsonArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", sharedPrefRepo.getUserId());
            jsonObject.put("work_id", sharedPrefRepo.getProjectId());
            jsonObject.put("approval_status", 1);
            if (submitType.equals("order")) {
                jsonObject.put("supplier", supplier);
                jsonObject.put("invoice_number", invoiceNo);
                jsonObject.put("vehicle_number", vehicle);
                jsonObject.put("order_id", slipId);
            } else jsonObject.put("request_id", slipId);
            // The Gson array is re-parsed into an org.json JSONArray so that items nest as a real
            // JSON array inside this JSONObject.
            jsonObject.put("items", new JSONArray(itemsJson.toString()));
            jsonObject.put("type", submitType);

            apiInterface.postUpdateOrder(Utils.getApiHeaders(), jsonObject.toString()).enqueue(new Callback<ErrorResponse>() {
                @SuppressLint("SimpleDateFormat")
                @Override
                public void onResponse(@NonNull Call<ErrorResponse> call, @NonNull Response<ErrorResponse> response) {
                    Log.e("Response", "call");
                    // Success means a 201 with status true. The flags reuse the existing
                    // PurchaseSlipActivity in the back stack, clear this screen above it and open
                    // the requests tab.
                    if (response.code() == 201) {
                        if (response.body().getStatus().equals(true)) {
                            Utils.shortToast(EditSlipActivity.this, "Request updated successfully");
                            startActivity(new Intent(EditSlipActivity.this, PurchaseSlipActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra("TAB_NAME", "REQUESTS")
                                    .putStringArrayListExtra("ICONS", icons));
                        } else {
                            Log.e("PurchaseSlipAddition", "Failed");
                        }
                    } else if (response.code() == 400) {
                        Log.e("Response", "400");
                        Gson gson = new GsonBuilder().create();
                        ErrorResponse mError;
                        try {
                            mError = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                            Toast.makeText(EditSlipActivity.this, "" + mError.getMessage(), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            // handle failure to read error
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ErrorResponse> call, @NonNull Throwable t) {
                    Log.e("Response", "fail");
                    if (t instanceof IOException) {
                        Toast.makeText(EditSlipActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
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
     * Posts an approval decision for one request. The reject button passes 2. A failure while
     * building the JSON is only printed, and the call still goes out with whatever keys were
     * added.
     */
    void postRequestApproval(String requestId, int approvalStatus) {
        Log.i("_XXX", "Rejected");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("request_id", requestId);
            jsonObject.put("user_id", SharedPrefRepo.getInstance(getApplicationContext()).getUserId());
            jsonObject.put("approval", approvalStatus);

        } catch (Exception e) {
            e.printStackTrace();
        }

        apiInterface.postRequestApproval(Utils.getApiHeaders(), jsonObject.toString()).enqueue(new Callback<ErrorResponse>() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onResponse(@NonNull Call<ErrorResponse> call, @NonNull Response<ErrorResponse> response) {
                // Only a 201 is acted on. Other codes give no message and leave the screen as it
                // is.
                if (response.code() == 201) {
                    if (response.body().getStatus().equals(true)) {
                        // Shows the success toast and returns to PurchaseSlipActivity on the
                        // requests tab, with the same flags as a submit.
                        runOnUiThread(() -> {
                            Utils.shortToast(EditSlipActivity.this, "Request status updated successfully");
                            startActivity(new Intent(EditSlipActivity.this, PurchaseSlipActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra("TAB_NAME", "REQUESTS")
                                    .putStringArrayListExtra("ICONS", icons));
                        });
                    } else {
                        Utils.shortToast(EditSlipActivity.this, "Something went wrong");
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ErrorResponse> call, @NonNull Throwable t) {
                // Every transport or conversion failure gets the same generic toast.
                Utils.shortToast(EditSlipActivity.this, "Something went wrong");
            }
        });
    }

    /**
     * Loads the slip's existing lines for the current user and project, always asking for type
     * "request", and appends them to modelArrayList.
     */
    private void getPurchaseSlipMaterialsApiCall(ConstraintLayout container) {
        SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.getPurchaseSlipMaterialListResponseCall(Utils.getApiHeaders(), sharedPrefRepo.getUserId(), sharedPrefRepo.getProjectId(), slipId, "request").enqueue(new Callback<PurchaseSlipMaterialListResponse>() {
            @Override
            public void onResponse(@NonNull Call<PurchaseSlipMaterialListResponse> call, @NonNull Response<PurchaseSlipMaterialListResponse> response) {
                if (response.code() == 200) {
                    // The container is shown on any 200, even when status is false and no lines
                    // are added.
                    container.setVisibility(View.VISIBLE);
                    PurchaseSlipMaterialListResponse responses = response.body();
                    if (responses.getStatus().equals(true)) {
                        // Example: three items give three appended models. With zero items
                        // rvAdapter stays null, and the add dialog later creates it.
                        for (PurchaseSlipMaterialListResponse.Item item : responses.getItems()) {
                            MaterialListModel model = new MaterialListModel();
                            model.setItemId(item.getItemId());
                            model.setMaterialId(item.getMaterialId());
                            model.setUnitId(item.getUnitId());
                            model.setMaterialName(item.getMaterialName());
                            model.setUnitName(item.getUnitName());
                            model.setQty(item.getQuantity());
                            model.setDescription(item.getDescription());

                            modelArrayList.add(model);
                            // A new adapter is bound on each pass, all wrapping the same list, so
                            // the one left after the loop shows every line.
                            rvAdapter = new SlipMaterialRVAdapter(modelArrayList);
                            recyclerView.setAdapter(rvAdapter);
                        }
                    } else {
                        Log.e("PurchaseSlip", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse mError;
                    try {
                        mError = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Utils.shortToast(EditSlipActivity.this, "" + mError.getMessage());
                    } catch (IOException e) {
                        // handle failure to read error
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<PurchaseSlipMaterialListResponse> call, @NonNull Throwable t) {
                // An IOException means the request never completed. Anything else is a response
                // that could not be converted.
                if (t instanceof IOException) {
                    Utils.shortToast(EditSlipActivity.this, "Network failure");
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
    }

    /**
     * Wire shape of one submitted line. Gson uses these field names as the JSON keys, so renaming
     * a field changes the payload. A plain GsonBuilder leaves a null field out of that item's
     * JSON.
     */
    private class SendItems {
        private String item_id = "";
        private String material_id = "";
        private String quantity = "";
        private String description = "";

        public SendItems(String item_id, String material_id, String quantity, String description) {
            this.item_id = item_id;
            this.material_id = material_id;
            this.quantity = quantity;
            this.description = description;
        }

        private String getMaterial_id() {
            return material_id;
        }

        private String getQuantity() {
            return quantity;
        }

        public String getDescription() {
            return description;
        }

        public String getItem_id() {
            return item_id;
        }
    }

    /**
     * Lists the lines of the shared list and opens an edit dialog from each row's icon. It holds
     * the activity's list itself, so a delete or save here changes what the next submit sends.
     */
    public class SlipMaterialRVAdapter extends RecyclerView.Adapter<SlipMaterialRVAdapter.ViewHolder> {
        private final ArrayList<MaterialListModel> resultArrayList;

        SlipMaterialRVAdapter(ArrayList<MaterialListModel> resultArrayList) {
            this.resultArrayList = resultArrayList;
        }

        @NonNull
        @Override
        public SlipMaterialRVAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_material_list, parent, false);
            return new SlipMaterialRVAdapter.ViewHolder(view);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(@NonNull SlipMaterialRVAdapter.ViewHolder holder, int position) {

            holder.tvMaterialName.setText(resultArrayList.get(position).getMaterialName());
            holder.tvUnitName.setText(resultArrayList.get(position).getUnitName());
            holder.tvQty.setText(resultArrayList.get(position).getQty());

            // Every row gets the edit icon, whether its line was loaded from the server or added
            // in the dialog.
            holder.infoImage.setImageDrawable(ContextCompat.getDrawable(EditSlipActivity.this, R.drawable.ic_edit));

            // The dialog is filled from the row's current values at tap time and acts on the
            // position captured when the row was bound.
            holder.infoImage.setOnClickListener(v -> {
                View view = LayoutInflater.from(EditSlipActivity.this).inflate(R.layout.pop_up_edit_material, null, false);
                AlertDialog dialog = new AlertDialog.Builder(EditSlipActivity.this)
                        .setView(view)
                        .setNegativeButton("CLOSE", (dialogInterface, i) -> dialogInterface.dismiss())
                        .create();

                ((TextView) view.findViewById(R.id.material_name)).setText(resultArrayList.get(position).getMaterialName());
                ((TextView) view.findViewById(R.id.tv_unit)).setText(resultArrayList.get(position).getUnitName());

                EditText et_qty = view.findViewById(R.id.et_qty);
                EditText et_description = view.findViewById(R.id.am_description_et);
                et_qty.setText(resultArrayList.get(position).getQty());
                et_description.setText(resultArrayList.get(position).getDescription());

                view.findViewById(R.id.mbtn_delete).setOnClickListener(view1 -> {
                    // After the removal, a full rebind refreshes every row's captured position, so
                    // later taps act on the right entries. For example, deleting position 0 of
                    // three moves the old position 1 to 0.
                    resultArrayList.remove(position);
                    notifyDataSetChanged();
                    dialog.dismiss();
                });

                view.findViewById(R.id.mbtn_save).setOnClickListener(view1 -> {
                    // The same model object is changed in place. Quantity and description are
                    // stored as typed, with no trimming or empty check.
                    MaterialListModel item = resultArrayList.get(position);
                    item.setDescription(et_description.getText().toString());
                    item.setQty(et_qty.getText().toString());
                    notifyDataSetChanged();
                    dialog.dismiss();
                });

                dialog.show();
            });
        }

        @Override
        public int getItemCount() {
            return resultArrayList.size();
        }

        /**
         * Caches the four row views. The mat_desc_btn image serves as the row's edit button.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvMaterialName, tvUnitName, tvQty;
            final ImageView infoImage;

            ViewHolder(View itemView) {
                super(itemView);
                tvMaterialName = itemView.findViewById(R.id.tv_material_name);
                tvUnitName = itemView.findViewById(R.id.tv_unit_name);
                tvQty = itemView.findViewById(R.id.tv_qty);
                infoImage = itemView.findViewById(R.id.mat_desc_btn);
            }
        }
    }
}
