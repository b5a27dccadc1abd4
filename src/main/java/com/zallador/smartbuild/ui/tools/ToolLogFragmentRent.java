/*
 * Shows a tool's rent history taken from the fragment arguments and lets the user return part of a
 * rented quantity. onViewCreated reads TOOL_ID and the serialized LOG_ARRAY, then shows either the
 * empty message or a list backed by ToolLogAdapter. Tapping a card opens a popup of that rent's
 * past returns through ReturnLogAdapter. The return button opens a form whose quantity is capped
 * at the balance, and a valid submit goes to postReturn. That method posts the return as JSON and,
 * on success, reopens SingleToolActivity on tab 2 with the toolId saved earlier.
 */
package com.zallador.smartbuild.ui.tools;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.ToolItemResponse;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ToolLogFragmentRent extends Fragment {

    /**
     * Kept so postReturn can reopen the same tool after a return; it stays "" when the fragment
     * has no arguments.
     */
    private String toolId = "";

    public ToolLogFragmentRent() {
        // Required empty public constructor
    }

    /**
     * The bundle is expected to carry TOOL_ID and LOG_ARRAY, a Serializable list of RentLog, as
     * read in onViewCreated.
     */
    public static ToolLogFragmentRent newInstance(Bundle args) {
        ToolLogFragmentRent f = new ToolLogFragmentRent();
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Shares the transfer log layout; the header row in it is hidden again in onViewCreated.
        return inflater.inflate(R.layout.fragment_tool_log_transfer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is hidden for every rent list, whether or not it has rows.
        view.findViewById(R.id.lgf_head_layout).setVisibility(View.GONE);

        if (getArguments() != null) {
            toolId = getArguments().getString("TOOL_ID");

            // adapter with data
            List<ToolItemResponse.RentLog> logArray = (List<ToolItemResponse.RentLog>)
                    getArguments().getSerializable("LOG_ARRAY");
            // When LOG_ARRAY is absent, neither the empty message nor the list is set up, so the
            // screen stays blank.
            if (logArray != null) {
                if (logArray.isEmpty())
                    view.findViewById(R.id.transfer_log_empty_tv).setVisibility(View.VISIBLE);
                else {
                    RecyclerView rv = view.findViewById(R.id.tool_log_table);
                    rv.setAdapter(new ToolLogAdapter(logArray));
                    rv.setLayoutManager(new LinearLayoutManager(requireActivity()));
                }
            }
        }
    }

    /**
     * Binds one rent card per RentLog, keeping a reference to the given list rather than a copy.
     */
    public class ToolLogAdapter extends RecyclerView.Adapter<ToolLogAdapter.MyViewHolder> {

        private final List<ToolItemResponse.RentLog> logData;

        ToolLogAdapter(List<ToolItemResponse.RentLog> logData) {
            this.logData = logData;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView fromTV;
            final TextView dateTV;
            final TextView qtyTV;
            final TextView rentPriceTv;
            final TextView returnQtyTv;
            final ConstraintLayout card;
            final Button returnBtn;

            MyViewHolder(View itemView) {
                super(itemView);
                card = itemView.findViewById(R.id.return_log_card);
                fromTV = itemView.findViewById(R.id.rv_lgf_from);
                dateTV = itemView.findViewById(R.id.rv_lgf_date);
                qtyTV = itemView.findViewById(R.id.rv_lgf_qty_total);
                rentPriceTv = itemView.findViewById(R.id.rv_lgf_price);
                returnQtyTv = itemView.findViewById(R.id.rv_lgf_qty);
                returnBtn = itemView.findViewById(R.id.rv_lgf_return);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_log_item_rent_card, parent, false);
            return new MyViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull @NotNull MyViewHolder holder, int position) {
            // Both click listeners below capture this RentLog, so they act on the rent bound at
            // this position even after the holder is reused.
            ToolItemResponse.RentLog current = logData.get(position);

            // A rent with no returns only shows a toast; otherwise its returns are listed in a
            // fresh dialog through ReturnLogAdapter.
            holder.card.setOnClickListener(view -> {
                if (current.getReturnedLog().isEmpty())
                    Utils.shortToast(requireActivity(), "No items returned");
                else {
                    View popupView = getLayoutInflater().inflate(
                            R.layout.popup_return_log, null, false);
                    RecyclerView rv = popupView.findViewById(R.id.return_log_rv);
                    rv.setAdapter(new ReturnLogAdapter(current.getReturnedLog()));
                    rv.setLayoutManager(new LinearLayoutManager(requireActivity()));

                    AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                            .setView(popupView).create();
                    dialog.show();
                }
            });
            holder.fromTV.setText(current.getRentedFrom());
            Utils.setApprovalBadge(holder.fromTV, current.getEntryApprovalStatus());
            holder.dateTV.setText(current.getRentedDate());
            // setText replaces the text on each bind, so recycled rows show only the current rent.
            holder.qtyTV.setText("Rented qty : " + current.getRentedQty());
            holder.returnQtyTv.setText("Returned qty : " + current.getReturnQty());
            holder.rentPriceTv.setText("Rent price : " + current.getRentPrice());
            // The balance is parsed as an int, and the button shows only for a positive balance;
            // INVISIBLE keeps the row layout unchanged when it hides. A balance that is not a
            // plain integer makes parseInt throw here.
            holder.returnBtn.setVisibility(Integer.parseInt(
                    current.getBalanceQty()) > 0 ? View.VISIBLE : View.INVISIBLE);

            // return tool
            holder.returnBtn.setOnClickListener(view -> {
                // setup alert
                View dialogView = getLayoutInflater().inflate(
                        R.layout.dialog_rent_return, null, false);
                // The dialog is created before the submit listener so that postReturn can dismiss
                // it once the server accepts the return.
                AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                        .setView(dialogView).create();

                // set balance qty
                ((TextView)dialogView.findViewById(R.id.balance_qty))
                        .setText(current.getBalanceQty());

                // class to limit qty input as per balance qty
                EditText qtyET = dialogView.findViewById(R.id.return_qty);
                // Bounds the typed quantity by the balance. beforeTextChanged saves the old text
                // and onTextChanged puts it back when the new number is larger. With balance 5,
                // typing "1" then "2" gives "12", which is over 5, so the text goes back to "1".
                // Only digits are expected here; more than nine are over any balance.
                qtyET.addTextChangedListener(new TextWatcher() {
                    // Holds the field's text from before the latest edit, which onTextChanged
                    // restores when the new value is too large.
                    String currentText = "";

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start,
                                                  int count, int after) {
                        currentText = charSequence.toString();
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start,
                                              int before, int count) {
                        // An empty field is allowed so the user can clear it. The nine-character
                        // limit keeps parseInt within int range, since a ten-digit string can
                        // exceed 2147483647.
                        if (charSequence.length() > 0)
                            if (charSequence.length() > 9 || Integer.parseInt(charSequence.toString()) >
                                    Integer.parseInt(current.getBalanceQty())) {
                                // Restoring the text fires the watcher again, but the old text
                                // passed the check before, so the loop stops after one round.
                                qtyET.setText(currentText);
                                // Places the cursor after the restored text so typing continues at
                                // the end.
                                qtyET.setSelection(qtyET.getText().length());
                                Utils.shortToast(requireActivity(), "Max qty available is " +
                                        current.getBalanceQty());
                            }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                // select return date
                TextView date = dialogView.findViewById(R.id.return_date);
                // The picker writes the chosen date into this TextView, and submit later reads it
                // back from there.
                date.setOnClickListener(v -> Utils.showDatePicker(
                        requireActivity(), date));

                // submit return data
                dialogView.findViewById(R.id.return_submit_btn).setOnClickListener(view1 -> {
                    // Quantity is checked before the date, and each failed check shows a toast and
                    // leaves the dialog open. For example, "0" gives "Minimum Qty 1", while "3"
                    // with an unpicked date gives "Please select a date!".
                    if (qtyET.getText().length() == 0 ||
                            Integer.parseInt(qtyET.getText().toString()) < 1)
                        Utils.shortToast(requireActivity(), "Minimum Qty 1");
                    else if (!Utils.dateMatcher(date.getText().toString()))
                        Utils.shortToast(requireActivity(), "Please select a date!");
                    else
                        postReturn(current.getId(), qtyET.getText().toString(),
                                date.getText().toString(), dialog);
                });

                // Each tap on the return button builds and shows a new dialog with a fresh
                // watcher.
                dialog.show();
            });
        }

        @Override
        public int getItemCount() {
            return logData.size();
        }
    }

    /**
     * Lists the date and quantity of each partial return for a single rent inside the popup
     * dialog.
     */
    public class ReturnLogAdapter extends
            RecyclerView.Adapter<ReturnLogAdapter.MyViewHolder> {

        final List<ToolItemResponse.RentLog.ReturnQtyLog> returnQtyLogs;

        ReturnLogAdapter(List<ToolItemResponse.RentLog.ReturnQtyLog> returnQtyLogs) {
            this.returnQtyLogs = returnQtyLogs;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView date;
            final TextView qty;

            MyViewHolder(View view) {
                super(view);

                date = view.findViewById(R.id.rv_rlgf_date);
                qty = view.findViewById(R.id.rv_rlgf_qty);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_item_return_log, parent, false);
            return new MyViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull @NotNull MyViewHolder holder, int position) {
            // Both values go straight to setText, with no formatting added here.
            holder.date.setText(returnQtyLogs.get(position).getReturnedDate());
            holder.qty.setText(returnQtyLogs.get(position).getReturnedQty());
        }

        @Override
        public int getItemCount() {
            return returnQtyLogs.size();
        }
    }

    // return API call
    private void postReturn(String rentId, String qty, String date, AlertDialog dialog) {
        // API call
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);

        // The body carries rent_id, quantity and date from the form, plus work_id and user_id from
        // SharedPrefRepo. Any exception raised while building or enqueueing the request ends in
        // the generic toast in the catch block.
        try {
            SharedPrefRepo repo = SharedPrefRepo.getInstance(
                    requireActivity().getApplicationContext());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rent_id", rentId);
            jsonObject.put("quantity", qty);
            jsonObject.put("date", date);
            jsonObject.put("work_id", repo.getProjectId());
            jsonObject.put("user_id", repo.getUserId());

            // API call
            api.postReturnRent(Utils.getApiHeaders(), jsonObject.toString())
                    .enqueue(new Callback<ErrorResponse>() {
                        @Override
                        public void onResponse(@NotNull Call<ErrorResponse> call,
                                               @NotNull Response<ErrorResponse> response) {
                            // Logs the outcome of every HTTP reply, whatever its status.
                            Log.e("_TAG", response.isSuccessful() + response.message() + " ");
                            // Leaving the screen before the reply removes this fragment.
                            if (!isAdded()) return;
                            // response -200
                            if (response.code() == 200) {
                                // Only a 200 reply whose body reports status true counts as
                                // success. A false status only logs, and any other code does
                                // nothing, so the dialog stays open.
                                if (response.body().getStatus().equals(true)) {
                                    // The dialog is closed before the tool screen restarts;
                                    // CLEAR_TOP then removes the activities above an existing
                                    // SingleToolActivity.
                                    dialog.dismiss();
                                    // reopen the tool screen on the rent tab
                                    requireActivity().runOnUiThread(() ->
                                            startActivity(new Intent(requireActivity(),
                                                    SingleToolActivity.class)
                                                    .putExtra("TOOL_ID", toolId)
                                                    .putExtra("TAB_POS", 2)
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                            Intent.FLAG_ACTIVITY_CLEAR_TOP)));
                                    // The toast is shown after startActivity is queued, through
                                    // the same activity context.
                                    Utils.shortToast(requireActivity(),
                                            "Tool returned successfully");
                                } else {
                                    Log.e("Transfer failed", "Failed");
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NotNull Call<ErrorResponse> call, @NotNull Throwable t) {
                            // Network or conversion failures show the throwable's message with the
                            // generic text appended directly after it.
                            if (!isAdded()) return;
                            Utils.shortToast(requireActivity(), t.getMessage() + "Something went wrong");
                        }
                    });
        } catch (Exception ex) {
            // Reached only on synchronous errors before the call is queued, such as a JSONObject
            // put failure.
            Utils.shortToast(requireActivity(), "Something went wrong");
        }
    }
}
