/*
 * Lists the client payments recorded for the stored project, shows their total, and lets the user
 * add, edit or delete entries. The list is fetched asynchronously: getClientPaymentListApiCall
 * returns an empty list at once, and its callback later fills that same list and notifies the
 * adapter wrapping it. Add and edit open ClientPaymentBSFragment with a bundle whose bsContext
 * says which mode to use. onItemClick, the listener callback, rebuilds the list from a fresh
 * request. A delete posts the transaction id and, on success, reloads the list the same way.
 */
package com.zallador.smartbuild.ui.clientpayments;

import android.content.Context;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.ClientPaymentModel;
import com.zallador.smartbuild.model.DropDownSpnListModels;
import com.zallador.smartbuild.other.SettingsUtil;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ClientPaymentListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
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
 * Implements ClientPaymentBSFragment.ItemClickListener; its onItemClick callback reloads the whole
 * payment list.
 */
public class ClientPaymentActivity extends AppCompatActivity implements ClientPaymentBSFragment.ItemClickListener{
    private RecyclerView rvClientPayments;
    private ClientPaymentRVAdapter clientPaymentRVAdapter;
    private Toolbar toolbar;
    private TextView tvAddPayment,tvTotalPayment;
    private String projectID;
    /**
     * Name of the preference file whose userID entry supplies the user id for both the list and
     * delete requests.
     */
    private final String SHARED_PREF_LOGIN="SHARED_PREF_LOGIN";
    /**
     * These are the values for the bsContext bundle key; they tell the sheet whether it adds a new
     * payment or edits an existing one.
     */
    private final String BS_ADD_PAYMENT = "addPayment";
    private final String BS_EDIT_PAYMENT = "editPayment";
    private SpinKitView spinKitView;
    private final ArrayList<DropDownSpnListModels> accountSpnListModels = new ArrayList<>();
    /**
     * Holds the most recently shown sheet; a new one replaces it each time add or edit is chosen.
     */
    private ClientPaymentBSFragment clientBSFragment;
    /**
     * Starts as "1" and is overwritten in the settings callback before the first adapter is built.
     * When it is "0", every row's menu button is hidden.
     */
    private String isEditingEnabled="1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_payment);
        // The project id is read once here and reused for the list request and for every sheet
        // bundle.
        projectID = SharedPrefRepo.getInstance(getApplicationContext()).getProjectId();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        rvClientPayments = findViewById(R.id.rv_client_payments);
        tvTotalPayment = findViewById(R.id.tv_total_payment);
        spinKitView = findViewById(R.id.spin_kit);
        tvAddPayment = findViewById(R.id.tv_add_payment);

        // The total shows 0 until a list response with status true supplies the real amount.
        tvTotalPayment.setText(String.format(getResources().getString(R.string.set_total_payment_with_rupee), "0"));
        rvClientPayments.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        // The first adapter and the first list request are created inside this callback, so
        // isEditingEnabled already holds the setting when rows first bind.
        SettingsUtil.getSettingValue("bills_transactions_edit_delete", "1", isEditingEnabled -> {
            ClientPaymentActivity.this.isEditingEnabled = isEditingEnabled;
            clientPaymentRVAdapter = new ClientPaymentRVAdapter(this, getClientPaymentListApiCall());
            rvClientPayments.setAdapter(clientPaymentRVAdapter);
        });

