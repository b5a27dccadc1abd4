/*
 * Shows a cart of material items passed in through the intent, lets the user set each item's
 * quantity within its available limit and pick a date, then posts the items as JSON. The "context"
 * extra chooses the endpoint: "stock" sends a stock transfer, anything else sends daily
 * consumption. The adapter's constructor stores its list in the activity's resultArrayList, so
 * quantity edits in the rows change the same model objects that btnSubmitOnClick later reads. A
 * 201 reply with a true status opens the next screen, and a 400 reply shows the server's message.
 */
package com.zallador.smartbuild.ui.consumption;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.DailyConsumptionListModel;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.ui.report.ReportActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartDailyConsumptionActivity extends AppCompatActivity {
    /**
     * Set only by the adapter constructor. If no cart list arrived it stays null, and submitting
     * then shows the generic "Something went wrong" toast.
     */
    private ArrayList<DailyConsumptionListModel> resultArrayList;
    private CartDailyConsumptionRVAdapter rvAdapter;
    private RecyclerView rvCartDailyConsumption;
    /**
     * Name of the login preferences file, from which postCartItemsApiCall reads "userID".
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    private SharedPreferences sharedPreferences;
    /**
     * Both projectID and apiContext are filled from intent extras. When apiContext equals "stock",
     * it changes the title, the date placeholder, the endpoint and the screen opened after
     * success.
     */
    private String projectID = "";
    private String apiContext = "";
    private Button btnSubmit;
    TextView consDate;
    private ArrayList<DailyConsumptionListModel> cartArrayList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_daily_consumption);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        btnSubmit = findViewById(R.id.btn_submit);
        consDate = findViewById(R.id.tv_cons_date);
        // The picker writes the chosen date into this TextView. Its text is then checked by
        // Utils.dateMatcher on submit and sent as the "date" field.
        consDate.setOnClickListener(view -> Utils.showDatePicker(CartDailyConsumptionActivity.this,consDate));
        rvCartDailyConsumption = findViewById(R.id.rv_cart_daily_consumption);

        // Both extras must be present. Otherwise only an error is logged, no adapter is attached
        // and resultArrayList stays null.
        if (getIntent().hasExtra("object") && getIntent().hasExtra("projectID")) {
            cartArrayList = (ArrayList<DailyConsumptionListModel>) getIntent().getSerializableExtra("object");
            projectID = getIntent().getStringExtra("projectID");
            apiContext = getIntent().getStringExtra("context");
            if (apiContext.equals("stock")) {
                toolbar.setTitle("Cart Stock Transfer");
                // This placeholder text stays until a date is picked, and submit checks the text
                // with Utils.dateMatcher before sending anything.
                consDate.setText("Transfer date");
            }

            if (cartArrayList != null) {
                rvAdapter = new CartDailyConsumptionRVAdapter(CartDailyConsumptionActivity.this, cartArrayList);
                rvCartDailyConsumption.setAdapter(rvAdapter);
                // A grid with a span count of 1 in vertical orientation lays the cart out as a
                // single column.
                rvCartDailyConsumption.setLayoutManager(new GridLayoutManager(CartDailyConsumptionActivity.this, 1, LinearLayoutManager.VERTICAL, false));
            } else {
                Toast.makeText(this, "Items not found", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e("GetIntent", "Missing");
        }
        // Hide the submit button while scrolling down, show it again when scrolling up
        rvCartDailyConsumption.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means scrolling down. The visibility checks stop each scroll event
                // from setting the state again.
                if (dy > 0 && btnSubmit.getVisibility() == View.VISIBLE) {
                    btnSubmit.setVisibility(View.GONE);
                } else if (dy < 0 && btnSubmit.getVisibility() != View.VISIBLE) {
                    btnSubmit.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Handles a click on the submit button; the View argument is not used. Rows are converted only
     * after the date text passes Utils.dateMatcher.
     */
    public void btnSubmitOnClick(View view) {
        if (!Utils.dateMatcher(consDate.getText().toString())) {
            Utils.shortToast(CartDailyConsumptionActivity.this, "Please select date");
        } else {
            // Each model becomes a SendItems that carries its ids and its quantity, as already
            // limited by the row watchers.
            ArrayList<SendItems> list = new ArrayList<>();
            if (resultArrayList != null) {
                // The dialog cannot be cancelled by the user. It is dismissed in onResponse or
                // onFailure of the request.
                ProgressDialog progressDialog = ProgressDialog.show(CartDailyConsumptionActivity.this,
                        "Processing", "Please Wait", false, false);
                for (int i = 0; i < resultArrayList.size(); i++) {
                    SendItems item = new SendItems();
                    item.setMaterial_id(resultArrayList.get(i).getMaterialId());
                    item.setUnit_id(resultArrayList.get(i).getUnitId());
                    item.setQuantity(resultArrayList.get(i).getQuantity());
                    item.setStock_id(resultArrayList.get(i).getStockId());
                    item.setLocation_id(resultArrayList.get(i).getLocationId());
                    Log.e("qty", resultArrayList.get(i).getQuantity() + "");
                    list.add(item);
                }

                postCartItemsApiCall(list, progressDialog);
            } else {
                Toast.makeText(CartDailyConsumptionActivity.this, "Something went wrong! ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void postCartItemsApiCall(ArrayList<SendItems> list, ProgressDialog progressDialog) {
        // "userID" falls back to an empty string when it is absent from the login preferences.
        sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        Gson gson = new GsonBuilder().create();
        // Gson names the JSON keys after the SendItems field names (material_id, unit_id,
        // quantity, stock_id, location_id), so renaming those fields changes what the server
        // receives.
        JsonArray itemsJson = gson.toJsonTree(list).getAsJsonArray();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            JSONObject jsonObject = new JSONObject();
            // The Gson tree goes through a string into an org.json JSONArray because the body is
            // built with JSONObject. The result looks like
            // {"items":[{"material_id":..,"quantity":"3",..}],"user_id":..,"work_id":..,"date":..}.
            jsonObject.put("items", new JSONArray(itemsJson.toString()));
            jsonObject.put("user_id", sharedPreferences.getString("userID", ""));
            jsonObject.put("work_id", projectID);
            jsonObject.put("date", consDate.getText().toString());
            // Both endpoints take the same headers and the same JSON string body; only the method
            // called differs.
            Call<ErrorResponse> responseCall;
            if (apiContext.equals("stock")) {
                responseCall = apiInterface.postStockTransferResponseCall(Utils.getApiHeaders(), jsonObject.toString());

            } else {
                responseCall = apiInterface.postDailyConsumptionResponseCall(Utils.getApiHeaders(), jsonObject.toString());

            }
            // Retrofit runs the request asynchronously. On Android its callbacks arrive on the
            // main thread, so touching the UI here is allowed.
            responseCall.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    progressDialog.dismiss();
                    Log.e("Response", "call");
                    // Only a 201 is handled as success. Any status other than 201 or 400 just
                    // closes the dialog with no message.
                    if (response.code() == 201) {
                        ErrorResponse errorResponse = response.body();
                        if (errorResponse.getStatus().equals(true)) {
                            Toast.makeText(CartDailyConsumptionActivity.this, "" + errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            Intent intent;
                            if (apiContext.equals("stock")) {
                                intent = new Intent(CartDailyConsumptionActivity.this, ReportActivity.class);
                            } else {
                                intent = new Intent(CartDailyConsumptionActivity.this, DailyConsumptionListActivity.class);
                                intent.putExtra("projectID", projectID);
                                intent.putExtra("context", "");
                                // CLEAR_TOP clears every activity above an existing list screen on
                                // the back stack, this cart included. The stock branch adds no
                                // flags, so the cart stays beneath the report screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }

                            startActivity(intent);

                        } else {
                            Log.e("Posting", "Failed");
                        }
                    } else if (response.code() == 400) {
                        Log.e("Response", "400");
                        Gson gson = new GsonBuilder().create();
                        ErrorResponse mError;
                        try {
                            // The error body is parsed into the same ErrorResponse shape as a
                            // success body so its message can be shown.
                            mError = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                            Toast.makeText(getApplicationContext(), "" + mError.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    Log.e("Response", "fail");
                    // An IOException means the network failed. Any other Throwable is only logged,
                    // for example a failure to convert the response.
                    if (t instanceof IOException) {
                        Toast.makeText(CartDailyConsumptionActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("Big Problems", "conversion issue!");

                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CartDailyConsumptionActivity.this);
        builder.setTitle("Confirm");
        builder.setMessage("Discard your changes??");
        builder.setPositiveButton("Yes", (dialogInterface, i) -> super.onBackPressed());
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.create().show();
    }
    /**
     * Draws one editable row per cart item and keeps each row's quantity inside the range from 1
     * to that item's available quantity.
     */
    public class CartDailyConsumptionRVAdapter extends RecyclerView.Adapter<CartDailyConsumptionRVAdapter.ViewHolder> {
        private final LayoutInflater layoutInflater;
        private final Context context;

        CartDailyConsumptionRVAdapter(Context context, ArrayList<DailyConsumptionListModel> resultArrayList) {
            this.context = context;
            // The adapter has no list field of its own. It writes the outer activity's field, so
            // binding, the watchers and submit all share one list.
            CartDailyConsumptionActivity.this.resultArrayList = resultArrayList;
            layoutInflater = LayoutInflater.from(context);
        }


        @NotNull
        @Override
        public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.card_cart_daily_consumption, parent, false);
            return new ViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NotNull ViewHolder holder, int position) {
            holder.tvStockName.setText(resultArrayList.get(position).getStockName());
            holder.tvUnitName.setText(resultArrayList.get(position).getUnitName());
            holder.tvLimit.setText(resultArrayList.get(position).getAvailableQty());
            // A recycled row drops the watcher of its earlier bind before showing this row's quantity.
            holder.etQty.removeTextChangedListener(holder.qtyWatcher);
            // The text is set while no watcher is attached, so showing the stored quantity does
            // not run the validation or overwrite the model.
            holder.etQty.setText(resultArrayList.get(position).getQuantity());
            holder.qtyWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // An empty field disables and greys the submit button and stores "1" in the
                    // model while the field itself stays empty. Parsing the empty text below then
                    // throws, and the catch handles it.
                    if (editable.toString().isEmpty()) {
                        Log.e("text", "EMPTY");
                        btnSubmit.setEnabled(false);
                        btnSubmit.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                        Toast.makeText(context, "Please select quantity minimum 1", Toast.LENGTH_SHORT).show();
                        resultArrayList.get(holder.getAdapterPosition()).setQuantity("1");
                    } else if (!btnSubmit.isEnabled()) {
                        Log.e("btn", "enabled");
                        btnSubmit.setEnabled(true);
                        btnSubmit.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    }

                    try {
                        String availableQty = resultArrayList.get(holder.getAdapterPosition()).getAvailableQty();
                        Log.e("text", "after");
                        // Example: with "10" available, typing "15" replaces the text with "10"
                        // and stores "10", and typing "0" replaces it with "1". A change made
                        // through the editable runs this watcher again with the new value, which
                        // then falls in range.
                        if (Integer.parseInt(editable.toString()) > Integer.parseInt(availableQty)) {
                            editable.replace(0, editable.length(), availableQty);
                            resultArrayList.get(holder.getAdapterPosition()).setQuantity(availableQty);

                            Toast.makeText(context, "Limit reached", Toast.LENGTH_SHORT).show();

                        } else if (Integer.parseInt(editable.toString()) < 1) {
                            editable.replace(0, editable.length(), "1");
                            resultArrayList.get(holder.getAdapterPosition()).setQuantity("1");

                            Toast.makeText(context, "Minimum quantity 1", Toast.LENGTH_SHORT).show();
                        } else {
                            resultArrayList.get(holder.getAdapterPosition()).setQuantity(editable.toString());
                        }
                    } catch (NumberFormatException e) {
                        Log.e("afterTextChange", "TryError");
                    }

                }
            };
            holder.etQty.addTextChangedListener(holder.qtyWatcher);

        }

        @Override
        public int getItemCount() {
            // Counts the shared list, which is the same one the constructor stored in the
            // activity.
            return resultArrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvStockName;
            final TextView tvUnitName;
            final TextView tvLimit;
            final EditText etQty;
            /**
             * Kept on the holder so the next bind can remove this watcher before it attaches a new
             * one.
             */
            TextWatcher qtyWatcher;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvStockName = itemView.findViewById(R.id.tv_stock_name);
                tvUnitName = itemView.findViewById(R.id.tv_unit_name);
                tvLimit = itemView.findViewById(R.id.tv_limit);
                etQty = itemView.findViewById(R.id.et_qty);
            }
        }
    }
    /**
     * Request item sent for each cart row. Every field starts as an empty string, so a field that
     * is never set is sent as "".
     */
    class SendItems {
        private String material_id = "";
        private String unit_id = "";
        private String quantity = "";
        private String stock_id = "";
        private String location_id = "";

        public String getMaterial_id() {
            return material_id;
        }

        void setMaterial_id(String material_id) {
            this.material_id = material_id;
        }

        public String getUnit_id() {
            return unit_id;
        }

        void setUnit_id(String unit_id) {
            this.unit_id = unit_id;
        }

        public String getQuantity() {
            return quantity;
        }

        void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getStock_id() {
            return stock_id;
        }

        void setStock_id(String stock_id) {
            this.stock_id = stock_id;
        }

        public String getLocation_id() {
            return location_id;
        }

        void setLocation_id(String location_id) {
            this.location_id = location_id;
        }
    }
}
