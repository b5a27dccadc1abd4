/*
 * Collects material lines for a purchase slip (type "order"), a purchase request or a purchase
 * bill, and posts them with the type's header fields as one JSON body. onCreateView wires the
 * views and starts loading suppliers, debit accounts, payment modes and tax percentages. Lines
 * come from a single-material dialog or a per-category dialog and live in
 * materialListModelArrayList, which MaterialRVAdapter shows and edits through the same list
 * object. A float running total follows each add, edit and delete made in the single-material and
 * edit dialogs. Submit checks the type's required fields, maps the lines to SendItems and posts
 * them; a 201 reply opens PurchaseSlipActivity.
 */
package com.zallador.smartbuild.ui.purchaseslip;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.DropDownSpnListModels;
import com.zallador.smartbuild.model.MaterialListModel;
import com.zallador.smartbuild.model.MaterialSpnListModel;
import com.zallador.smartbuild.model.SupplierSpnListModel;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.CategoryMaterialResponse;
import com.zallador.smartbuild.retrofitResponse.DropDownListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.MaterialSpnListResponse;
import com.zallador.smartbuild.retrofitResponse.SupplierSpnListResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * State lives in fields that the dialogs and Retrofit callbacks read and write: the material
 * lines, the running total, the chosen type, the last material picked in the add dialog, and the
 * category dialog's selection and typed quantities. On Android, Retrofit's enqueue delivers
 * replies on the main thread, so the callbacks touch views and these fields directly.
 */
public class AddPurchaseSlipFragment extends Fragment {

    /**
     * Argument key for the project id. The icons list is stored under the literal key "ICONS",
     * both here and in the intent sent after a successful post.
     */
    private static final String PROJECT_ID = "projectID";

    private EditText etInvoiceNumber, etVehicleNumber, etTotalAmount, etPaidAmount;
    private TextView tvPurchaseBillDate, paidDate;
    private SpinKitView spinKitView;
    private AutoCompleteTextView supplierDropdown;
    private Spinner debitAcDropDown, paymentModeDropdown;
    private LinearLayout bottomLayout;

    private Activity activity;
    /**
     * Name of the preferences file that the post, dropdown and material-list calls read "userID"
     * from; a missing key yields an empty string.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    private String projectID;
    /**
     * Type names that decide which radio buttons show. onCreateView checks this list for "SLIPS",
     * "REQUESTS" and "BILLS", and a successful post passes it on to PurchaseSlipActivity.
     */
    private ArrayList<String> icons;
    private MaterialRVAdapter materialRVAdapter;
    /**
     * Tax percentage strings from the dropdown call. The field stays null until that reply
     * arrives, so a spinner given it before then has no selected item. The add dialog then stores
     * tax "0", and the edit dialog keeps the line's tax.
     */
    private ArrayAdapter<String> taxPercentArrayAdapter;
    private ArrayAdapter<DropDownListResponse.Tax> newTaxPercentAdapter;
    /**
     * Set true after the first successful material-list reply and never reset in this class. The
     * add dialog ignores picks until it is true.
     */
    private boolean materialSpinnerInitialized = false;
    private final List<DropDownSpnListModels> accountSpnListModels = new ArrayList<>();
    private final List<DropDownSpnListModels> paymentSpnListModels = new ArrayList<>();
    private final ArrayList<SupplierSpnListModel> supplierSpnListModels = new ArrayList<>();
    private final ArrayList<MaterialSpnListModel> materialSpnListModels = new ArrayList<>();
    /**
     * submitType is "order" (the slip radio), "request" or "bill", and it picks both the visible
     * fields and the JSON sent. The selected* fields hold the last material picked in the add
     * dialog and keep their values after that dialog closes.
     */
    private String submitType = "order", selectedMaterialID, selectedMaterialName;
    private String selectedUnitID, selectedUnitName, selectedUnitPrice;

    /**
     * Running total shown in the amount field. Each line adds qty × price plus qty × price / 100 ×
     * tax: qty 2, price 50 and tax 18 give 100 + 18 = 118. Adding lines through the category
     * dialog does not change it, and clear-all sets it back to 0. It is a separate value from the
     * totalAmount string that submit reads from the field.
     */
    private float totalAmount = 0;

    /**
     * The material lines to submit. MaterialRVAdapter keeps this same list object, so the
     * fragment's add and clear and the adapter's remove all change one list. Each change is
     * followed by notifyDataSetChanged.
     */
    private final ArrayList<MaterialListModel> materialListModelArrayList = new ArrayList<>();
    /**
     * Names of the materials from the last material-list reply, in reply order. The list backs the
     * add dialog's dropdown and its submit check.
     */
    private final List<String> spnList = new ArrayList<>();

    /**
     * Category picked in the category dialog. It is null while no dialog is open and before the
     * first selection. RVAdapter reads it on every call, so it must be set before an RVAdapter is
     * created.
     */
    private CategoryMaterialResponse.CategoryItem mCategoryItem;
    private RVAdapter rvAdapter;
    /**
     * Quantity text typed in the category dialog, keyed by material id. Only non-empty text is
     * stored. The map is cleared on each category change, so quantities apply to the current
     * category only.
     */
    private final Map<String, String> etValues = new HashMap<>();

    public AddPurchaseSlipFragment() {
    }

