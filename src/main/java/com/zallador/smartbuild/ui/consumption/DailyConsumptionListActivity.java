/*
 * Shows a checklist of stock materials for the current project and sends the checked rows to
 * CartDailyConsumptionActivity. The launching intent's "context" extra sets the mode: "stock"
 * first opens a full-screen dialog that loads stock locations and asks the user to pick one, while
 * any other value loads the list for the project ID at once. Both loads fill one list
 * asynchronously. The adapter shows that list, a search box filters it from a separate copy, and a
 * map of stock ID to checked state keeps the selection while rows are recycled or filtered.
 */
package com.zallador.smartbuild.ui.consumption;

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
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.DailyConsumptionListModel;
import com.zallador.smartbuild.model.StockLocationListModel;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.DailyConsumptionListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.StockLocationListResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single-column list of materials with checkboxes. The inner adapter shares this activity's
 * resultArrayList and mChecked, so filtering, binding and the cart button all read and write the
 * same state.
 */
public class DailyConsumptionListActivity extends AppCompatActivity {
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    /**
     * Full unfiltered copy of the last successful load. The search filter rebuilds resultArrayList
     * from it, so this list must stay intact while the user types.
     */
    private final List<DailyConsumptionListModel> tempList = new ArrayList<>();
    /**
     * Checked state keyed by stock ID, not by position, so a selection survives filtering and row
     * recycling. It is replaced with an empty map whenever a new adapter is built.
     */
    private HashMap<String, Boolean> mChecked;
    /**
     * The list the adapter shows, which is the same instance that getDailyConsumptionApiCall
     * returns. It stays null until an adapter exists, and the search box and cart button check for
     * that.
     */
    private ArrayList<DailyConsumptionListModel> resultArrayList;
    private String projectID = "";
    /**
     * Set by the location dialog's submit button. In "stock" mode it must hold a matched location
     * ID before getDailyConsumptionApiCall runs.
     */
    private String selectedLocationID = "";
    private RecyclerView rvDailyConsumption;
    private EditText etSearchStockCart;
    private Button btnViewCart;
    /**
     * Mode read from the intent's "context" extra. Only the exact value "stock" switches to the
     * location-first flow, and it is passed on to the cart screen unchanged.
     */
    private String apiContext = "";
    private Toolbar toolbar;
    private SpinKitView spinKitView;
    /**
     * Locations from the last location load, in server order. The submit button searches this list
     * for the typed name to find its ID.
     */
    private final ArrayList<StockLocationListModel> stockLocationListModels = new ArrayList<>();
    private DailyConsumptionRVAdapter consumptionRVAdapter;
    /**
     * Becomes true only after a location is confirmed. The dialog's dismiss listener reads it to
     * choose between staying on this screen and finishing.
     */
    private Boolean validation = false;
    /**
     * Only built in "stock" mode by selectLocationDialogPopUp. onBackPressed reads it only in that
     * mode.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", this.getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_consumption_list);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        spinKitView = findViewById(R.id.spin_kit);
        btnViewCart = findViewById(R.id.btn_view_cart);
        rvDailyConsumption = findViewById(R.id.rv_daily_consumption);
        etSearchStockCart = findViewById(R.id.search_stock_cart);
        etSearchStockCart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters from the full copy in tempList into the list the adapter shows. The
                // match is a case-insensitive substring of the stock name, and empty text restores
                // every row. Before a stock location is confirmed there is no list to filter.
                if (resultArrayList == null) return;
                resultArrayList.clear();
                if (s.length() == 0) {
                    resultArrayList.addAll(tempList);
                } else {
                    for (DailyConsumptionListModel model : tempList) {
                        if (model.getStockName().toLowerCase().contains(s.toString().toLowerCase())) {
                            resultArrayList.add(model);
                        }
                    }
                }
                consumptionRVAdapter.notifyDataSetChanged();
            }
        });

        // Without the "context" extra nothing is loaded and no adapter is set, so the list stays
        // empty and the cart button reports "No items found".
        if (getIntent().hasExtra("context")) {
            SharedPrefRepo sharedPrefRepo = SharedPrefRepo.getInstance(getApplicationContext());
            projectID = sharedPrefRepo.getProjectId();
            apiContext = getIntent().getStringExtra("context");
            // In stock mode the adapter is created later by the dialog's submit button, because
            // the list request needs a selected location ID.
            if (apiContext.equals("stock")) {
                toolbar.setTitle("Stock Transfer");
                selectLocationDialogPopUp();
            } else {
                // The adapter is handed the list before the request finishes; the callback fills
                // that same list and then notifies this adapter.
                consumptionRVAdapter = new DailyConsumptionRVAdapter(this, getDailyConsumptionApiCall());
                rvDailyConsumption.setAdapter(consumptionRVAdapter);
                rvDailyConsumption.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false));
            }
        } else {
            Log.e("GetIntent", "Missing");
        }

        // Hides the cart button while scrolling down (dy > 0) and shows it again on any upward
        // scroll; dy == 0 leaves it as it is.
        rvDailyConsumption.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    if (btnViewCart.getVisibility() == View.VISIBLE) {
                        btnViewCart.setVisibility(View.GONE);
                    }
                } else if (dy < 0) {
                    if (btnViewCart.getVisibility() != View.VISIBLE) {
                        btnViewCart.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Starts an asynchronous request and returns at once with an empty list; the rows appear later
     * when the callback fills it. The caller must assign consumptionRVAdapter right away, because
     * the callback notifies that field. In "stock" mode the request is made per user ID and
     * selected location, otherwise per user ID and project ID.
     */
    private ArrayList<DailyConsumptionListModel> getDailyConsumptionApiCall() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // This instance becomes the adapter's resultArrayList, so rows added to it in onResponse
        // are the rows shown.
        ArrayList<DailyConsumptionListModel> consumptionList = new ArrayList<>();
        Call<DailyConsumptionListResponse> responseCall = null;
        // A location ID is only needed in stock mode; the non-stock path ignores
        // selectedLocationID.
        if (apiContext.equals("stock")) {
            if (!selectedLocationID.isEmpty()) {
                responseCall = apiInterface.getStockListResponseCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""), selectedLocationID);
                Log.e("_TAG", "stock not empty " + selectedLocationID);
            } else {
                Log.e("_TAG", "stock empty");
                Toast.makeText(this, "Error: Location missing", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e("_TAG", "!stock");
            responseCall = apiInterface.getDailyConsumptionListResponseCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""), projectID);
        }

        // The callbacks run after the method has returned; each of them hides the page spinner
        // first so it never stays visible after a reply or a failure.
        responseCall.enqueue(new Callback<DailyConsumptionListResponse>() {
            @Override
            public void onResponse(Call<DailyConsumptionListResponse> call, Response<DailyConsumptionListResponse> response) {
                spinKitView.setVisibility(View.GONE);
                // Only 200 and 400 are handled; any other status code just hides the spinner and
                // leaves the list unchanged.
                if (response.code() == 200) {
                    DailyConsumptionListResponse dailyConsumptionListResponse = response.body();
                    // Each server item is copied field by field into a new model; the same nine
                    // fields are what the adapter and the cart screen read.
                    if (dailyConsumptionListResponse.getStatus().equals(true)) {
                        for (int i = 0; i < dailyConsumptionListResponse.getData().size(); i++) {
                            DailyConsumptionListModel consumptionListModel = new DailyConsumptionListModel();
                            consumptionListModel.setMaterialId(dailyConsumptionListResponse.getData().get(i).getMaterialId());
                            consumptionListModel.setUnitId(dailyConsumptionListResponse.getData().get(i).getUnitId());
                            consumptionListModel.setUnitName(dailyConsumptionListResponse.getData().get(i).getUnitName());
                            consumptionListModel.setStockName(dailyConsumptionListResponse.getData().get(i).getStockName());
                            consumptionListModel.setAvailableQty(dailyConsumptionListResponse.getData().get(i).getAvailableQty());
                            consumptionListModel.setLocationId(dailyConsumptionListResponse.getData().get(i).getLocationId());
                            consumptionListModel.setLocationName(dailyConsumptionListResponse.getData().get(i).getLocationName());
                            consumptionListModel.setStockId(dailyConsumptionListResponse.getData().get(i).getStockId());
                            consumptionListModel.setEntryApprovalStatus(dailyConsumptionListResponse.getData().get(i).getEntryApprovalStatus());
                            consumptionList.add(consumptionListModel);
                        }
                        // tempList is reset rather than appended to, so the search filter always
                        // starts from the latest load.
                        tempList.clear();
                        tempList.addAll(consumptionList);
                        consumptionRVAdapter.notifyDataSetChanged();
                    } else {
                        Log.e("LogInStatus", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse mError;
                    try {
                        mError = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(getApplicationContext(), "" + mError.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<DailyConsumptionListResponse> call, Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // An IOException means the request never got a usable reply (for example no
                // connection); other throwables, such as a body that cannot be converted, are only
                // logged.
                if (t instanceof IOException) {
                    Toast.makeText(DailyConsumptionListActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
        // Empty at this point; see the method comment.
        return consumptionList;
    }

    /**
     * Click handler for the cart button. It collects the rows whose stock ID is checked in
     * mChecked and opens the cart screen with them, plus the project ID and mode.
     */
    public void btnViewCartOnClick(View view) {
        ArrayList<DailyConsumptionListModel> cartArrayList = new ArrayList<>();
        if (resultArrayList != null) {
            // An empty map means no checkbox was ever toggled; a map holding only false values
            // passes this check but fills no cart row, and then the second "Please select an item"
            // branch below runs.
            if (!mChecked.isEmpty()) {
                // Only rows in the current, possibly filtered, resultArrayList are matched. A
                // checked item hidden by the search text is not added, and two rows with the same
                // stock ID are both added.
                for (Map.Entry<String, Boolean> entry : mChecked.entrySet()) {
                    if (entry.getValue()) {
                        for (int i = 0; i < resultArrayList.size(); i++) {
                            if (resultArrayList.get(i).getStockId().equals(entry.getKey())) {
                                cartArrayList.add(resultArrayList.get(i));
                            }
                        }
                    }
                }

                // Example: checking rows with stock IDs "A" and "B", then unchecking "B", leaves
                // {A=true, B=false}, so one row is sent.
                if (cartArrayList.size() > 0) {
                    Intent intent = new Intent(DailyConsumptionListActivity.this, CartDailyConsumptionActivity.class);
                    // Passed as a Serializable extra under "object", which requires
                    // DailyConsumptionListModel to be serializable.
                    intent.putExtra("object", cartArrayList);
                    intent.putExtra("projectID", projectID);
                    intent.putExtra("context", apiContext);
                    startActivity(intent);
                } else {
                    Toast.makeText(DailyConsumptionListActivity.this, "Please select an item", Toast.LENGTH_SHORT).show();
                    Log.e("CartArrayList", "EMPTY");
                }
            } else {
                Toast.makeText(DailyConsumptionListActivity.this, "Please select an item", Toast.LENGTH_SHORT).show();
                Log.e("HashMap", "EMPTY");
            }
        } else {
            Toast.makeText(this, "No items found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds and shows the full-screen location picker, starts loading the locations into its
     * dropdown, and only builds the list adapter once a typed or picked name matches a loaded
     * location.
     */
    private void selectLocationDialogPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.pop_up_select_stock_location, null, false);
        AutoCompleteTextView stockLocationDropdown = view.findViewById(R.id.stock_location_dropdown);
        stockLocationDropdown.setOnClickListener((v) -> {
            stockLocationDropdown.showDropDown();
        });
        MaterialButton submit = view.findViewById(R.id.mbtn_submit);
        SpinKitView locationSpinKit = view.findViewById(R.id.spin_kit);
        // Dismissing here also fires the dismiss listener below, which finishes the activity if no
        // location was confirmed.
        builder.setNegativeButton("Close", (dialogInterface, which) -> {
            dialogInterface.dismiss();
        });
        // Closing the dialog without a confirmed location leaves the screen
        builder.setOnDismissListener((dialogInterface) -> {
            if (validation) {
                dialogInterface.dismiss();
            } else {
                finish();
            }
        });

        builder.setView(view);
        dialog = builder.create();
        // Copies the dialog window's attributes and widens both dimensions to MATCH_PARENT so the
        // picker fills the screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        // Touches outside the dialog are ignored, so the user can only leave through submit, Close
        // or back.
        dialog.setCanceledOnTouchOutside(false);

        // The request runs while the dialog is shown; until it returns, the dropdown has no
        // adapter and its own spinner stays visible.
        getStockLocationApiCall(locationSpinKit, stockLocationDropdown);

        // The local flag shadows the field on purpose; the field is only set after a successful
        // match.
        submit.setOnClickListener(v -> {
            boolean validation = false;
            for (StockLocationListModel model : stockLocationListModels) {
                // Exact, case-sensitive comparison of the dropdown text with each location name;
                // the first match wins. Example: locations "Site A" and "Yard" with "Yard" typed
                // go through one non-match, then store the ID of "Yard" and stop.
                if (model.getLocationName().equals(stockLocationDropdown.getText().toString())) {
                    selectedLocationID = model.getLocationId();
                    validation = true;
                    break;
                } else {
                    selectedLocationID = null;
                }
            }
            Log.e("_TAG", validation + "  ");
            // An empty location list or text that matches no name only shows a toast and keeps the
            // dialog open.
            if (!validation) {
                Toast.makeText(this, "Please select one", Toast.LENGTH_SHORT).show();
            } else {
                if (selectedLocationID != null) {
                    consumptionRVAdapter = new DailyConsumptionRVAdapter(this, getDailyConsumptionApiCall());
                    rvDailyConsumption.setAdapter(consumptionRVAdapter);
                    rvDailyConsumption.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false));
                    // Set before dismiss() because dismiss triggers the listener that would
                    // otherwise finish the activity.
                    this.validation = true;
                    dialog.dismiss();

                }
            }

        });

        dialog.show();
    }

    /**
     * Loads the project's stock locations for the dialog, appends them to stockLocationListModels
     * and fills the dropdown with their names in the same order.
     */
    private void getStockLocationApiCall(SpinKitView locationSpinKit, AutoCompleteTextView stockLocationDropdown) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<StockLocationListResponse> responseCall = apiInterface.getStockLocationListResponseCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""), projectID);

        responseCall.enqueue(new Callback<StockLocationListResponse>() {
            @Override
            public void onResponse(Call<StockLocationListResponse> call, Response<StockLocationListResponse> response) {
                locationSpinKit.setVisibility(View.GONE);
                if (response.code() == 200) {
                    StockLocationListResponse stockLocationListResponse = response.body();
                    if (stockLocationListResponse.getStatus().equals(true)) {
                        // Rows are appended to the shared list and the list is not cleared first.
                        for (int i = 0; i < stockLocationListResponse.getData().size(); i++) {
                            StockLocationListModel stockLocationListModel = new StockLocationListModel();
                            stockLocationListModel.setLocationId(stockLocationListResponse.getData().get(i).getLocationId());
                            stockLocationListModel.setLocationName(stockLocationListResponse.getData().get(i).getLocationName());
                            stockLocationListModel.setLocationType(stockLocationListResponse.getData().get(i).getLocationType());
                            stockLocationListModels.add(stockLocationListModel);
                        }

                        // Names are taken from the whole shared list, so the dropdown and the
                        // submit lookup use the same entries.
                        List<String> dropdownNames = new ArrayList<>();
                        for (StockLocationListModel model : stockLocationListModels) {
                            dropdownNames.add(model.getLocationName());
                        }

                        // Setting the adapter only after the reply is what makes the dropdown
                        // offer the names.
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(DailyConsumptionListActivity.this, android.R.layout.simple_spinner_dropdown_item, dropdownNames);
                        stockLocationDropdown.setAdapter(arrayAdapter);
                    } else {
                        Log.e("LogInStatus", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse mError;
                    try {
                        mError = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(getApplicationContext(), "" + mError.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<StockLocationListResponse> call, Throwable t) {
                locationSpinKit.setVisibility(View.GONE);
                if (t instanceof IOException) {
                    Toast.makeText(DailyConsumptionListActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
    }

    /**
     * In stock mode an open picker is dismissed first; its dismiss listener finishes the activity
     * if no location was confirmed. The default back handling then runs in every case.
     */
    @Override
    public void onBackPressed() {
        if (apiContext.equals("stock")) {
            if (dialog.isShowing()) {
                dialog.setCanceledOnTouchOutside(true);
                dialog.dismiss();
            }
        }
        super.onBackPressed();
    }

    /**
     * Binds rows from the activity's resultArrayList and records each checkbox change in mChecked
     * under the row's stock ID.
     */
    public class DailyConsumptionRVAdapter extends RecyclerView.Adapter<DailyConsumptionRVAdapter.ViewHolder> {

        private final LayoutInflater layoutInflater;

        /**
         * Building an adapter replaces the shared list and clears every previous selection.
         */
        DailyConsumptionRVAdapter(Context context, ArrayList<DailyConsumptionListModel> arrayList) {
            resultArrayList = arrayList;
            mChecked = new HashMap<>();
            layoutInflater = LayoutInflater.from(context);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvStockName;
            final TextView tvUnitName;
            final TextView tvQty;
            final CheckBox checkBox;

            ViewHolder(View view) {
                super(view);
                tvStockName = view.findViewById(R.id.tv_stock_name);
                tvUnitName = view.findViewById(R.id.tv_unit_name);
                tvQty = view.findViewById(R.id.tv_qty);
                checkBox = view.findViewById(R.id.checkbox);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.card_daily_consumption_list, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Rows are recycled, so the checkbox is set from mChecked on every bind; a row with no
         * entry is shown unchecked.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.tvStockName.setText(resultArrayList.get(position).getStockName());
            Utils.setApprovalBadge(holder.tvStockName, resultArrayList.get(position).getEntryApprovalStatus());
            holder.tvUnitName.setText(resultArrayList.get(position).getUnitName());
            holder.tvQty.setText(resultArrayList.get(position).getAvailableQty());

            if (mChecked.containsKey(resultArrayList.get(holder.getAdapterPosition()).getStockId())) {
                try {
                    Boolean isChecked = mChecked.get(resultArrayList.get(holder.getAdapterPosition()).getStockId());
                    if (isChecked != null) {
                        if (isChecked) {
                            holder.checkBox.setChecked(true);
                            Log.e("Key", "" + resultArrayList.get(holder.getAdapterPosition()).getStockId());
                            Log.e("Value", "" + resultArrayList.get(holder.getAdapterPosition()).getStockName());
                            Log.e("Checked", "True");
                        } else {
                            holder.checkBox.setChecked(false);
                        }
                    }
                } catch (NullPointerException e) {
                    Log.e("HashKeyValue", "Null");
                }
            } else {
                holder.checkBox.setChecked(false);
            }

            // The listener reads the holder's current adapter position when it fires, so the
            // toggle is stored under the stock ID of the row it is bound to at that moment.
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mChecked.put(resultArrayList.get(holder.getAdapterPosition()).getStockId(), isChecked);
            });
        }

        /**
         * Reads the shared list, so the count follows each filter pass and each load once the
         * adapter is notified.
         */
        @Override
        public int getItemCount() {
            return resultArrayList.size();
        }
    }

}
