/*
 * Shows a project's expenses of one type in a list fetched from the server, with start and end
 * date filters and a per-row menu to pay, edit, delete or view the attached bill image. onCreate
 * wires the views and waits for a settings lookup to return the edit flag before calling
 * getExpenseListApiCall. That call's callback maps the response into ExpenseModel objects and
 * hands them to ExpenseRVAdapter.updateItems. The adapter keeps every fetched item in tempList and
 * the visible subset in resultArrayList, reading the two date text views back as filter inputs
 * whenever data arrives or a date changes. Bottom sheets opened here report back through
 * onItemClick, which reloads the list, while a confirmed delete only removes its row locally.
 */
package com.zallador.smartbuild.ui.expense;

import android.app.DatePickerDialog;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.ExpenseModel;
import com.zallador.smartbuild.other.SettingsUtil;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.ExpenseListResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseActivity extends AppCompatActivity implements ExpenseBSFragment.ItemClickListener {
    /**
     * Name of the preferences file whose "userID" entry is sent with both the list and the delete
     * request.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";
    /**
     * Value for the "bsContext" argument that opens the bottom sheet in add mode; the edit and
     * payment sheets pass their own literal contexts.
     */
    private final String BS_CONTEXT_ADD_EXPENSE = "addExpense";
    private String expenseType, projectID;
    private Toolbar toolbar;
    private TextView startDateTv, endDateTv, tvAddExpense;
    private RecyclerView rvExpense;
    private ExpenseRVAdapter expenseRVAdapter;
    private SpinKitView spinKitView;
    private ExpenseBSFragment expenseBSFragment;
    /**
     * Starts as "1" until the SettingsUtil callback overwrites it; onBindViewHolder hides each
     * row's more-options button only when it is exactly "0".
     */
    private String isEditingEnabled = "1";
    /**
     * Full-screen overlay for a bill attachment; the close button and a back press both hide it.
     */
    private ConstraintLayout imageLayout;
    private ImageView image, imageCloseBtn;
    SpinKitView imageLoadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ACTIVITY_TAG", getLocalClassName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense);

        imageLayout = findViewById(R.id.image_layout);
        image = findViewById(R.id.image);
        imageCloseBtn = findViewById(R.id.close_btn);
        imageLoadingIndicator = findViewById(R.id.image_loading_indicator);

        imageCloseBtn.setOnClickListener(view -> imageLayout.setVisibility(View.GONE));

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        startDateTv = findViewById(R.id.start_date_tv);
        endDateTv = findViewById(R.id.end_date_tv);
        rvExpense = findViewById(R.id.rv_expense);
        spinKitView = findViewById(R.id.spin_kit);
        tvAddExpense = findViewById(R.id.tv_add_expense);

        // The picker opens on today's date, not on the date already shown. Calendar months are
        // zero-based, so the picked month is shifted by one before formatting, e.g. monthOfYear 2
        // is written as 3.
        startDateTv.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
                startDateTv.setText(String.format(getResources().getString(R.string.set_text_date_format), dayOfMonth, monthOfYear + 1, year));
                expenseRVAdapter.filter(startDateTv.getText().toString(), endDateTv.getText().toString());
            }, mYear, mMonth, mDay);
            // Cancelling puts the label text back and re-runs the filter; when neither text passes
            // Utils.dateMatcher, the adapter shows the full list again.
            datePickerDialog.setOnCancelListener(dialog -> {
                startDateTv.setText("Start Date");
                expenseRVAdapter.filter(startDateTv.getText().toString(), endDateTv.getText().toString());
            });
            datePickerDialog.show();
        });

        // Same flow as the start picker, but for the upper bound. Both bounds are always read from
        // the text views, so either picker re-filters using the other's current text.
        endDateTv.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
                endDateTv.setText(String.format(getResources().getString(R.string.set_text_date_format), dayOfMonth, monthOfYear + 1, year));
                expenseRVAdapter.filter(startDateTv.getText().toString(), endDateTv.getText().toString());
            }, mYear, mMonth, mDay);
            datePickerDialog.setOnCancelListener(dialog -> {
                endDateTv.setText("End Date");
                expenseRVAdapter.filter(startDateTv.getText().toString(), endDateTv.getText().toString());
            });
            datePickerDialog.show();
        });

        // Data loading is set up only when the caller passes "expenseType". projectID comes from
        // the intent if present, otherwise from the one stored in SharedPrefRepo.
        if (getIntent().hasExtra("expenseType")) {
            projectID = getIntent().hasExtra("projectID") ? getIntent().getStringExtra("projectID")
                    : SharedPrefRepo.getInstance(getApplicationContext()).getProjectId();
            expenseType = getIntent().getStringExtra("expenseType");
            // Any value other than "work" gets the office title; the raw value is still sent to
            // the server as the type.
            if (expenseType.equals("work")) {
                toolbar.setTitle("Work Expense");
            } else {
                toolbar.setTitle("Office Expense");
            }

            // The adapter has to exist before the settings callback starts the fetch, because the
            // fetch's callback hands its results to expenseRVAdapter.
            expenseRVAdapter = new ExpenseRVAdapter(this);
            rvExpense.setAdapter(expenseRVAdapter);
            // A GridLayoutManager with a span count of 1 lays the rows out as a single vertical
            // column.
            rvExpense.setLayoutManager(new GridLayoutManager(ExpenseActivity.this, 1, GridLayoutManager.VERTICAL, false));

            // The fetch waits until the "bills_transactions_edit_delete" setting is known (default
            // "1"), so rows are first bound with the right visibility for the menu button.
            SettingsUtil.getSettingValue("bills_transactions_edit_delete", "1",
                    isEditingEnabled -> {
                        this.isEditingEnabled = isEditingEnabled;

                        //getting expenses
                        getExpenseListApiCall();
                    });

            // The add sheet gets only the project and expense type. The new entry appears in the
            // list after the sheet calls back into onItemClick.
            tvAddExpense.setOnClickListener(v -> {
                Bundle args = new Bundle();
                args.putString("bsContext", BS_CONTEXT_ADD_EXPENSE);
                args.putString("projectID", projectID);
                args.putString("expenseType", expenseType);
                expenseBSFragment = ExpenseBSFragment.newInstance(args);
                expenseBSFragment.show(getSupportFragmentManager(), "ExpenseBSFragment");
            });
        } else {
            Log.e("getIntent", "Missing");
        }
    }

    /**
     * Called by ExpenseBSFragment through ItemClickListener. It reloads the whole list from the
     * server, and updateItems then reapplies the current date filter.
     */
    @Override
    public void onItemClick() {
        refreshRecycleView();
    }

    private void refreshRecycleView() {
        getExpenseListApiCall();
    }

    /**
     * While the attachment overlay is open, back only closes it; a second press leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (imageLayout.getVisibility() == View.VISIBLE) {
            imageLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Inner adapter that reads the activity's date text views, edit flag and image overlay
     * directly. resultArrayList backs what is displayed; tempList keeps every fetched item and is
     * the source each filter pass draws from.
     */
    class ExpenseRVAdapter extends RecyclerView.Adapter<ExpenseRVAdapter.ViewHolder> {

        private final LayoutInflater layoutInflater;
        private final Context context;
        private final ArrayList<ExpenseModel> resultArrayList;
        private final ArrayList<ExpenseModel> tempList;

        ExpenseRVAdapter(Context context) {
            this.context = context;
            this.resultArrayList = new ArrayList<>();
            this.tempList = new ArrayList<>();
            this.layoutInflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.card_expense_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Utils.setApprovalBadge decorates the head-name view according to the row's approval
            // status.
            holder.tvExpenseHead.setText(resultArrayList.get(position).getExpenseHeadName());
            Utils.setApprovalBadge(holder.tvExpenseHead, resultArrayList.get(position).getEntryApprovalStatus());

            // Amounts arrive from the server as strings and are dropped into the rupee format
            // resources unchanged.
            holder.tvPayableAmount.setText(String.format(getResources().getString(R.string.set_payable_amount_with_rupee_), resultArrayList.get(position).getPayableAmount()));
            holder.tvPaidAmount.setText(String.format(getResources().getString(R.string.set_paid_amount_with_rupee_), resultArrayList.get(position).getTotalPaid()));
            holder.tvBalanceAmount.setText(String.format(getResources().getString(R.string.set_balance_amount_with_rupee_), resultArrayList.get(position).getBalanceAmount()));

            // A fresh listener is set on every bind, so a recycled view never keeps the previous
            // row's menu actions.
            holder.ivMore.setOnClickListener(v -> {
                PopupMenu popup = new PopupMenu(context, holder.ivMore);
                popup.inflate(R.menu.menu_more_option);
                // The balance is compared as text, so only the exact string "0" hides the
                // add-payment entry.
                popup.getMenu().findItem(R.id.menu_item_add_payment).setVisible(!resultArrayList.get(position).getBalanceAmount().equals("0"));
                // The view-attachment entry appears only when the row has a non-empty attachment
                // value.
                popup.getMenu().findItem(R.id.menu_item_view_attachment).setVisible(!resultArrayList.get(position).getBillAttachment().equals(""));
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.menu_item_add_payment:
                            // The row's position is re-read at click time with getAdapterPosition,
                            // because rows can shift between binding and the click.
                            String billId = resultArrayList.get(holder.getAdapterPosition()).getBillId();
                            String balanceAmount = resultArrayList.get(holder.getAdapterPosition()).getBalanceAmount();
                            // The payment sheet receives the bill id and its current balance as
                            // strings.
                            setExpensePaymentBottomSheet(billId, balanceAmount);
                            return true;
                        case R.id.menu_item_edit:
                            // A toast shows first, then the edit sheet opens prefilled with this
                            // row's fields.
                            Toast.makeText(context, "Edit", Toast.LENGTH_SHORT).show();
                            setEditExpenseBottomSheet(resultArrayList.get(holder.getAdapterPosition()));
                            return true;
                        case R.id.menu_item_delete:
                            // The clicked expense is passed along so that the same row can be
                            // removed locally once the server confirms the delete.
                            postDeleteExpenseApiCall(resultArrayList.get(holder.getAdapterPosition()));
                            return true;
                        case R.id.menu_item_view_attachment:
                            // The overlay and spinner are shown before Picasso starts loading.
                            // Both callbacks hide the spinner, and on error the overlay stays open
                            // behind the toast.
                            imageLayout.setVisibility(View.VISIBLE);
                            imageLoadingIndicator.setVisibility(View.VISIBLE);
                            Picasso.get()
                                    .load(resultArrayList.get(position).getBillAttachment())
                                    .into(image, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            imageLoadingIndicator.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            imageLoadingIndicator.setVisibility(View.GONE);
                                            Utils.shortToast(ExpenseActivity.this, "Something went wrong, try again later");
                                        }
                                    });
                            return true;
                        default:
                            return false;
                    }
                });
                popup.show();
            });

            // Both branches set visibility explicitly, because a recycled row view may still carry
            // the other state.
            if (isEditingEnabled.equals("0")) {
                holder.ivMore.setVisibility(View.GONE);
            } else {
                holder.ivMore.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return resultArrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvExpenseHead;
            final TextView tvPayableAmount;
            final TextView tvPaidAmount;
            final TextView tvBalanceAmount;
            final ImageView ivMore;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvExpenseHead = itemView.findViewById(R.id.tv_expense_head);
                tvPayableAmount = itemView.findViewById(R.id.tv_payable_amount);
                tvPaidAmount = itemView.findViewById(R.id.tv_paid_amount);
                tvBalanceAmount = itemView.findViewById(R.id.tv_balance_amount);
                ivMore = itemView.findViewById(R.id.iv_more);
            }
        }

        /**
         * Replaces both lists with the fresh fetch, then reapplies whatever dates are shown so a
         * refresh keeps an active filter. The redraw happens inside filter, through either branch.
         */
        public void updateItems(ArrayList<ExpenseModel> list) {
            resultArrayList.clear();
            tempList.clear();
            resultArrayList.addAll(list);
            tempList.addAll(list);

            //check if any filter applied
            filter(startDateTv.getText().toString(), endDateTv.getText().toString());
        }

        /**
         * If neither text matches Utils.dateMatcher, the full list is restored. If at least one
         * does, every tempList item whose bill date Utils.dateRangeFilter accepts is kept, so one
         * bound may still be label text.
         */
        public void filter(String startDate, String endDate) {
            if (!Utils.dateMatcher(startDate) && !Utils.dateMatcher(endDate)) {
                //remove any filter
                removeFilter();
            } else {
                //clear and add only filter items
                resultArrayList.clear();
                //here temp list have full items
                for (ExpenseModel item : tempList) {
                    if (Utils.dateRangeFilter(startDate, endDate, item.getBillDate())) {
                        resultArrayList.add(item);
                    }
                }
                //for empty check
                if (resultArrayList.isEmpty()) {
                    // The toast also fires when a refresh brings no items inside the chosen range.
                    Utils.shortToast(ExpenseActivity.this, "No items found");
                }
                notifyDataSetChanged();
            }
        }

        private void removeItem(ExpenseModel removed) {
            // The row is looked up now, as a filter or refresh since the click may have moved it
            // or taken it off the visible list. Removing it from tempList too keeps it from
            // reappearing when a filter is changed or cleared.
            int position = resultArrayList.indexOf(removed);
            //keep the unfiltered list in sync so the item does not come back on filtering
            tempList.remove(removed);
            // When the item is not in the visible list (filtered out), only tempList changes and
            // nothing is redrawn.
            if (position < 0) return;
            resultArrayList.remove(position);
            notifyItemRemoved(position);
            // The rows after the removed one are rebound so their click listeners pick up their
            // new positions. For example, removing index 2 of 5 leaves 4 items, so range (2, 2)
            // rebinds rows 2 and 3.
            notifyItemRangeChanged(position, getItemCount() - position);
        }

        /**
         * tempList is not changed here; resultArrayList becomes a copy of it again.
         */
        public void removeFilter() {
            resultArrayList.clear();
            resultArrayList.addAll(tempList);
            notifyDataSetChanged();
        }
    }

    //BottomSheet for edit
    private void setEditExpenseBottomSheet(ExpenseModel model) {
        // The edit context carries the bill's current fields so the sheet can prefill them.
        Bundle args = new Bundle();
        args.putString("bsContext", "editExpense");
        args.putString("projectID", projectID);
        args.putString("expenseType", expenseType);
        args.putString("billId", model.getBillId());
        args.putString("expenseHeadId", model.getExpenseHeadId());
        args.putString("billNo", model.getBillNo());
        args.putString("billDate", model.getBillDate());
        args.putString("payableAmount", model.getPayableAmount());
        args.putString("consignee", model.getConsignee());
        args.putString("remarks", model.getRemarks());

        expenseBSFragment = ExpenseBSFragment.newInstance(args);
        expenseBSFragment.show(getSupportFragmentManager(), "ExpenseBSFragment");
    }

    //BottomSheet for payment
    private void setExpensePaymentBottomSheet(String billId, String balanceAmount) {
        // The payment context sends an empty expense type; only the bill id and balance describe
        // the target.
        Bundle args = new Bundle();
        args.putString("bsContext", "payment");
        args.putString("projectID", projectID);
        args.putString("expenseType", "");
        args.putString("billId", billId);
        args.putString("balanceAmount", balanceAmount);

        expenseBSFragment = ExpenseBSFragment.newInstance(args);
        expenseBSFragment.show(getSupportFragmentManager(), "ExpenseBSFragment");
    }

    //getExpenseListResponseCall
    private ArrayList<ExpenseModel> getExpenseListApiCall() {
        ArrayList<ExpenseModel> expenseModelArrayList = new ArrayList<>();
        SharedPreferences sharedpreferences = getSharedPreferences(SHARED_PREF_LOGIN, MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        retrofit2.Call<ExpenseListResponse> call = apiInterface
                .getExpenseListResponseCall(Utils.getApiHeaders(),
                        expenseType,
                        sharedpreferences.getString("userID", ""),
                        projectID);

        call.enqueue(new retrofit2.Callback<ExpenseListResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ExpenseListResponse> call, retrofit2.Response<ExpenseListResponse> response) {
                // The spinner is hidden on every response and in onFailure, whatever the outcome.
                spinKitView.setVisibility(View.GONE);
                // Only 200 and 400 are handled; any other code leaves the current list on screen.
                if (response.code() == 200) {
                    ExpenseListResponse expenseListResponse = response.body();
                    // getStatus() returns an object compared with equals(true); a false status
                    // logs and leaves the list unchanged.
                    if (expenseListResponse.getStatus().equals(true)) {
                        // Copies each field of every response item into a new ExpenseModel, which
                        // is the type the adapter and bottom sheets read from.
                        for (int i = 0; i < expenseListResponse.getData().size(); i++) {
                            ExpenseModel expenseModel = new ExpenseModel();
                            expenseModel.setBillId(expenseListResponse.getData().get(i).getBillId());
                            expenseModel.setBillDate(expenseListResponse.getData().get(i).getBillDate());
                            expenseModel.setExpenseType(expenseListResponse.getData().get(i).getExpenseType());
                            expenseModel.setExpenseHeadName(expenseListResponse.getData().get(i).getExpenseHeadName());
                            expenseModel.setBillNo(expenseListResponse.getData().get(i).getBillNo());
                            expenseModel.setConsignee(expenseListResponse.getData().get(i).getConsignee());
                            expenseModel.setPayableAmount(expenseListResponse.getData().get(i).getPayableAmount());
                            expenseModel.setTotalPaid(expenseListResponse.getData().get(i).getTotalPaid());
                            expenseModel.setBalanceAmount(expenseListResponse.getData().get(i).getBalanceAmount());
                            expenseModel.setPaymentStatus(expenseListResponse.getData().get(i).getPaymentStatus());
                            expenseModel.setRemarks(expenseListResponse.getData().get(i).getRemarks());
                            expenseModel.setWorkName(expenseListResponse.getData().get(i).getWorkName());
                            expenseModel.setCreatedBy(expenseListResponse.getData().get(i).getCreatedBy());
                            expenseModel.setCreatedDate(expenseListResponse.getData().get(i).getCreatedDate());
                            expenseModel.setExpenseHeadId(expenseListResponse.getData().get(i).getExpenseHeadId());
                            expenseModel.setWorkId(expenseListResponse.getData().get(i).getWorkId());
                            expenseModel.setPaymentStatusFlag(expenseListResponse.getData().get(i).getPaymentStatusFlag());
                            expenseModel.setBillAttachment(expenseListResponse.getData().get(i).getBillAttachment());
                            expenseModel.setEntryApprovalStatus(expenseListResponse.getData().get(i).getEntryApprovalStatus());
                            expenseModelArrayList.add(expenseModel);
                        }
                        // Replaces the adapter's contents and reapplies the date filter through
                        // updateItems.
                        expenseRVAdapter.updateItems(expenseModelArrayList);
                    } else {
                        Log.e("ClientAccountList", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    // For a 400, the error body is parsed as an ErrorResponse so its message can
                    // be shown; an IOException while reading the body is only printed.
                    Gson gson = new GsonBuilder().create();
                    try {
                        ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(ExpenseActivity.this, "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ExpenseListResponse> call, Throwable t) {
                spinKitView.setVisibility(View.GONE);
                // An IOException means the request did not complete over the network; any other
                // throwable is only logged.
                if (t instanceof IOException) {
                    Toast.makeText(ExpenseActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", "conversion issue!");
                }

            }
        });
        return expenseModelArrayList;
    }

    //postDeleteExpenseResponseCall
    private void postDeleteExpenseApiCall(ExpenseModel expense) {
        SharedPreferences sharedpreferences = getSharedPreferences(SHARED_PREF_LOGIN, MODE_PRIVATE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            JSONObject params = new JSONObject();
            params.put("user_id", sharedpreferences.getString("userID", ""));
            params.put("bill_id", expense.getBillId());

            retrofit2.Call<ErrorResponse> call = apiInterface
                    .postDeleteExpenseResponseCall(Utils.getApiHeaders(),
                            params.toString());
            call.enqueue(new retrofit2.Callback<ErrorResponse>() {
                @Override
                public void onResponse(retrofit2.Call<ErrorResponse> call, retrofit2.Response<ErrorResponse> response) {
                    Log.e("Response", "call");
                    // A successful delete is signalled with 201, unlike the list call's 200.
                    if (response.code() == 201) {
                        ErrorResponse errorResponse = response.body();
                        if (errorResponse.getStatus().equals(true)) {
                            Toast.makeText(ExpenseActivity.this, "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                            // The expense was captured when the menu item was clicked; its row is
                            // found after the network round trip.
                            expenseRVAdapter.removeItem(expense);
                        } else {
                            Log.e("ExpenseDelete", "Failed");
                        }
                    } else if (response.code() == 400) {
                        Log.e("Response", "400");
                        Gson gson = new GsonBuilder().create();
                        try {
                            ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                            // The 400 message here is shown with the application context, while
                            // the other toasts use the activity.
                            Toast.makeText(getApplicationContext(), "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ErrorResponse> call, Throwable t) {
                    Log.e("Response", "fail");
                    if (t instanceof IOException) {
                        Toast.makeText(ExpenseActivity.this, "Network failure , retry", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("Big Problems", "conversion issue!");
                    }
                }
            });

        } catch (JSONException e) {
            // JSONObject.put declares JSONException; if it is thrown, no request is sent and the
            // list stays as it was.
            e.printStackTrace();
        }
    }
}