    /**
     * Packs the project id and the type names into the arguments that onCreate reads back.
     */
    public static AddPurchaseSlipFragment newInstance(String projectID, ArrayList<String> icons) {
        AddPurchaseSlipFragment fragment = new AddPurchaseSlipFragment();
        Bundle args = new Bundle();
        args.putString(PROJECT_ID, projectID);
        args.putStringArrayList("ICONS", icons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w("FRAGMENT_TAG", this.getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        // Cached for the toasts, adapters and preferences used later from dialogs and network
        // callbacks.
        activity = getActivity();
        if (getArguments() != null) {
            projectID = getArguments().getString(PROJECT_ID);
            icons = getArguments().getStringArrayList("ICONS");
        }
    }


    /**
     * Opens a date picker set to today and writes the pick into the purchase bill date field,
     * which the post sends as bill_date. Calendar months count from 0, hence month1 + 1: a pick in
     * March arrives as 2 and shows as 3. Day, month and year fill the string resource's format in
     * that order.
     */
    private void purchaseBillDateOnClick() {
        // Get Current Date
        final Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                (view, year1, month1, dayOfMonth) -> tvPurchaseBillDate.setText(String.format(getResources().getString(R.string.set_text_date_format), dayOfMonth, month1 + 1, year1)), year, month, day);

        datePickerDialog.show();
    }

    /**
     * Builds the items and posts them for the current type. Each line becomes a SendItems with
     * material id, quantity, description and tax; unit price is set for bills only. An order needs
     * a matched supplier. A request needs none and passes nulls, which the post leaves out for
     * requests. A bill needs a matched supplier, a paid amount and, unless that amount is "0", a
     * paid date that Utils.dateMatcher accepts. An empty line list shows a material prompt
     * instead.
     */
    private void mbtnSubmitOnClick() {

        SupplierSpnListModel supplierSpnListModel = null;

        // Matches the typed supplier text exactly against the loaded names. The loop does not stop
        // at a match, so with repeated names the last one wins; text that matches no name leaves
        // the model null.
        for (SupplierSpnListModel supplierModel : supplierSpnListModels) {
            if (supplierModel.getName().equals(supplierDropdown.getText().toString())) {
                supplierSpnListModel = supplierModel;
            }
        }

        String invoiceNumber = etInvoiceNumber.getText().toString().trim();
        String vehicleNumber = etVehicleNumber.getText().toString().trim();
        // The amount field's text, not the float running total, is what gets sent as
        // total_billed_amount.
        String totalAmount = etTotalAmount.getText().toString().trim();

        if (materialListModelArrayList != null && materialListModelArrayList.size() > 0) {
            ArrayList<SendItems> sendItems = new ArrayList<>();

            for (int i = 0; i < materialListModelArrayList.size(); i++) {
                SendItems si = new SendItems();
                si.setMaterial_id(materialListModelArrayList.get(i).getMaterialId());
                si.setQuantity(materialListModelArrayList.get(i).getQty());
                si.setDescription(materialListModelArrayList.get(i).getDescription());
                si.setTax_percent(materialListModelArrayList.get(i).getTaxPercent());
                // Outside bills, unit_price keeps the constructor's empty string.
                if (submitType.equals("bill")) {
                    si.setUnit_price(materialListModelArrayList.get(i).getUnitPrice());
                }
                sendItems.add(si);
            }

            // Branch order matters. A request is accepted with or without a supplier, while an
            // order or a bill without a matched supplier falls through to the final else.
            if (supplierSpnListModel != null && submitType.equals("order")) {
                String selectedSupplierId = supplierSpnListModel.getId();
                postPurchaseSlipDataApiCall(selectedSupplierId, invoiceNumber, vehicleNumber, totalAmount, sendItems);
            } else if (submitType.equals("request")) {
                postPurchaseSlipDataApiCall(null, null, null, null, sendItems);
            } else if (supplierSpnListModel != null && submitType.equals("bill")) {
                String selectedSupplierId = supplierSpnListModel.getId();
                if (etPaidAmount.getText().length() == 0) {
                    Utils.shortToast(activity, "Enter paid amount");
                    return;
                }
                // The check is on the exact text "0": a paid amount of "0" needs no date, while
                // any other text, such as "5", needs one.
                if (!etPaidAmount.getText().toString().equals("0") && !Utils.dateMatcher(paidDate.getText().toString())) {
                    Utils.shortToast(activity, "Select paid date");
                    return;
                }
                postPurchaseSlipDataApiCall(selectedSupplierId, invoiceNumber, vehicleNumber, totalAmount, sendItems);
            } else {
                // Reached by an order or a bill whose supplier text matched no loaded supplier.
                Toast.makeText(activity, "Please select a supplier", Toast.LENGTH_SHORT).show();
            }
        } else Toast.makeText(activity, "Please add material before submit", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the category dialog. It loads the categories, shows the chosen category's materials
     * with one quantity field each, and on submit appends one line per material with a non-zero
     * quantity. Lines added here get no unit price or tax from this dialog and leave the running
     * total unchanged.
     */
    private void addCategoryMaterialDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.pop_up_add_material_category, null, false);

        // setCancelable(false) leaves CLOSE and submit as the only ways out, and both of them null
        // rvAdapter and mCategoryItem. Without that reset, the next dialog's first selection would
        // take the else branch in onItemSelected. It would then notify the old adapter, which is
        // bound to the previous dialog's RecyclerView, and the new list would stay empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity()).setView(contentView).setNegativeButton("CLOSE", (dialogInterface, which) -> {
            dialogInterface.dismiss();
            rvAdapter = null;
            mCategoryItem = null;
        }).setCancelable(false);
        AlertDialog dialog = builder.create();

        dialog.show();
        Window window = dialog.getWindow();
        // Clearing these window flags lets the dialog's quantity and description fields take focus
        // and raise the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // The reply arrives later. Until then mCategoryItem stays null, and the submit handler
        // below returns without adding anything.
        getCategoryMaterials(contentView);