        // Add opens the sheet with only bsContext and projectID, while edit also passes the tapped
        // row's fields.
        tvAddPayment.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("bsContext", BS_ADD_PAYMENT);
            bundle.putString("projectID", projectID);
            clientBSFragment = ClientPaymentBSFragment.newInstance(bundle);
            clientBSFragment.show(getSupportFragmentManager(), "ClientPaymentBSFragment");
        });
    }

    @Override
    public void onItemClick() {
        refreshRecycleView();
    }

    /**
     * Swaps in a new adapter built around the new, empty list from a fresh request, so the old
     * rows disappear until the response refills it. The field is assigned before the response can
     * arrive, so the callback's notifyDataSetChanged reaches this new adapter.
     */
    private void refreshRecycleView() {
        clientPaymentRVAdapter = new ClientPaymentRVAdapter(this, getClientPaymentListApiCall());
        rvClientPayments.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        rvClientPayments.setAdapter(clientPaymentRVAdapter);
    }

    /**
     * Returns a new list that is still empty. The enqueued callback later appends one
     * ClientPaymentModel per data entry to that same object, so the list only shows up on screen
     * if the caller wraps it in the adapter stored in clientPaymentRVAdapter, as both callers do.
     */
    private ArrayList<ClientPaymentModel> getClientPaymentListApiCall() {
        ArrayList<ClientPaymentModel> clientPaymentModelArrayList = new ArrayList<>();
        SharedPreferences settings = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The user id comes from the login preference file, defaulting to an empty string when it
        // is absent.
        Call<ClientPaymentListResponse> call = apiService.getClientPaymentListResponseCall(Utils.getApiHeaders(), settings.getString("userID", ""), projectID);
        call.enqueue(new Callback<ClientPaymentListResponse>() {
            @Override
            public void onResponse(Call<ClientPaymentListResponse> call, Response<ClientPaymentListResponse> response) {
                // The spinner is hidden for every response code, before the code is checked.
                spinKitView.setVisibility(View.GONE);
                if (response.code() == 200) {
                    ClientPaymentListResponse clientPaymentResponse = response.body();
                    // A 200 body can still carry status false; in that case no rows are added and
                    // only a log line is written.
                    if (clientPaymentResponse.getStatus().equals(true)) {
                        tvTotalPayment.setText(String.format(getResources().getString(R.string.set_total_payment_with_rupee), clientPaymentResponse.getTotalAmount().toString()));
                        // Each data entry is copied field by field into a new model, keeping the
                        // server's order; for example, four entries give four rows.
                        for (int i = 0; i < clientPaymentResponse.getData().size(); i++) {
                            ClientPaymentModel clientPaymentModel = new ClientPaymentModel();
                            clientPaymentModel.setTransactionId(clientPaymentResponse.getData().get(i).getTransactionId());
                            clientPaymentModel.setTrAmount(clientPaymentResponse.getData().get(i).getTrAmount());
                            clientPaymentModel.setTrReferenceNo(clientPaymentResponse.getData().get(i).getTrReferenceNo());
                            clientPaymentModel.setTrDate(clientPaymentResponse.getData().get(i).getTrDate());
                            clientPaymentModel.setTrCreditAcc(clientPaymentResponse.getData().get(i).getTrCreditAcc());
                            clientPaymentModel.setTrRemarks(clientPaymentResponse.getData().get(i).getTrRemarks());
                            clientPaymentModel.setClientName(clientPaymentResponse.getData().get(i).getClientName());
                            clientPaymentModel.setEntryApprovalStatus(clientPaymentResponse.getData().get(i).getEntryApprovalStatus());
                            clientPaymentModelArrayList.add(clientPaymentModel);
                        }
                        // Notifies once, after all rows are appended; the adapter reads the same
                        // list object it was built with.
                        clientPaymentRVAdapter.notifyDataSetChanged();
                    } else {
                        Log.e("ClientAccountList", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    // On 400, the error body is parsed as ErrorResponse and its message is
                    // toasted. Any other code only hides the spinner.
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse mError;
                    try {
                        mError = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(ClientPaymentActivity.this, "" + mError.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ClientPaymentListResponse> call, Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // An IOException gets a retry toast; any other failure is only logged, and the
                // list stays empty.
                if (t instanceof IOException) {
                    Toast.makeText(ClientPaymentActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }
            }
        });
        return clientPaymentModelArrayList;
    }

    /**
     * adapterPosition is the row index at tap time; on success the list and its total are fetched
     * again.
     */
    private void postDeleteClientPaymentApiCall(final int adapterPosition, String transactionId) {
        // Sends user_id and transaction_id as a JSON string body. If building the JSON throws a
        // JSONException, the request is never sent and only a stack trace is printed.
        SharedPreferences settings = getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", settings.getString("userID", ""));
            jsonObject.put("transaction_id", transactionId);
            Call<ErrorResponse> call = apiService.postDeleteClientPaymentResponseCall(Utils.getApiHeaders(), jsonObject.toString());
            call.enqueue(new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    Log.e("Response", "call");
                    // Delete counts as done only on 201 with status true; only then is the list
                    // reloaded.
                    if (response.code() == 201) {
                        ErrorResponse errorResponse = response.body();
                        if (errorResponse.getStatus().equals(true)) {
                            Utils.shortToast(ClientPaymentActivity.this, "" + errorResponse.getMessage());
                            refreshRecycleView();
                        } else {
                            Log.e("PurchaseSlipAddition", "Failed");
                        }
                    } else if (response.code() == 400) {
                        // A 400 response toasts the server's message from the error body, and the
                        // list is left as it was.
                        Log.e("Response", "400");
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
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    Log.e("Response", "fail");
                    if (t instanceof IOException) {
                        Toast.makeText(ClientPaymentActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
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
     * Binds the list it is given by reference. The activity's request callback appends to that
     * list and calls notifyDataSetChanged, so the adapter itself never fetches anything.
     */
    private class ClientPaymentRVAdapter extends RecyclerView.Adapter<ClientPaymentRVAdapter.ViewHolder> {
        private final LayoutInflater layoutInflater;
        private final ArrayList<ClientPaymentModel> resultArrayList;
        private final Context context;

        ClientPaymentRVAdapter(Context context, ArrayList<ClientPaymentModel> data) {
            this.context = context;
            this.resultArrayList = data;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.card_client_payment_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            // Amount and receipt number are formatted through string resources, and the approval
            // status is drawn as a badge on the amount view.
            holder.tvAmount.setText(String.format(getResources().getString(R.string.set_amount_with_rupee_), resultArrayList.get(position).getTrAmount()));
            holder.tvReceiptNo.setText(String.format(getResources().getString(R.string.set_receipt_no_), resultArrayList.get(position).getTrReferenceNo()));
            holder.trDate.setText(resultArrayList.get(position).getTrDate());
            Utils.setApprovalBadge(holder.tvAmount, resultArrayList.get(position).getEntryApprovalStatus());

            // A new popup listener is attached on every bind, so a recycled holder always acts on
            // the row it currently shows.
            holder.ivMore.setOnClickListener(v -> {
                PopupMenu popup = new PopupMenu(context, holder.ivMore);
                //inflating menu from xml resource
                popup.inflate(R.menu.menu_more_option);
                //adding click listener
                popup.setOnMenuItemClickListener(item -> {
                    // The row is read through getAdapterPosition at click time, not the bound
                    // position.
                    switch (item.getItemId()) {
                        case R.id.menu_item_edit:
                            Bundle bundle = new Bundle();
                            bundle.putString("bsContext", BS_EDIT_PAYMENT);
                            bundle.putString("projectID", projectID);
                            // Copies every field of the tapped row into the bundle, with bsContext
                            // set to editPayment.
                            bundle.putString("transactionId", resultArrayList.get(holder.getAdapterPosition()).getTransactionId());
                            bundle.putString("Amount", resultArrayList.get(holder.getAdapterPosition()).getTrAmount());
                            bundle.putString("referenceNo", resultArrayList.get(holder.getAdapterPosition()).getTrReferenceNo());
                            bundle.putString("date", resultArrayList.get(holder.getAdapterPosition()).getTrDate());
                            bundle.putString("creditAcc", resultArrayList.get(holder.getAdapterPosition()).getTrCreditAcc());
                            bundle.putString("remarks", resultArrayList.get(holder.getAdapterPosition()).getTrRemarks());
                            bundle.putString("receivedFrom", resultArrayList.get(holder.getAdapterPosition()).getClientName());
                            clientBSFragment = ClientPaymentBSFragment.newInstance(bundle);
                            clientBSFragment.show(getSupportFragmentManager(), "ClientPaymentBSFragment");
                            return true;
                        case R.id.menu_item_delete:
                            // The delete request is sent at once, with no confirmation. The row
                            // stays on screen until a successful response triggers a full reload.
                            postDeleteClientPaymentApiCall(holder.getAdapterPosition(), resultArrayList.get(holder.getAdapterPosition()).getTransactionId());
                            return true;
                    }
                    return false;
                });
                //displaying the popup
                popup.show();
            });
            // This is set on every bind because holders are recycled: any value other than "0"
            // restores a button that an earlier bind may have hidden.
            if(isEditingEnabled.equals("0")){
                holder.ivMore.setVisibility(View.GONE);
            }
            else{
                holder.ivMore.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return resultArrayList.size();
        }

        /**
         * Removes one row from the backing list and refreshes the rows after it. For example, with
         * five rows, removing position 1 leaves four and notifies a change for positions 1 to 3.
         */
        private void removeItem(int position) {
            resultArrayList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, getItemCount() - position);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvAmount, tvReceiptNo,trDate;
            final ImageView ivMore;

            ViewHolder(View itemView) {
                super(itemView);
                tvAmount = itemView.findViewById(R.id.tv_amount);
                tvReceiptNo = itemView.findViewById(R.id.tv_receipt_no);
                trDate = itemView.findViewById(R.id.tr_date);
                ivMore = itemView.findViewById(R.id.iv_more);
                // The button is visible by default; onBindViewHolder then sets its final
                // visibility from isEditingEnabled.
                ivMore.setVisibility(View.VISIBLE);
            }
        }
    }

}
