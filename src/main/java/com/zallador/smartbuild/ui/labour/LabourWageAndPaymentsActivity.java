/*
 * Shows one project's labour wage slips or labour payments, chosen by the "context" intent extra,
 * and lets the user add, edit and delete them. onCreate first reads the edit/delete setting, then
 * builds the inner adapter around a list that a Retrofit request fills later; the adapter is
 * notified when the rows arrive. Each row's popup menu either deletes through the server and then
 * drops the row, or opens the bottom sheet prefilled for editing. The title opens the same bottom
 * sheet in add mode. onItemClick reloads everything by replacing the adapter with one backed by
 * fresh requests.
 */
package com.zallador.smartbuild.ui.labour;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.LabourPaymentModel;
import com.zallador.smartbuild.model.LabourWageModel;
import com.zallador.smartbuild.other.SettingsUtil;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.LabourPaymentListResponse;
import com.zallador.smartbuild.retrofitResponse.LabourWageListResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is the bottom sheet's ItemClickListener, and it answers onItemClick by reloading
 * the whole list from the server.
 */
public class LabourWageAndPaymentsActivity extends AppCompatActivity implements LabourWageAndPaymentBSFragment.ItemClickListener {

    /**
     * "wageSlip" and "payment" are the values the intent's "context" extra is compared with to
     * pick the list shown; the add and edit constants are sent to the bottom sheet under the
     * "bsContext" key.
     */
    private static final String CONTEXT_WAGE_SLIP = "wageSlip";
    private static final String CONTEXT_PAYMENT = "payment";
    private static final String CONTEXT_ADD_WAGE_SLIP = "addWageSlip";
    private static final String CONTEXT_ADD_PAYMENT = "addPayment";
    private static final String CONTEXT_EDIT_WAGE_SLIP = "editWageSlip";
    private static final String CONTEXT_EDIT_PAYMENT = "editPayment";
    private static final String ET_DEFAULT_AMOUNT = "0";
    /**
     * Name of the SharedPreferences file whose "userID" entry is sent with every list and delete
     * request.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    private Toolbar toolbar;
    /**
     * activityContext starts as "" so the equals checks never meet null when no extra was given;
     * isEditingEnabled stays "1" until the setting callback replaces it, and the adapter hides row
     * menus only when it equals "0".
     */
    private String activityContext = "", projectID, isEditingEnabled="1";
    private LabourWageAndPaymentBSFragment wageAndPaymentBSFragment;
    private SpinKitView spinKitView;
    private RecyclerView rvLaborWageAndPayments;
    /**
     * Replaced on every load; the network callbacks read this field when they run, so they notify
     * whichever adapter is current at that moment.
     */
    private LabourWageAndPaymentRVAdapter rvAdapter;
    private Intent mainIntent;
    private ConstraintLayout constraintLayoutBottomSheet, constraintLayoutTop, constraintLayoutLabourPayment, constraintLayoutGroupPayment;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG",getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labour_wage_and_payments);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
        spinKitView = findViewById(R.id.spin_kit);
        rvLaborWageAndPayments = findViewById(R.id.rv_labour_wage_and_payments);
        constraintLayoutBottomSheet = findViewById(R.id.constrain_layout_bottom_sheet);
        constraintLayoutTop = findViewById(R.id.constrain_layout_top);
        constraintLayoutLabourPayment = findViewById(R.id.constrain_layout_labour_payment);
        constraintLayoutGroupPayment = findViewById(R.id.constrain_layout_group_payment);
        tvTitle = findViewById(R.id.tv_title);
        mainIntent = getIntent();
        // Without the "context" extra nothing is loaded and the title tap is not wired, so the
        // screen stays empty apart from the log line.
        if (mainIntent.hasExtra("context")) {
            activityContext = mainIntent.getStringExtra("context");
            // projectID goes into the wage list request and into every bottom sheet bundle; the
            // payment list request does not send it.
            projectID = getIntent().getStringExtra("projectID");
            rvLaborWageAndPayments.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));

            // The adapter is built only inside this callback, so isEditingEnabled already holds
            // the setting's value (default "1") when rows are first bound.
            SettingsUtil.getSettingValue("bills_transactions_edit_delete", "1", isEditingEnabled -> {
                this.isEditingEnabled = isEditingEnabled;
                // Any context other than "payment" takes the wage slip branch.
                if (activityContext.equals(CONTEXT_PAYMENT)) {
                    toolbar.setTitle("Labour Payments");
                    tvTitle.setText("Add Labour Payments");
                    // The fetch method returns an empty list at once, and the adapter keeps that
                    // same list object, so the rows added when the response arrives become visible
                    // after notifyDataSetChanged.
                    rvAdapter = new LabourWageAndPaymentRVAdapter(this, activityContext, getLabourPaymentApiCall(), null);
                    rvLaborWageAndPayments.setAdapter(rvAdapter);
                } else {
                    toolbar.setTitle("Labour Wage Slip");
                    tvTitle.setText("Add Labour Wage Slip");
                    rvAdapter = new LabourWageAndPaymentRVAdapter(this, activityContext, null, getLabourWageApiCall());
                    rvLaborWageAndPayments.setAdapter(rvAdapter);
                }
            });

            // Tapping the title opens the bottom sheet in add mode for the current list type; if
            // activityContext is neither known value, the bundle carries only projectID and no
            // "bsContext".
            tvTitle.setOnClickListener(view -> {
                Bundle bundle = new Bundle();
                bundle.putString("projectID", projectID);
                if (activityContext.equals(CONTEXT_WAGE_SLIP)) {
                    bundle.putString("bsContext", CONTEXT_ADD_WAGE_SLIP);
                } else if (activityContext.equals(CONTEXT_PAYMENT)) {
                    bundle.putString("bsContext", CONTEXT_ADD_PAYMENT);
                }
                wageAndPaymentBSFragment = LabourWageAndPaymentBSFragment.newInstance(bundle);
                wageAndPaymentBSFragment.show(getSupportFragmentManager(), "LabourWageAndPaymentBSFragment");
            });

        } else {
            Log.e("IntentContext", "Missing");
        }

    }

    /**
     * Called through the bottom sheet's listener interface; the reload picks up added or edited
     * entries.
     */
    @Override
    public void onItemClick() {
        refreshRecycleView();
    }

    /**
     * A new adapter with a new list replaces the old one instead of clearing it, so rows from the
     * earlier fetch are not mixed with the new ones. The single-column vertical GridLayoutManager
     * lays the rows out as a plain list.
     */
    private void refreshRecycleView() {
        if (activityContext.equals(CONTEXT_PAYMENT)) {
            rvAdapter = new LabourWageAndPaymentRVAdapter(this, activityContext, getLabourPaymentApiCall(), null);
            rvLaborWageAndPayments.setAdapter(rvAdapter);
        } else {
            rvAdapter = new LabourWageAndPaymentRVAdapter(this, activityContext, null, getLabourWageApiCall());
            rvLaborWageAndPayments.setAdapter(rvAdapter);
        }
        rvLaborWageAndPayments.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
    }

    // The returned list is filled asynchronously; the adapter is notified once the response arrives.
    private ArrayList<LabourWageModel> getLabourWageApiCall() {
        ArrayList<LabourWageModel> wageArrayList = new ArrayList<>();
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Sends the common API headers, the stored userID ("" when none is stored) and projectID.
        Call<LabourWageListResponse> call = apiInterface.getLabourWageListResponseCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""), projectID);
        call.enqueue(new Callback<LabourWageListResponse>() {
            @Override
            public void onResponse(@NonNull Call<LabourWageListResponse> call, @NonNull Response<LabourWageListResponse> response) {
                // The spinner is hidden on every response, before any status check, so it also
                // disappears on 400 and other codes.
                spinKitView.setVisibility(View.GONE);
                // Only a 200 whose status is TRUE fills the list; a 400 shows the server's
                // message, and any other code leaves the list empty with no message.
                if (response.code() == 200) {
                    LabourWageListResponse listResponse = response.body();
                    if (listResponse.getStatus().equals(Boolean.TRUE)) {
                        // Each row of the response is copied field by field into a new model,
                        // which the adapter then reads.
                        for (int i = 0; i < listResponse.getData().size(); i++) {
                            LabourWageModel labourWageModel = new LabourWageModel();
                            labourWageModel.setWageId(listResponse.getData().get(i).getWageId());
                            labourWageModel.setLabourName(listResponse.getData().get(i).getLabourName());
                            labourWageModel.setLabourId(listResponse.getData().get(i).getLabourId());
                            labourWageModel.setWorkDate(listResponse.getData().get(i).getWorkDate());
                            labourWageModel.setWorkName(listResponse.getData().get(i).getWorkName());
                            labourWageModel.setWageId(listResponse.getData().get(i).getWageId());
                            labourWageModel.setNoOfDays(listResponse.getData().get(i).getNoOfDays());
                            labourWageModel.setNoOfLabours(listResponse.getData().get(i).getNoOfLabours());
                            labourWageModel.setWagePerDay(listResponse.getData().get(i).getWagePerDay());
                            labourWageModel.setOvertimeWage(listResponse.getData().get(i).getOvertimeWage());
                            labourWageModel.setOverTimeDuration(listResponse.getData().get(i).getOvertimeDuration());
                            labourWageModel.setExtraWage(listResponse.getData().get(i).getExtraWage());
                            labourWageModel.setTotalWage(listResponse.getData().get(i).getTotalWage());
                            labourWageModel.setRemarks(listResponse.getData().get(i).getRemarks());
                            labourWageModel.setCreatedBy(listResponse.getData().get(i).getCreatedBy());
                            labourWageModel.setCreatedDate(listResponse.getData().get(i).getCreatedDate());
                            labourWageModel.setEntryApprovalStatus(listResponse.getData().get(i).getEntryApprovalStatus());
                            wageArrayList.add(labourWageModel);
                        }
                        // Needed because the list was changed behind the adapter's back; without
                        // it the rows added here stay hidden.
                        rvAdapter.notifyDataSetChanged();
                    } else {
                        Log.e("ClientAccountList", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    Gson gson = new GsonBuilder().create();
                    try {
                        // The 400 error body is parsed as an ErrorResponse and its message shown
                        // in a long toast; the "" + prefix turns a null message into the text
                        // "null".
                        ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(LabourWageAndPaymentsActivity.this, "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<LabourWageListResponse> call, @NonNull Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // An IOException means the request never got a response, so the user is asked to
                // retry; any other throwable, such as a parsing problem, is only logged.
                if (t instanceof IOException) {
                    Toast.makeText(LabourWageAndPaymentsActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });

        return wageArrayList;
    }

    /**
     * Works like the wage fetch: returns an empty list at once and fills it when a 200 response
     * with status TRUE arrives, then notifies the current adapter. The request carries only the
     * headers and userID.
     */
    private ArrayList<LabourPaymentModel> getLabourPaymentApiCall() {
        ArrayList<LabourPaymentModel> paymentArrayList = new ArrayList<>();
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<LabourPaymentListResponse> call = apiInterface.getLabourPaymentListResponseCall(Utils.getApiHeaders(), sharedPreferences.getString("userID", ""));
        call.enqueue(new Callback<LabourPaymentListResponse>() {
            @Override
            public void onResponse(@NonNull Call<LabourPaymentListResponse> call, @NonNull Response<LabourPaymentListResponse> response) {
                spinKitView.setVisibility(View.GONE);
                if (response.code() == 200) {
                    LabourPaymentListResponse listResponse = response.body();
                    if (listResponse.getStatus().equals(Boolean.TRUE)) {
                        for (int i = 0; i < listResponse.getData().size(); i++) {
                            LabourPaymentModel labourPaymentModel = new LabourPaymentModel();
                            labourPaymentModel.setTransactionId(listResponse.getData().get(i).getTransactionId());
                            labourPaymentModel.setLabourName(listResponse.getData().get(i).getLabourName());
                            labourPaymentModel.setLabourId(listResponse.getData().get(i).getLabourId());
                            labourPaymentModel.setTrAmount(listResponse.getData().get(i).getTrAmount());
                            labourPaymentModel.setDebitAccount(listResponse.getData().get(i).getDebitAccount());
                            labourPaymentModel.setTrMode(listResponse.getData().get(i).getTrMode());
                            labourPaymentModel.setTrRemarks(listResponse.getData().get(i).getTrRemarks());
                            labourPaymentModel.setCreatedBy(listResponse.getData().get(i).getCreatedBy());
                            labourPaymentModel.setTrDate(listResponse.getData().get(i).getTrDate());
                            labourPaymentModel.setCreatedDate(listResponse.getData().get(i).getCreatedDate());
                            labourPaymentModel.setDebitAccId(listResponse.getData().get(i).getDebitAccId());
                            labourPaymentModel.setEntryApprovalStatus(listResponse.getData().get(i).getEntryApprovalStatus());
                            paymentArrayList.add(labourPaymentModel);
                        }
                        // Same reason as in the wage fetch: the adapter shares this list and must
                        // be told it changed.
                        rvAdapter.notifyDataSetChanged();
                    } else {
                        Log.e("ClientAccountList", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    Gson gson = new GsonBuilder().create();
                    try {
                        ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(LabourWageAndPaymentsActivity.this, "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<LabourPaymentListResponse> call, @NonNull Throwable t) {
                spinKitView.setVisibility(View.GONE);
                if (t instanceof IOException) {
                    Toast.makeText(LabourWageAndPaymentsActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
        return paymentArrayList;
    }

    /**
     * The id is that of the row tapped. Once the server confirms, the row with that id is dropped
     * from the list shown then. The JSON body carries user_id plus wage_id or transaction_id,
     * chosen by activityContext.
     */
    private void postDeleteWageAndPaymentApiCall(String id) {
        // The body is built as a JSONObject and sent as its string form, with the endpoint chosen
        // by the same activityContext check.
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LOGIN, MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<ErrorResponse> call = null;
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", sharedPreferences.getString("userID", ""));
            if (activityContext.equals(CONTEXT_WAGE_SLIP)) {
                params.put("wage_id", id);
                call = apiInterface.postDeleteLabourWageSlipResponseCall(Utils.getApiHeaders(), params.toString());
            } else if (activityContext.equals(CONTEXT_PAYMENT)) {
                params.put("transaction_id", id);
                call = apiInterface.postDeleteLabourPaymentResponseCall(Utils.getApiHeaders(), params.toString());
            } else {
                Toast.makeText(LabourWageAndPaymentsActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(@NonNull Call<ErrorResponse> call, @NonNull Response<ErrorResponse> response) {
                    Log.e("Response", "call");
                    // Only a 201 with status TRUE counts as deleted; the server's message is shown
                    // and the row with the captured id is removed locally, with no new fetch.
                    if (response.code() == 201) {
                        ErrorResponse errorResponse = response.body();
                        if (errorResponse.getStatus().equals(Boolean.TRUE)) {
                            Toast.makeText(LabourWageAndPaymentsActivity.this, "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                            // The row is found by id rather than by the position tapped, because
                            // the list may have shifted while the request was pending.
                            rvAdapter.removeItem(id);
                        } else {
                            Log.e("ExpenseDelete", "Failed");
                        }
                    } else if (response.code() == 400) {
                        Log.e("Response", "400");
                        Gson gson = new GsonBuilder().create();
                        try {
                            ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                            // This toast uses the application context, unlike the others, which
                            // use the activity.
                            Toast.makeText(getApplicationContext(), "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ErrorResponse> call, @NonNull Throwable t) {
                    Log.e("Response", "fail");
                    if (t instanceof IOException) {
                        Toast.makeText(LabourWageAndPaymentsActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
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
     * An inner, non-static class, so it can use the activity's projectID, isEditingEnabled,
     * fragment manager and delete call. Only the list matching activityContext is read; the other
     * one is passed in as null.
     */
    private class LabourWageAndPaymentRVAdapter extends RecyclerView.Adapter<LabourWageAndPaymentRVAdapter.ViewHolder> {

        private final Context context;
        private final LayoutInflater layoutInflater;
        private final ArrayList<LabourWageModel> wageArrayList;
        private final ArrayList<LabourPaymentModel> paymentArrayList;
        /**
         * Copied from the constructor argument; in this class it hides the activity's field of the
         * same name.
         */
        private final String activityContext;


        LabourWageAndPaymentRVAdapter(Context context, String activityContext, ArrayList<LabourPaymentModel> paymentArrayList, ArrayList<LabourWageModel> wageArrayList) {
            this.context = context;
            this.activityContext = activityContext;
            this.paymentArrayList = paymentArrayList;
            this.wageArrayList = wageArrayList;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.card_labour_wage_and_payment_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Payment rows hide the work text and show the debit account and created date; wage
            // rows hide the debit account and show the work date and work name instead.
            if (activityContext.equals(CONTEXT_PAYMENT)) {
                holder.tvWork.setVisibility(View.GONE);
                Utils.setApprovalBadge(holder.tvName, paymentArrayList.get(position).getEntryApprovalStatus());
                holder.tvName.setText(paymentArrayList.get(position).getLabourName());
                holder.tvDate.setText(paymentArrayList.get(position).getCreatedDate());
                holder.tvDebitAccount.setText(paymentArrayList.get(position).getDebitAccount());
                // The amount is put into a string resource used as a format pattern, as its single
                // argument.
                holder.tvAmount.setText(String.format(getResources().getString(R.string.set_amount_with_rupee_), paymentArrayList.get(position).getTrAmount()));
                // A new click listener replaces the old one on each bind, so a recycled holder
                // never acts on the row it showed before.
                holder.ivMore.setOnClickListener(view -> {
                    PopupMenu popup = new PopupMenu(context, holder.ivMore);
                    popup.inflate(R.menu.menu_more_option);
                    popup.setOnMenuItemClickListener(item -> {
                        switch (item.getItemId()) {
                            case R.id.menu_item_delete:
                                // getAdapterPosition is read at click time rather than the bound
                                // position, so the right model is used even after rows above it
                                // were removed.
                                postDeleteWageAndPaymentApiCall(paymentArrayList.get(holder.getAdapterPosition()).getTransactionId());
                                return true;
                            case R.id.menu_item_edit:
                                setEditPaymentBS(paymentArrayList.get(holder.getAdapterPosition()));
                                return true;
                            default:
                                return false;
                        }
                    });
                    popup.show();
                });

            } else if (activityContext.equals(CONTEXT_WAGE_SLIP)) {
                holder.tvDebitAccount.setVisibility(View.GONE);
                Utils.setApprovalBadge(holder.tvName, wageArrayList.get(position).getEntryApprovalStatus());
                holder.tvName.setText(wageArrayList.get(position).getLabourName());
                holder.tvDate.setText(wageArrayList.get(position).getWorkDate());
                holder.tvWork.setText(wageArrayList.get(position).getWorkName());
                holder.tvAmount.setText(String.format(getResources().getString(R.string.set_amount_with_rupee_), wageArrayList.get(position).getTotalWage()));
                holder.ivMore.setOnClickListener(view -> {
                    PopupMenu popup = new PopupMenu(context, holder.ivMore);
                    popup.inflate(R.menu.menu_more_option);
                    popup.setOnMenuItemClickListener(item -> {
                        switch (item.getItemId()) {
                            case R.id.menu_item_delete:
                                // Deleting a wage slip sends its wage id; success is then handled
                                // by postDeleteWageAndPaymentApiCall through removeItem.
                                postDeleteWageAndPaymentApiCall(wageArrayList.get(holder.getAdapterPosition()).getWageId());
                                return true;
                            case R.id.menu_item_edit:
                                setEditWageSlipBS(wageArrayList.get(holder.getAdapterPosition()));
                                return true;
                            default:
                                return false;
                        }
                    });
                    popup.show();
                });
            } else {
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }

            // Visibility is set in both branches because holders are recycled; otherwise a
            // holder's earlier state could leak into the row now bound.
            if(isEditingEnabled.equals("0")){
                holder.ivMore.setVisibility(View.GONE);
            }else {
                holder.ivMore.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Opens the bottom sheet in edit-payment mode, passing the chosen row's values as strings
         * so the form can be prefilled. On success the sheet's callback reloads the list through
         * onItemClick.
         */
        private void setEditPaymentBS(LabourPaymentModel paymentModel) {
            Bundle bundle = new Bundle();
            bundle.putString("bsContext", CONTEXT_EDIT_PAYMENT);
            bundle.putString("projectID", projectID);
            bundle.putString("transactionId", paymentModel.getTransactionId());
            bundle.putString("labourId", paymentModel.getLabourId());
            bundle.putString("paidAmount", paymentModel.getTrAmount());
            bundle.putString("paidDate", paymentModel.getTrDate());
            bundle.putString("debitAccountId", paymentModel.getDebitAccId());
            bundle.putString("paymentMode", paymentModel.getTrMode());
            bundle.putString("remarks", paymentModel.getTrRemarks());
            wageAndPaymentBSFragment = LabourWageAndPaymentBSFragment.newInstance(bundle);
            wageAndPaymentBSFragment.show(getSupportFragmentManager(), "LabourWageAndPaymentBSFragment");
        }

        /**
         * Same as the payment edit, but with the wage slip's fields, keyed by wageId so the sheet
         * can tell which slip to update.
         */
        private void setEditWageSlipBS(LabourWageModel wageModel) {
            Bundle bundle = new Bundle();
            bundle.putString("bsContext", CONTEXT_EDIT_WAGE_SLIP);
            bundle.putString("projectID", projectID);
            bundle.putString("wageId", wageModel.getWageId());
            bundle.putString("labourId", wageModel.getLabourId());
            bundle.putString("workDate", wageModel.getWorkDate());
            bundle.putString("noOfDays", wageModel.getNoOfDays());
            bundle.putString("noOfLabours", wageModel.getNoOfLabours());
            bundle.putString("wagePerDay", wageModel.getWagePerDay());
            bundle.putString("overTimeWage", wageModel.getOvertimeWage());
            bundle.putString("overTimeDuration", wageModel.getOverTimeDuration());
            bundle.putString("extraWage", wageModel.getExtraWage());
            bundle.putString("remarks", wageModel.getRemarks());
            wageAndPaymentBSFragment = LabourWageAndPaymentBSFragment.newInstance(bundle);
            wageAndPaymentBSFragment.show(getSupportFragmentManager(), "LabourWageAndPaymentBSFragment");
        }


        /**
         * The payment list is counted for "payment" and the wage list for any other context,
         * matching the adapter's constructor arguments.
         */
        @Override
        public int getItemCount() {
            if (activityContext.equals(CONTEXT_PAYMENT)) {
                return paymentArrayList.size();
            } else {
                return wageArrayList.size();
            }
        }

        /**
         * Removes the row with this wage or transaction id, if the list holds it. After the
         * removal, the rows that follow shift up one place, so they are rebound. For example, with
         * 5 rows and position 1 removed, 4 remain and the range is 1 to 3 (start 1, count 3).
         */
        private void removeItem(String id) {
            // getItemCount() is read again on each pass, and the method returns after the first
            // match, so if an id appeared twice only the first row would go.
            for (int position = 0; position < getItemCount(); position++) {
                if (activityContext.equals(CONTEXT_PAYMENT) ? id.equals(paymentArrayList.get(position).getTransactionId())
                        : id.equals(wageArrayList.get(position).getWageId())) {
                    if (activityContext.equals(CONTEXT_PAYMENT)) {
                        paymentArrayList.remove(position);
                    } else {
                        wageArrayList.remove(position);
                    }
                    // notifyItemRemoved animates the row away, and the range change rebinds the
                    // rows below, whose positions each dropped by one.
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, getItemCount() - position);
                    return;
                }
            }
        }

        /**
         * Holds the views of one card_labour_wage_and_payment_list row; ivMore starts visible, and
         * onBindViewHolder then hides or shows it from the edit setting.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            final TextView tvName, tvDate, tvWork, tvDebitAccount, tvAmount;
            final ImageView ivMore;

            ViewHolder(View view) {
                super(view);
                tvName = view.findViewById(R.id.tv_name);
                tvDate = view.findViewById(R.id.tv_date);
                tvWork = view.findViewById(R.id.tv_work);
                tvDebitAccount = view.findViewById(R.id.tv_debit_account);
                tvAmount = view.findViewById(R.id.tv_amount);
                ivMore = view.findViewById(R.id.iv_more);
                ivMore.setVisibility(View.VISIBLE);
            }
        }
    }
}