        contentView.findViewById(R.id.submit).setOnClickListener(v -> {
            // Until the categories have loaded no category is selected, and nothing is added.
            if (mCategoryItem == null) return;
            // Walks every material of the current category, not only the ones given a quantity.
            // Missing quantities become "0" and are skipped.
            for (CategoryMaterialResponse.CategoryItem.MaterialItem materialItem : mCategoryItem.getMaterials()) {
                String qty;
                if (etValues.get(materialItem.getMaterialId()) != null)
                    qty = etValues.get(materialItem.getMaterialId());
                else qty = "0";

                MaterialListModel materialListModel = new MaterialListModel();
                materialListModel.setMaterialId(materialItem.getMaterialId());
                materialListModel.setMaterialName(materialItem.getMaterialName());
                materialListModel.setUnitId(materialItem.getUnitId());
                materialListModel.setUnitName(materialItem.getUnitName());
                // Every line added in one submit gets the same description, taken from the
                // dialog's single description field.
                materialListModel.setDescription(((EditText) contentView.findViewById(R.id.am_description_et)).getText().toString());

                if (qty.equals("")) {
                    qty = "0";
                }
                materialListModel.setQty(qty);

                // Only the exact text "0" is skipped. A blank or untouched field has already been
                // turned into "0" above.
                if (!materialListModel.getQty().equals("0")) materialListModelArrayList.add(materialListModel);
                materialRVAdapter.notifyDataSetChanged();
            }

            Toast.makeText(activity, "Items added successfully", Toast.LENGTH_SHORT).show();
            // Dismissing and nulling both fields leaves the same state that CLOSE leaves, so the
            // next dialog starts with a fresh adapter.
            dialog.dismiss();
            rvAdapter = null;
            mCategoryItem = null;
        });
    }

    /**
     * Fetches the user's categories with their materials and fills the dialog's category spinner.
     * Choosing a category shows its materials in the dialog's list through RVAdapter. The dialog's
     * loader hides once any reply or failure arrives.
     */
    private void getCategoryMaterials(View contentView) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Call<CategoryMaterialResponse> call = apiInterface.getCategoryMaterialsCall(Utils.getApiHeaders(), SharedPrefRepo.getInstance(requireActivity().getApplicationContext()).getUserId());
        call.enqueue(new Callback<CategoryMaterialResponse>() {
            @Override
            public void onResponse(Call<CategoryMaterialResponse> call, Response<CategoryMaterialResponse> response) {
                // Closing the dialog and leaving the screen or its tab before the reply removes
                // this fragment.
                if (!isAdded()) return;
                // Only a 200 fills the spinner. Other codes hide the loader and show the error
                // text built by Utils.errorResponseBuilder.
                if (response.code() == 200) {
                    CategoryMaterialResponse categoryMaterialResponse = response.body();

                    Spinner spinner = contentView.findViewById(R.id.material_dropdown);

                    // The adapter holds the categories as an array in reply order, and the
                    // selection listener reads them back by position.
                    ArrayAdapter<CategoryMaterialResponse.CategoryItem> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, categoryMaterialResponse.getData().toArray(new CategoryMaterialResponse.CategoryItem[0]));
                    spinner.setAdapter(adapter);
                    contentView.findViewById(R.id.spin_kit).setVisibility(View.GONE);

                    RecyclerView rv = contentView.findViewById(R.id.cat_materials_rv);
                    rv.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));

                    // A Spinner reports its first item as selected once it has an adapter and is
                    // laid out, so the first category's materials show without a tap.
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // Drops the quantities typed for the previous category; the rebind
                            // then shows the new rows empty.
                            etValues.clear();

                            // The first selection creates the adapter, and its constructor reads
                            // mCategoryItem, so the item is stored first. Later selections swap
                            // the item and rebind the existing adapter.
                            if (mCategoryItem == null) {
                                mCategoryItem = adapter.getItem(position);
                                rvAdapter = new RVAdapter();
                                rv.setAdapter(rvAdapter);
                            } else {
                                mCategoryItem = adapter.getItem(position);
                                rvAdapter.notifyDataSetChanged();
                            }

                            Log.w("_TAG", "adapter set" + adapter.getItem(position).getMaterials().size());
                            // Sizing the view cache to the material count keeps rows scrolled off
                            // screen in the cache instead of recycling them, so their fields and
                            // watchers stay in place.
                            rv.setItemViewCacheSize(adapter.getItem(position).getMaterials().size());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } else {
                    contentView.findViewById(R.id.spin_kit).setVisibility(View.GONE);
                    Utils.shortToast(activity, Utils.errorResponseBuilder(response));
                }
            }

            @Override
            public void onFailure(Call<CategoryMaterialResponse> call, Throwable t) {
                // A network or conversion failure hides the loader and shows a generic message. No
                // category gets selected, so submit adds nothing.
                contentView.findViewById(R.id.spin_kit).setVisibility(View.GONE);
                Utils.shortToast(activity, "Something went wrong");
            }
        });
    }

    /**
     * Inflates the form, wires the type radios, buttons and dropdowns, applies the allowed types
     * from icons, and starts the supplier and dropdown loads. The type listener is registered
     * before any radio is checked in code, so each check made in code also runs it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_purchase_slip, container, false);
        spinKitView = view.findViewById(R.id.spin_kit);

        // Clear-all asks for confirmation only when there are lines. Confirming empties the shared
        // list, rebinds it and resets the total. The field then shows "0.0", because
        // String.valueOf of a float 0 gives that text.
        view.findViewById(R.id.faps_clear_all_btn).setOnClickListener(v -> {
            if (!materialListModelArrayList.isEmpty()) {
                new AlertDialog.Builder(requireActivity()).setMessage("Do you want to clear the cart?")
                        .setPositiveButton("CLEAR", (dialog, which) -> {
                            materialListModelArrayList.clear();
                            materialRVAdapter.notifyDataSetChanged();
                            totalAmount = 0;
                            etTotalAmount.setText(String.valueOf(totalAmount));
                        })
                        .setNegativeButton("CANCEL", (dialog, which) -> dialog.dismiss())
                        .create()
                        .show();
            }
        });

        bottomLayout = view.findViewById(R.id.bottom_layout);
        RecyclerView materialRv = view.findViewById(R.id.rv_material);
        MaterialButton addMaterialButton = view.findViewById(R.id.mbtn_add_material);
        MaterialButton submitButton = view.findViewById(R.id.mbtn_submit);
        MaterialButton addCategoryButton = view.findViewById(R.id.faps_add_category_material);
        supplierDropdown = view.findViewById(R.id.supplier_dropdown);
        tvPurchaseBillDate = view.findViewById(R.id.tv_purchase_bill_date);
        paidDate = view.findViewById(R.id.tv_bill_date);
        etVehicleNumber = view.findViewById(R.id.et_vehicle_no);
        etInvoiceNumber = view.findViewById(R.id.et_invoice_no);
        etTotalAmount = view.findViewById(R.id.et_inv_amount);
        etPaidAmount = view.findViewById(R.id.et_paid_amount);
        debitAcDropDown = view.findViewById(R.id.debit_ac_dropdown);
        paymentModeDropdown = view.findViewById(R.id.payment_mode_dropdown);

        // The paid date comes from Utils.showDatePicker. For bills, submit checks it with
        // Utils.dateMatcher unless the paid amount is "0".
        paidDate.setOnClickListener(v -> Utils.showDatePicker(requireActivity(), paidDate));

        // Focusing the supplier field opens its list at once instead of waiting for typing.
        supplierDropdown.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                supplierDropdown.showDropDown();
            }
        });

        RadioButton slipRadio = view.findViewById(R.id.slip_rd);
        RadioButton requestRadio = view.findViewById(R.id.request_rd);
        RadioButton billRadio = view.findViewById(R.id.bill_rd);
        RadioGroup typeRg = view.findViewById(R.id.type_rg);
        // Each case sets submitType and the fields that type uses. Orders show supplier, invoice,
        // vehicle and an editable amount, and requests hide all of them. Bills show them with the
        // amount locked to the running total, show bottom_layout and hide the category button.
        typeRg.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.slip_rd:
                    submitType = "order";
                    etVehicleNumber.setVisibility(View.VISIBLE);
                    etInvoiceNumber.setVisibility(View.VISIBLE);
                    supplierDropdown.setVisibility(View.VISIBLE);
                    etTotalAmount.setVisibility(View.VISIBLE);
                    // Re-enabled here because the bill case disables it; the request case leaves
                    // the enabled state as it was.
                    etTotalAmount.setEnabled(true);
                    bottomLayout.setVisibility(View.GONE);
                    addCategoryButton.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.select_supplier_title).setVisibility(View.VISIBLE);
                    break;
                case R.id.request_rd:
                    submitType = "request";
                    etVehicleNumber.setVisibility(View.GONE);
                    etInvoiceNumber.setVisibility(View.GONE);
                    supplierDropdown.setVisibility(View.GONE);
                    etTotalAmount.setVisibility(View.GONE);
                    addCategoryButton.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    view.findViewById(R.id.select_supplier_title).setVisibility(View.GONE);
                    break;
                case R.id.bill_rd:
                    submitType = "bill";
                    etVehicleNumber.setVisibility(View.VISIBLE);
                    etInvoiceNumber.setVisibility(View.VISIBLE);
                    supplierDropdown.setVisibility(View.VISIBLE);
                    etTotalAmount.setVisibility(View.VISIBLE);
                    // For bills the amount comes only from the running total, so the field is not
                    // editable.
                    etTotalAmount.setEnabled(false);
                    bottomLayout.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.select_supplier_title).setVisibility(View.VISIBLE);
                    addCategoryButton.setVisibility(View.GONE);
                    break;
            }
        });

        // Each check hides a type the user may not add and checks one that stays shown. The
        // listener is registered first so that setChecked also updates field visibility.
        if (!icons.contains("SLIPS")) {
            slipRadio.setVisibility(View.GONE);
            requestRadio.setChecked(true);
        }

        // Worked trace for icons holding only "BILLS": the first check hides the slip radio and
        // checks request. This check hides request and checks bill, and the third leaves bill
        // alone, so the type ends as "bill".
        if (!icons.contains("REQUESTS")) {
            requestRadio.setVisibility(View.GONE);
            billRadio.setChecked(true);
        }
        // With "SLIPS" and "REQUESTS" but no "BILLS", this hides the bill radio and checks slip,
        // so the type starts as "order".
        if (!icons.contains("BILLS")) {
            billRadio.setVisibility(View.GONE);
            (icons.contains("SLIPS") ? slipRadio : requestRadio).setChecked(true);
        }


        TextView noItemsText = view.findViewById(R.id.no_items_text);
        // The adapter gets the fragment's own list object, so both sides see every add and remove.
        materialRVAdapter = new MaterialRVAdapter(activity, materialListModelArrayList);
        materialRv.setAdapter(materialRVAdapter);
        // Updates the empty-list text on each notifyDataSetChanged, the only notification this
        // list uses. Until the first notification the text keeps the visibility set in the layout.
        materialRVAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (materialListModelArrayList.isEmpty()) {
                    noItemsText.setVisibility(View.VISIBLE);
                } else {
                    noItemsText.setVisibility(View.GONE);
                }
            }
        });

        // rv_material
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);
        // A one-span vertical grid, which lays the lines out as a single column.
        materialRv.setLayoutManager(mLayoutManager);

        // supplier dropdown and account, payment mode and tax lists
        getSupplierSpinnerData(supplierDropdown);

        // Set purchase Bill Date.
        tvPurchaseBillDate.setOnClickListener(v -> purchaseBillDateOnClick());

        // Two of these open dialogs that write into the shared list, and the third submits,
        // reading that list.
        addMaterialButton.setOnClickListener(v -> addMaterialDialogPopUp());
        addCategoryButton.setOnClickListener(v -> addCategoryMaterialDialog());
        submitButton.setOnClickListener(v -> mbtnSubmitOnClick());

        return view;
    }

    //    Add Material PopUp
    private void addMaterialDialogPopUp() {
        // Builds the single-material dialog. It loads the material list, fills the unit and price
        // from the picked material, and on submit appends one line and adds its amount to the
        // running total.
        AlertDialog.Builder materialDialogBuilder = new AlertDialog.Builder(activity);

        View dialogView = getLayoutInflater().inflate(R.layout.pop_up_add_material, null, false);

        AutoCompleteTextView materialDropdown = dialogView.findViewById(R.id.material_dropdown);
        EditText etQty = dialogView.findViewById(R.id.et_qty);
        TextView tvUnit = dialogView.findViewById(R.id.tv_unit);
        EditText amDescription = dialogView.findViewById(R.id.am_description_et);
        LinearLayout unitPriceLl = dialogView.findViewById(R.id.up_layout);
        EditText etUnitPrice = dialogView.findViewById(R.id.am_up_et);
        Spinner taxPercentDropdown = dialogView.findViewById(R.id.tax_percent_dropdown);
        // The tax adapter may still be null here if the dropdown reply has not arrived; the
        // spinner then has no selected item.
        taxPercentDropdown.setAdapter(taxPercentArrayAdapter);
        MaterialButton submitBtn = dialogView.findViewById(R.id.mbtn_submit);
        SpinKitView spin = dialogView.findViewById(R.id.spin_kit);

        // The price row shows for bills only, but the price field is filled on every pick. So
        // orders and requests also count the catalogue price in the running total.
        if (submitType.equals("bill")) unitPriceLl.setVisibility(View.VISIBLE);

        materialDialogBuilder.setNegativeButton("Close", (dialog, which) -> dialog.dismiss());
        materialDialogBuilder.setView(dialogView);
        AlertDialog materialDialog = materialDialogBuilder.create();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's attributes and sets both sizes to MATCH_PARENT so the dialog fills
        // the screen.
        lp.copyFrom(materialDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        materialDialog.getWindow().setAttributes(lp);
        // A tap outside is ignored; the dialog closes through Close or a successful submit.
        materialDialog.setCanceledOnTouchOutside(false);

        // material spinner
        getMaterialSpinnerData(materialDropdown, spin);
        // Tapping the field opens the list without any typing.
        materialDropdown.setOnClickListener(v -> materialDropdown.showDropDown());

        // Finds the picked material by its display name and takes the first match. The names come
        // from spnList, which is rebuilt from materialSpnListModels, so a pick made from the list
        // finds its model.
        materialDropdown.setOnItemClickListener((parent, view, position, id) -> {
            String materialName = materialDropdown.getText().toString();
            MaterialSpnListModel model = null;
            for (MaterialSpnListModel m : materialSpnListModels) {
                if (m.getMaterialName().equals(materialName)) {
                    model = m;
                    break;
                }
            }

            // Before the first load, or when no model is found, the earlier selection stays as it
            // was.
            if (materialSpinnerInitialized && model != null) {
                Log.w("PSS", "ITEM SELECTED " + model.getMaterialName());
                selectedMaterialID = model.getMaterialId();
                selectedMaterialName = model.getMaterialName();
                selectedUnitID = model.getUnitId();
                selectedUnitName = model.getUnitName();
                selectedUnitPrice = model.getUnitPrice();
                tvUnit.setText(selectedUnitName);
                // Prefills the catalogue price, which the user can overwrite when the price row is
                // shown.
                etUnitPrice.setText(selectedUnitPrice);
            }
        });

        submitBtn.setOnClickListener(v -> {
            // The typed text must exactly equal a loaded material name, and the one last picked.
            // The selection fields are fields of the fragment, so they keep values from earlier
            // dialogs; a name typed over a pick, or never picked, is refused.
            if (spnList.contains(materialDropdown.getText().toString()) && materialDropdown.getText().toString().equals(selectedMaterialName)) {
                // A matching name means the pick handler also set this id, unless the model's id
                // was null. In that case nothing is added and no message shows.
                if (selectedMaterialID != null) {
                    String qty = etQty.getText().toString().trim();

                    // A lone point is no quantity yet.
                    if (!qty.replace(".", "").isEmpty()) {
                        // Refuses a second line for a material already in the list, including one
                        // added through the category dialog.
                        for (MaterialListModel m : materialListModelArrayList) {
                            Log.w("_TAG", m.getMaterialId() + "   " + selectedMaterialID);
                            if (m.getMaterialId() != null && m.getMaterialId().equals(selectedMaterialID)) {
                                Utils.shortToast(requireActivity(), "Selected material already exists");
                                return;
                            }
                        }

                        MaterialListModel materialListModel = new MaterialListModel();
                        materialListModel.setMaterialId(selectedMaterialID);
                        materialListModel.setMaterialName(selectedMaterialName);
                        materialListModel.setUnitId(selectedUnitID);
                        materialListModel.setUnitName(selectedUnitName);
                        // An empty price, or a lone point, keeps the model's "0", so the total
                        // below still parses.
                        if (!etUnitPrice.getText().toString().trim().replace(".", "").isEmpty())
                            materialListModel.setUnitPrice(etUnitPrice.getText().toString().trim());
                        materialListModel.setQty(qty);
                        materialListModel.setDescription(amDescription.getText().toString());
                        // getSelectedItem is null when the tax list has not loaded or is empty,
                        // and the line then carries tax "0".
                        Object selectedTax = taxPercentDropdown.getSelectedItem();
                        if (selectedTax == null) {
                            materialListModel.setTaxPercent("0");
                        } else {
                            materialListModel.setTaxPercent(selectedTax.toString());
                        }
                        materialListModelArrayList.add(materialListModel);
                        materialRVAdapter.notifyDataSetChanged();

                        // Worked example: qty "2", price "50" and tax "18" give an amount of 100
                        // and a tax of 100 / 100 × 18 = 18, so the total rises by 118. With the
                        // model's default price "0", a line adds nothing.
                        float amount = Float.parseFloat(materialListModel.getQty()) * Float.parseFloat(materialListModel.getUnitPrice());
                        float taxAmount = amount / 100 * Float.parseFloat(materialListModel.getTaxPercent());

                        totalAmount = totalAmount + amount + taxAmount;
                        etTotalAmount.setText(String.valueOf(totalAmount));
                        Toast.makeText(activity, "Item added successfully", Toast.LENGTH_SHORT).show();
                        materialDialog.dismiss();
                    } else
                        Toast.makeText(activity, "Please enter quantity", Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(activity, "Please select a proper material", Toast.LENGTH_SHORT).show();
        });

        materialDialog.show();
    }

    //material list to post list of item
    private class SendItems {
        /**
         * One object of the posted items array. Gson takes the JSON keys from these field names,
         * so renaming a field renames a key. The no-argument constructor starts every field as "",
         * so a field left unset, such as unit_price outside bills, is sent as an empty string.
         */
        private String material_id, quantity;
        private String description, unit_price;
        private String tax_percent;

        public SendItems() {
            this.material_id = "";
            this.quantity = "";
            this.description = "";
            this.unit_price = "";
            this.tax_percent = "";
        }

        public SendItems(String material_id, String quantity, String description, String unit_price) {
            this.material_id = material_id;
            this.quantity = quantity;
            this.description = description;
            this.unit_price = unit_price;
        }

        private String getMaterial_id() {
            return material_id;
        }

        private void setMaterial_id(String material_id) {
            this.material_id = material_id;
        }

        private String getQuantity() {
            return quantity;
        }

        private void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUnit_price() {
            return unit_price;
        }

        public void setUnit_price(String unit_price) {
            this.unit_price = unit_price;
        }

        public String getTax_percent() {
            return tax_percent;
        }

        public void setTax_percent(String tax_percent) {
            this.tax_percent = tax_percent;
        }
    }

    // Material Item Adapter Class
    public class MaterialRVAdapter extends RecyclerView.Adapter<MaterialRVAdapter.ViewHolder> {

        /**
         * Holds a line's name, unit and quantity views. The edit icon is set once per holder here,
         * not on each bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvMaterialName;
            final TextView tvUnitName;
            final TextView tvQty;
            final ImageView infoView;

            ViewHolder(View itemView) {
                super(itemView);
                tvMaterialName = itemView.findViewById(R.id.tv_material_name);
                tvUnitName = itemView.findViewById(R.id.tv_unit_name);
                tvQty = itemView.findViewById(R.id.tv_qty);
                infoView = itemView.findViewById(R.id.mat_desc_btn);
                infoView.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_edit));
            }

        }

        private final LayoutInflater layoutInflater;
        private final ArrayList<MaterialListModel> resultArrayList;

        /**
         * Keeps the given list itself, not a copy, so the fragment and this adapter share one
         * object.
         */
        MaterialRVAdapter(Context context, ArrayList<MaterialListModel> materialListModels) {
            this.resultArrayList = materialListModels;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.card_material_list, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Binds the line's texts and wires the edit icon and the row tap. The handlers capture
         * this bind's index i. Every change to the list is followed by notifyDataSetChanged, which
         * rebinds the rows, so the captured index stays in step with the list.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {
            holder.tvMaterialName.setText(resultArrayList.get(i).getMaterialName());
            holder.tvUnitName.setText(resultArrayList.get(i).getUnitName());
            holder.tvQty.setText(resultArrayList.get(i).getQty());

            // Opens an edit dialog prefilled with the line's quantity, price, description and tax.
            // It offers delete and save, and each one corrects the running total.
            holder.infoView.setOnClickListener(v -> {
                View contentView = LayoutInflater.from(requireActivity()).inflate(R.layout.pop_up_edit_material, null, false);

                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity()).setView(contentView)
                        .setNegativeButton("CLOSE", (dialog, which) -> dialog.dismiss());
                AlertDialog dialog = builder.create();

                TextView materialName, tvUnitName;
                materialName = contentView.findViewById(R.id.material_name);
                tvUnitName = contentView.findViewById(R.id.tv_unit);

                materialName.setText(resultArrayList.get(i).getMaterialName());
                tvUnitName.setText(resultArrayList.get(i).getUnitName());

                LinearLayout unitTaxLayout = contentView.findViewById(R.id.ut_layout);

                EditText etQty, etUnitPrice, etDesc;
                etQty = contentView.findViewById(R.id.et_qty);
                etUnitPrice = contentView.findViewById(R.id.et_unit_price);
                etDesc = contentView.findViewById(R.id.am_description_et);
                Spinner taxDropdown = contentView.findViewById(R.id.tax_percent_dropdown);
                taxDropdown.setAdapter(taxPercentArrayAdapter);

                // The stored tax text must equal one of the adapter's strings to be found. The
                // position is -1 otherwise, and while the tax list has not loaded.
                int item = taxPercentArrayAdapter == null ? -1 : taxPercentArrayAdapter.getPosition(resultArrayList.get(i).getTaxPercent());
                Log.w("_TAG", resultArrayList.get(i).getTaxPercent() + item);
                taxDropdown.setSelection(item);

                // Price and tax editing is offered for bills only. The hidden fields still hold
                // the line's values, and save writes them back.
                if (!submitType.equals("bill")) unitTaxLayout.setVisibility(View.GONE);

                etQty.setText(resultArrayList.get(i).getQty());
                etUnitPrice.setText(resultArrayList.get(i).getUnitPrice());
                etDesc.setText(resultArrayList.get(i).getDescription());

                // Delete removes the line and subtracts its amount with tax: for qty 2, price 50
                // and tax 18 the total falls by 118. The model is fetched before removal so its
                // values are still at hand.
                contentView.findViewById(R.id.mbtn_delete).setOnClickListener(deleteButton -> {

                    MaterialListModel ml = resultArrayList.get(i);

                    resultArrayList.remove(i);
                    float amount = Float.parseFloat(ml.getQty()) * Float.parseFloat(ml.getUnitPrice());
                    float taxAmount = amount / 100 * Float.parseFloat(ml.getTaxPercent());

                    totalAmount = totalAmount - (amount + taxAmount);
                    etTotalAmount.setText(String.valueOf(totalAmount));

                    notifyDataSetChanged();
                    dialog.dismiss();
                });

                // Save subtracts the old amount, applies the edits, then adds the new amount. A
                // line of qty 2, price 50 and tax 18 changed to qty 3 takes off 118 and adds 150 +
                // 27 = 177, a net rise of 59. The first setText is overwritten by the second.
                contentView.findViewById(R.id.mbtn_save).setOnClickListener(saveButton -> {
                    if (etQty.getText().toString().trim().replace(".", "").isEmpty()) {
                        Toast.makeText(activity, "Please enter quantity", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MaterialListModel ml = resultArrayList.get(i);

                    float oldAmount = Float.parseFloat(ml.getQty()) * Float.parseFloat(ml.getUnitPrice());
                    float oldTaxAmount = oldAmount / 100 * Float.parseFloat(ml.getTaxPercent());
                    totalAmount = totalAmount - (oldAmount + oldTaxAmount);
                    etTotalAmount.setText(String.valueOf(totalAmount));

                    ml.setDescription(etDesc.getText().toString());
                    ml.setQty(etQty.getText().toString());
                    // An empty price, or a lone point, counts as "0"; with no tax list loaded the
                    // line keeps its tax.
                    ml.setUnitPrice(etUnitPrice.getText().toString().replace(".", "").isEmpty() ? "0" : etUnitPrice.getText().toString());
                    if (taxDropdown.getSelectedItem() != null) ml.setTaxPercent(taxDropdown.getSelectedItem().toString());

                    float amount = Float.parseFloat(ml.getQty()) * Float.parseFloat(ml.getUnitPrice());
                    float taxAmount = amount / 100 * Float.parseFloat(ml.getTaxPercent());

                    totalAmount = totalAmount + (amount + taxAmount);
                    etTotalAmount.setText(String.valueOf(totalAmount));
                    notifyDataSetChanged();
                    dialog.dismiss();
                });

                dialog.show();
            });

            // Tapping a row shows the line's description in a popup, or a toast when the
            // description is empty.
            holder.itemView.setOnClickListener(v -> {
                if (resultArrayList.get(i).getDescription().length() > 0) {
                    View contentView = getLayoutInflater().inflate(R.layout.popup_material_description, null, false);
                    TextView tvDescription = contentView.findViewById(R.id.material_desc);
                    tvDescription.setText(resultArrayList.get(i).getDescription());
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
                    alertDialogBuilder.setView(contentView);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else Utils.shortToast(requireActivity(), "No description found!");
            });
        }

        @Override
        public int getItemCount() {
            return resultArrayList.size();
        }
    }

    // Post Data Api Call to send material data
    private void postPurchaseSlipDataApiCall(String selectedSupplierId, String invoiceNumber,
                                             String vehicleNumber, String totalAmount, ArrayList<SendItems> sendItems) {
        // Serialises the items, adds the header fields for the current type and posts the body as
        // one JSON string. The user id comes from the login preferences, and work_id comes from
        // the project id argument.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            Gson gson = new GsonBuilder().create();
            // Gson turns the SendItems list into a JSON tree, which is parsed again into an
            // org.json array so it can sit inside the JSONObject.
            JsonArray itemsJson = gson.toJsonTree(sendItems).getAsJsonArray();
            JSONObject postMessageObject = new JSONObject();

            postMessageObject.put("user_id", sharedPreferences.getString("userID", ""));

            postMessageObject.put("work_id", projectID);
            // Supplier, invoice and purchase date fields go only with orders and bills. Bills also
            // carry the paid fields and the ids of the selected debit account and payment mode,
            // empty when the list has none to select.
            if (submitType.equals("order") || submitType.equals("bill")) {
                postMessageObject.put("supplier", selectedSupplierId);
                postMessageObject.put("invoice_number", invoiceNumber);
                postMessageObject.put("bill_date", tvPurchaseBillDate.getText().toString());
                postMessageObject.put("vehicle_number", vehicleNumber);
                postMessageObject.put("total_billed_amount", totalAmount);
                if (submitType.equals("bill")) {
                    postMessageObject.put("paid_amount", etPaidAmount.getText().toString());
                    postMessageObject.put("paid_date", paidDate.getText().toString());
                    DropDownSpnListModels account = (DropDownSpnListModels) debitAcDropDown.getSelectedItem();
                    String accountId = account == null ? "" : account.getId();
                    postMessageObject.put("debit_acc", accountId);
                    DropDownSpnListModels paymentMode = (DropDownSpnListModels) paymentModeDropdown.getSelectedItem();
                    String paymentModeId = paymentMode == null ? "" : paymentMode.getId();
                    postMessageObject.put("payment_mode", paymentModeId);
                }
            }
            postMessageObject.put("items", new JSONArray(itemsJson.toString()));
            // type carries submitType unchanged: "order", "request" or "bill".
            postMessageObject.put("type", submitType);
            Call<ErrorResponse> call = apiInterface.postPurchaseSlipResponseCall(Utils.getApiHeaders(), postMessageObject.toString());
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(@NonNull Call<ErrorResponse> call, @NonNull Response<ErrorResponse> response) {
                    Log.e("Response", "call");
                    // Leaving the screen or its tab before the reply removes this fragment.
                    if (!isAdded()) return;

                    // Only 201 counts as success; the toast and the tab name then follow the type.
                    // A 400 shows the server's message, and any other code shows nothing.
                    if (response.code() == 201) {
                        Intent intent = new Intent(requireActivity(), PurchaseSlipActivity.class);

                        if (submitType.equals("order")) {
                            Utils.shortToast(activity, "Purchase slip added successfully");
                            intent.putExtra("TAB_NAME", "SLIPS");
                        } else if (submitType.equals("request")) {
                            Utils.shortToast(activity, "Purchase request added successfully");
                            intent.putExtra("TAB_NAME", "REQUESTS");
                        } else if (submitType.equals("bill")) {
                            Utils.shortToast(activity, "Purchase bill added successfully");
                            intent.putExtra("TAB_NAME", "BILLS");
                        }

                        intent.putStringArrayListExtra("ICONS", icons);
                        // The project id here comes from SharedPrefRepo, not from the projectID
                        // argument.
                        intent.putExtra("PROJECT_ID", SharedPrefRepo.getInstance(requireActivity().getApplicationContext()).getProjectId());
                        // With CLEAR_TOP, an instance of PurchaseSlipActivity already in the task
                        // has the activities above it closed and is reused or recreated for this
                        // intent.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } else if (response.code() == 400) {
                        Log.e("Response", "400");
                        Gson gson = new GsonBuilder().create();
                        ErrorResponse errorResponse;
                        try {
                            // The error body is read once, parsed as an ErrorResponse and its
                            // message shown. A read failure is only logged.
                            errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                            Toast.makeText(activity.getApplicationContext(), "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ErrorResponse> call, @NonNull Throwable t) {
                    Log.e("Response", "fail");
                    // An IOException means the request did not complete, so the user is told to
                    // retry. Any other throwable, such as a body that could not be converted, is
                    // only logged.
                    if (t instanceof IOException) {
                        Toast.makeText(activity, "Network failure , retry", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("Big Problems", "conversion issue!");
                    }
                }
            });

        } catch (JSONException e) {
            // A JSON build error is logged and nothing is posted, with no message to the user.
            e.printStackTrace();
        }
    }

    /**
     * Starts two independent requests whose replies may arrive in either order. One fetches the
     * supplier list for the supplier field, the other the lists for debit account, payment mode
     * and tax percentages. The page loader is hidden by the supplier reply only.
     */
    private void getSupplierSpinnerData(AutoCompleteTextView supplierDropdown) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        // Cleared here and again before refilling, so a load never stacks on earlier entries.
        supplierSpnListModels.clear();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<SupplierSpnListResponse> call = apiInterface.getSupplierSpnListResponseCall(Utils.getApiHeaders(),
                SharedPrefRepo.getInstance(requireActivity().getApplicationContext()).getUserId());
        call.enqueue(new Callback<SupplierSpnListResponse>() {
            @Override
            public void onResponse(@NonNull Call<SupplierSpnListResponse> call, @NonNull Response<SupplierSpnListResponse> response) {
                spinKitView.setVisibility(View.GONE);
                if (response.code() == 200) {
                    SupplierSpnListResponse supplierSpnListResponse = response.body();
                    // A 200 whose status is not true leaves the suppliers empty and only logs.
                    if (supplierSpnListResponse.getStatus().equals(true)) {
                        supplierSpnListModels.clear();
                        for (int i = 0; i < supplierSpnListResponse.getData().size(); i++) {
                            SupplierSpnListModel supplierSpnListModel = new SupplierSpnListModel();
                            supplierSpnListModel.setId(supplierSpnListResponse.getData().get(i).getId());
                            supplierSpnListModel.setName(supplierSpnListResponse.getData().get(i).getName());
                            supplierSpnListModels.add(supplierSpnListModel);
                        }
                        // The field filters and shows this list. Submit later matches the typed
                        // text against getName of these models.
                        ArrayAdapter<SupplierSpnListModel> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, supplierSpnListModels);
                        supplierDropdown.setAdapter(adapter);
                    } else {
                        Log.e("SupplierSpn", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse errorResponse;
                    try {
                        errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(activity, "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<SupplierSpnListResponse> call, @NonNull Throwable t) {
                spinKitView.setVisibility(View.GONE);
                if (t instanceof IOException) {
                    Toast.makeText(activity, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });

        // Unlike the supplier call, this call also sends the project id.
        Call<DropDownListResponse> call2 = apiInterface.getDropDownListResponseCall(Utils.getApiHeaders(),
                sharedPreferences.getString("userID", ""), projectID);
        call2.enqueue(new Callback<DropDownListResponse>() {
            @Override
            public void onResponse(@NonNull Call<DropDownListResponse> call, @NonNull Response<DropDownListResponse> response) {
                if (response.code() == 200) {
                    DropDownListResponse dropDownListResponse = response.body();
                    if (dropDownListResponse.getStatus().equals(true)) {
                        // Both lists are emptied first so a repeated reply does not append
                        // duplicates.
                        accountSpnListModels.clear();
                        paymentSpnListModels.clear();
                        for (DropDownListResponse.AccountHead head : dropDownListResponse.getAccountHeads()) {
                            accountSpnListModels.add(new DropDownSpnListModels(head.getHeadId(), head.getHeadName()));
                        }
                        debitAcDropDown.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, accountSpnListModels));

                        for (DropDownListResponse.PaymentMode head : dropDownListResponse.getPaymentModes()) {
                            paymentSpnListModels.add(new DropDownSpnListModels(head.getId(), head.getName()));
                        }

                        // Payment modes are sorted by name, while account heads keep the server's
                        // order.
                        Collections.sort(paymentSpnListModels, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                        paymentModeDropdown.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, paymentSpnListModels));

                        // Until this runs, taxPercentArrayAdapter is null, and material dialogs
                        // opened earlier have an empty tax spinner.
                        taxPercentArrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, dropDownListResponse.getTaxPercentages());
                        newTaxPercentAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, dropDownListResponse.getTaxPercentagesNew());
                    } else {
                        Log.e("SupplierSpn", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse errorResponse;
                    try {
                        errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(activity, "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<DropDownListResponse> call, @NonNull Throwable t) {
                if (t instanceof IOException) {
                    Toast.makeText(activity, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
    }

    /**
     * Loads the material catalogue into materialSpnListModels and spnList and attaches it to the
     * given dropdown. It runs each time the add dialog opens and hides that dialog's loader on any
     * reply or failure.
     */
    private void getMaterialSpinnerData(AutoCompleteTextView materialDropdown, SpinKitView spin) {
        // Emptied before the request, so a pick made during the wait finds no model; the reply
        // then refills it.
        materialSpnListModels.clear();
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<MaterialSpnListResponse> call = apiInterface.getMaterialSpnListResponseCall(Utils.getApiHeaders(),
                sharedPreferences.getString("userID", ""));
        call.enqueue(new Callback<MaterialSpnListResponse>() {
            @Override
            public void onResponse(@NonNull Call<MaterialSpnListResponse> call, @NonNull Response<MaterialSpnListResponse> response) {
                spin.setVisibility(View.GONE);
                if (response.code() == 200) {
                    MaterialSpnListResponse materialSpnListResponse = response.body();
                    if (materialSpnListResponse.getStatus().equals(true)) {
                        for (int i = 0; i < materialSpnListResponse.getData().size(); i++) {
                            MaterialSpnListModel materialSpnListModel = new MaterialSpnListModel();
                            materialSpnListModel.setMaterialId(materialSpnListResponse.getData().get(i).getMaterialId());
                            materialSpnListModel.setMaterialName(materialSpnListResponse.getData().get(i).getMaterialName());
                            materialSpnListModel.setUnitId(materialSpnListResponse.getData().get(i).getUnitId());
                            materialSpnListModel.setUnitName(materialSpnListResponse.getData().get(i).getUnitName());
                            materialSpnListModel.setUnitPrice(materialSpnListResponse.getData().get(i).getUnitPrice());
                            materialSpnListModels.add(materialSpnListModel);
                        }
                        // spnList is rebuilt from the freshly loaded models, so names and models
                        // match position for position.
                        spnList.clear();
                        for (MaterialSpnListModel msm : materialSpnListModels) {
                            spnList.add(msm.getMaterialName());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, spnList);
                        materialDropdown.setAdapter(adapter);
                        // From here on the pick handler accepts selections.
                        materialSpinnerInitialized = true;
                    } else {
                        Log.e("MaterialSpn", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse errorResponse;
                    try {
                        errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(activity, "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<MaterialSpnListResponse> call, @NonNull Throwable t) {
                spin.setVisibility(View.GONE);
                if (t instanceof IOException) {
                    Toast.makeText(activity, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
    }

    /**
     * Lists the current category's materials with one quantity field each. It keeps no list of its
     * own: every call reads mCategoryItem, so that field must stay non-null while the adapter is
     * attached. Typed text goes into etValues.
     */
    class RVAdapter extends RecyclerView.Adapter<RVAdapter.VH> {

        RVAdapter() {
            // Reads mCategoryItem, so a category must already be set when this adapter is
            // constructed.
            Log.w("_TAG", "Adapter created" + mCategoryItem.getMaterials().size());
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_category_material, parent, false);
            Log.w("_TAG", "createV");
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            Log.w("_TAG", "onBindViewHolder: ");
            holder.itemNameTv.setText(mCategoryItem.getMaterials().get(position).getMaterialName());
            holder.qtyEt.setHint(mCategoryItem.getMaterials().get(position).getUnitName());
            // A rebound row drops the watcher of its earlier bind before showing this row's quantity.
            holder.qtyEt.removeTextChangedListener(holder.qtyWatcher);
            // Set while no watcher is attached, so binding does not write into etValues. After a
            // category change the map is empty, get returns null and the field shows empty.
            holder.qtyEt.setText(etValues.get(mCategoryItem.getMaterials().get(position).getMaterialId()));
            // The watcher captures this bind's position to find the material id, and it is
            // replaced on every rebind.
            holder.qtyWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only non-empty text is stored. Clearing a field drops its value, so the
                    // material is not added on submit.
                    if (!holder.qtyEt.getText().toString().equals("")) {
                        etValues.put(mCategoryItem.getMaterials().get(position).getMaterialId(), holder.qtyEt.getText().toString());
                    } else etValues.remove(mCategoryItem.getMaterials().get(position).getMaterialId());
                }
            };
            holder.qtyEt.addTextChangedListener(holder.qtyWatcher);
        }

        @Override
        public int getItemCount() {
            Log.w("_TAG", mCategoryItem.getMaterials().size() + "");
            // The row count is the current category's material count, read fresh on each call.
            return mCategoryItem.getMaterials().size();
        }

        class VH extends RecyclerView.ViewHolder {
            TextView itemNameTv;
            EditText qtyEt;
            /**
             * The watcher added on the last bind, kept so the next bind can detach it.
             */
            TextWatcher qtyWatcher;

            public VH(View itemView) {
                super(itemView);
                itemNameTv = itemView.findViewById(R.id.tv_material_name);
                qtyEt = itemView.findViewById(R.id.et_qty);
            }
        }
    }
}
